package io.jallavik.sdk.models

import java.util.Date
import java.util.concurrent.TimeUnit

class ApiSensorCache(sensorId: String, validationTime: Long, apiSensor: ApiSensor) {

    val sensorId: String = sensorId
    /**
     * Epoch milliseconds, compared against Date().time.
     */
    val validationTime: Long = validationTime // long time value
    val apiSensor: ApiSensor = apiSensor

    /**
     * Check Cache valid
     * Find how much days has passed since last calling the sensor kit.
     */
    val isCacheValid: Boolean
        get() {
            //check if current date is greater with n days from validation
            val currentTime = Date().time
            val differenceTime = (currentTime - validationTime)
            val differenceDate = TimeUnit.MILLISECONDS.toDays(differenceTime)  // Get difference date in days

            // toDays truncates, so anything under three full days still passes. For example, 2
            // days 23 hours gives 2, which is valid. A validationTime in the future gives a
            // negative difference, which is also valid.
            return differenceDate <= 2
        }
}
