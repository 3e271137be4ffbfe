/*
 * Checks that PFIPhoneManager.generateRandomHex returns exactly the requested number of
 * characters, each an uppercase digit from 0-9 or A-F, and no characters for length zero.
 */
package io.jallavik.sdk.managers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PFIPhoneManagerTest {
    @Test
    fun generateRandomHexGivesTheLengthInUppercaseHex() {
        val hex = PFIPhoneManager.generateRandomHex(64)
        assertEquals(64, hex.length)
        assertTrue(hex, hex.all { it in "0123456789ABCDEF" })
        assertEquals("", PFIPhoneManager.generateRandomHex(0))
    }
}
