package io.jallavik.sdk.models

/**
 * This keeps the given list itself, so changes to a mutable list passed in show through here.
 */
class ApiSensorsCache(sensors: List<ApiSensorCache>) {
    /**
     * List of sensors in cache
     */
    val sensors : List<ApiSensorCache> = sensors
}
