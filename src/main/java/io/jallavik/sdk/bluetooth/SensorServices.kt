/*
 * Holds fixed service UUIDs, each parsed once by UUID.fromString when the object is first
 * accessed.
 */
package io.jallavik.sdk.bluetooth

import java.util.UUID

object SensorServices {
    val movement: UUID = UUID.fromString("0000aa80-0000-1000-8000-00805f9b34fb")
    val deviceInformation: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    val battery: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    /**
     * These two share a base different from the first three.
     */
    val oad: UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000")
    val reset: UUID = UUID.fromString("f000ffd0-0451-4000-b000-000000000000")
}
