/*
 * Stores the recommended firmware and the compatible version list as JSON in a SharedPreferences
 * file of their own, each save replacing the last one. Reads parse again on every call, and
 * nothing saved yields null or an empty list. PFIBluetoothManagerImpl reads both when it checks a
 * sensor.
 */
package io.jallavik.sdk.managers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import io.jallavik.sdk.config.PFIRecommendedFirmware
import io.jallavik.sdk.models.ApiListOfFirmware

/**
 * Keeps the firmware information of the last app validation, for checking sensors against it.
 */
internal class FirmwareManager(context: Context, private val gson: Gson) {
    companion object {
        private const val recommended_key = "io.jallavik.sdk.firmware.recommended"
        private const val compatible_key = "io.jallavik.sdk.firmware.compatible"
    }

    /**
     * A preferences file of its own, separate from the player's file.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("io.jallavik.sdk.preferences.firmware", Context.MODE_PRIVATE)

    fun saveRecommendedFirmwareVersion(firmware: PFIRecommendedFirmware) {
        // Each save replaces the previous recommendation; apply writes to disk in the background.
        sharedPreferences.edit().putString(recommended_key, gson.toJson(firmware)).apply()
    }

    fun getRecommendedFirmwareVersion(): PFIRecommendedFirmware? {
        val json = sharedPreferences.getString(recommended_key, "") ?: ""
        // Nothing saved reads as null.
        return if (json.isEmpty()) null else gson.fromJson(json, PFIRecommendedFirmware::class.java)
    }

    /** Keeps the versions only; entries without one are dropped. */
    fun saveCompatibleFirmwareVersions(firmwares: List<ApiListOfFirmware>) {
        // For entries with versions "a", null and "b", only ["a", "b"] is stored.
        val versions = firmwares.mapNotNull { it.version }
        sharedPreferences.edit().putString(compatible_key, gson.toJson(versions)).apply()
    }

    fun getCompatibleFirmwareVersions(): List<String> {
        val json = sharedPreferences.getString(compatible_key, "") ?: ""
        // Parsed as a String array and then turned into a list; nothing saved gives an empty list.
        return if (json.isEmpty()) emptyList() else gson.fromJson(json, Array<String>::class.java).toList()
    }
}
