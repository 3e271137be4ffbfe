/*
 * Tests JallavikSoundPoolManager under Robolectric by reading its private SoundPool and driving
 * that pool's shadow. A play must wait for the load callback, take its volume and loop from the
 * settings, and be dropped by a stop made before loading ends. The StreamsSoundPool shadow,
 * installed through @Config, gives each playback a new stream id and drops it on stop, so the
 * tests can see which streams still play.
 */
package io.jallavik.sdk.sound

import android.media.SoundPool
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSoundPool

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [JallavikSoundPoolManagerTest.StreamsSoundPool::class])
class JallavikSoundPoolManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = JallavikSoundPoolManager()

    // The pool is private and Robolectric keeps no list of pools, so it is read by reflection.
    private val pool: ShadowSoundPool = shadowOf(
        JallavikSoundPoolManager::class.java.getDeclaredField("soundPool")
            .apply { isAccessible = true }.get(manager) as SoundPool
    )

    /**
     * JUnit makes a new instance for each test, so each test has its own manager and pool, and
     * this frees that pool afterwards.
     */
    @After
    fun release() = manager.release()

    @Test
    fun firstPlayPlaysOnceLoadedWithItsVolumeAndLoop() {
        val settings = JallavikSoundSettings("goal", SOUND, JallavikSoundVolume.high(), true)
        manager.play(settings, context)
        assertFalse(pool.wasResourcePlayed(SOUND))

        // This stands in for the load finishing, and only then is the pending play started.
        pool.notifyResourceLoaded(SOUND, true)
        val playback = pool.getResourcePlaybacks(SOUND).single()
        // high() gives full volume on both channels, and looping true gives loop -1, which
        // SoundPool treats as repeating forever.
        assertEquals(1f, playback.leftVolume)
        assertEquals(1f, playback.rightVolume)
        assertEquals(-1, playback.loop)

        manager.play(settings, context)
        assertEquals(2, pool.getResourcePlaybacks(SOUND).size)
        // playing the looped sound again left one stream, and stop ends it
        manager.stop(settings)
        assertEquals(emptySet<Int>(), (pool as StreamsSoundPool).playing)
    }

    @Test
    fun stopBeforeLoadCompletesPreventsPlay() {
        val settings = JallavikSoundSettings("whistle", SOUND, JallavikSoundVolume.low(), false)
        manager.play(settings, context)
        manager.stop(settings)
        pool.notifyResourceLoaded(SOUND, true)
        assertFalse(pool.wasResourcePlayed(SOUND))

        // a later play is not cancelled by the earlier stop
        manager.play(settings, context)
        // single() also proves that the play cancelled before loading left no playback, and loop 0
        // is SoundPool's play-once value.
        assertEquals(0, pool.getResourcePlaybacks(SOUND).single().loop)
        assertTrue(pool.wasResourcePlayed(SOUND))
    }

    /** Gives each playback its own stream, as the audio device does, and keeps those not stopped. */
    @Implements(SoundPool::class)
    class StreamsSoundPool : ShadowSoundPool() {
        val playing = mutableSetOf<Int>()
        private var streams = 0

        @Implementation
        override fun _play(soundID: Int, leftVolume: Float, rightVolume: Float, priority: Int, loop: Int, rate: Float, playerIId: Int): Int {
            // super still records the playback for wasResourcePlayed and getResourcePlaybacks, but
            // its return is replaced by a counter, so stream ids start at 1 and never repeat.
            super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId)
            return (++streams).also { playing.add(it) }
        }

        @Implementation
        fun stop(streamID: Int) {
            playing.remove(streamID)
        }
    }

    private companion object {
        // ShadowSoundPool only records the id; it never opens the resource.
        const val SOUND = 0x7f0c0001
    }
}
