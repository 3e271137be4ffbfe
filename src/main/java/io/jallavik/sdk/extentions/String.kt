/*
 * Adds two String helpers: parseDate reads a date in GMT with the caller's pattern, and md5
 * returns the MD5 hex digest of the string's bytes.
 */
package io.jallavik.sdk.extentions

import io.jallavik.sdk.common.Logger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Returns null for blank input or for text the pattern cannot parse; it never throws
 * ParseException.
 */
internal fun String.parseDate(pattern: String): Date?{
    // Blank text, spaces only included, gives null without any parsing.
    if (this.isEmpty() || this.isBlank()){
        return null
    }
    // A new formatter on every call, so calls on different threads share no SimpleDateFormat
    // state; the default locale applies to month and day names.
    val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
    // Text with no zone of its own is read as GMT.
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")

    return try {
        // Every "Z" or "z" is swapped for "+0000", so a trailing UTC marker fits a numeric zone
        // pattern.
        dateFormat.parse(this.replace("Z", "+0000", true))
    } catch (e: ParseException) {
        return null
    }
}


internal fun String.md5(): String {
    return try {
        // Create MD5 Hash
        val digest = MessageDigest
            .getInstance("MD5")
        // Kotlin's toByteArray encodes the text as UTF-8.
        digest.update(this.toByteArray())
        val messageDigest = digest.digest()
        // Create Hex String
        val hexString = StringBuilder()
        for (aMessageDigest in messageDigest) {
            // Masking with 0xFF makes the byte unsigned, so -1 gives "ff", not "ffffffff".
            var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
            // Pads to two digits, e.g. 10 gives "0a", so the result is always 32 lowercase hex
            // chars.
            while (h.length < 2) h = "0$h"
            hexString.append(h)
        }
        hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        // A missing MD5 algorithm is logged and yields an empty string.
        Logger.e(e.toString(), e)
        ""
    }
}
