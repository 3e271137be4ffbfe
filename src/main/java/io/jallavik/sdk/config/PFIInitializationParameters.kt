/*
 * Bundles the values given at initialization; PFIConfiguration.copyFrom keeps only appId, devId,
 * bundleIdentifier and version.
 */
package io.jallavik.sdk.config

import io.jallavik.sdk.device.SensorType

internal data class PFIInitializationParameters(
        val appId: String,
        val devId: String,
        val bundleIdentifier: String,
        val version: String,
        val apiUrl: String,
        val sensorType: SensorType,
        val enableLogging: Boolean,
        val isMultiSensorMode: Boolean)
