/*
 * Holds fixed UUIDs for the movement characteristics and for oadImageBlock, oadStatus and reset,
 * so callers share one value each. DeviceInformation.isMovementCharacteristic checks a
 * characteristic's UUID against movementData.
 */
package io.jallavik.sdk.bluetooth

import java.util.UUID

object SensorCharacteristics {
    val movementData: UUID = UUID.fromString("0000aa81-0000-1000-8000-00805f9b34fb")
    val movementConfiguration: UUID = UUID.fromString("0000aa82-0000-1000-8000-00805f9b34fb")
    val movementTimeout: UUID = UUID.fromString("0000aa83-0000-1000-8000-00805f9b34fb")

    val oadImageBlock: UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000")
    val oadStatus: UUID = UUID.fromString("f000ffc4-0451-4000-b000-000000000000")
    val reset: UUID = UUID.fromString("f000ffd1-0451-4000-b000-000000000000")

}
