/*
 * Stores a phone id as Gson JSON under one fixed key in a private preferences file. getPhoneId
 * makes and saves a random 12-character hex id on first use and then returns the stored one.
 * getApprovedPhoneId only reads, so it returns an empty string until an id has been saved. Saving
 * null stores an empty string, so the next getPhoneId creates a new id.
 */
package io.jallavik.sdk.managers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIFPhone
import java.util.Random

class PFIPhoneManager (context: Context, private val gson: Gson) {
    companion object {
        private const val phone_id_key = "io.jallavik.sdk.phone.id.key"

        /**
         * Each character is picked on its own from 16 hex digits, so the default length of 12
         * gives 16^12 possible ids. A length of 0 or less returns an empty string.
         */
        fun generateRandomHex(length: Int = 12): String {

            val stringBuilder = StringBuilder()
            val ran = Random()
            val len = letters.length
            for (i in 1..length) {
                stringBuilder.append(letters[ran.nextInt(len)])
            }
            return stringBuilder.toString()

        }


        private const val letters = "ABCDEF0123456789"

    }

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(PFIConstants.phone_id_preferences_file, Context.MODE_PRIVATE)

    internal fun getPhoneId(): PFIFPhone {
        val json = sharedPreferences.getString(PFIPhoneManager.phone_id_key, "") ?: ""
        if (json.isEmpty()) {
            val phone = PFIFPhone(generateRandomHex())
            savePhone(phone)
            return phone
        } else {
            return gson.fromJson(json, PFIFPhone::class.java)
        }

    }

    fun getApprovedPhoneId(): String {
        val json = sharedPreferences.getString(PFIPhoneManager.phone_id_key, "") ?: ""
        if (json.isEmpty()) {
            return ""
        } else {
            val pfiPhone = gson.fromJson(json, PFIFPhone::class.java)

            return pfiPhone.phoneId

        }
    }

    internal fun savePhone(phone: PFIFPhone?) {
        val json = if (phone != null) gson.toJson(phone) else ""

        val editor = sharedPreferences.edit()
        editor.putString(PFIPhoneManager.phone_id_key, json)
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after this sees the new id.
        editor.apply()
    }

}
