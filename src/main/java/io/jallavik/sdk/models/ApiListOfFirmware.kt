/*
 * Gson model of one firmware entry whose compareTo sorts a list newest release first. Each
 * comparison parses the release date string again with the shared timestamp pattern, and entries
 * with no date sort after dated ones.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.extentions.parseDate
import java.util.Date

class ApiListOfFirmware : Comparable<ApiListOfFirmware> {

    @SerializedName("ReleaseDate")
    @Expose
    var releaseDate: String? = null

    @SerializedName("_id")
    @Expose
    var id: String? = null

    @SerializedName("Version")
    @Expose
    var version: String? = null

    @SerializedName("Url")
    @Expose
    var url: String? = null

    @SerializedName("Size")
    @Expose
    var size: Int? = null

    /**
     * Convert string to Date class
     */
    private fun getParsedReleaseDate(): Date? {
        // Null when releaseDate is null or parseDate gives null; compareTo then treats the entry
        // as undated.
        return releaseDate?.parseDate(PFIConstants.TIMESTAMP_PATTERN)
    }

    /**
     * Orders by release date, newest first.
     * Entries without a release date go last.
     */
    override fun compareTo(other: ApiListOfFirmware): Int {
        //between two dates
        val thisTime: Long? = getParsedReleaseDate()?.time
        val otherTime: Long? = other.getParsedReleaseDate()?.time

        return if (thisTime == null && otherTime == null) {
            0
        } else if (thisTime == null && otherTime != null) {
            1
        } else if (thisTime != null && otherTime == null) {
            -1
        } else {
            // The order is inverted. For example, if this time is 1000 and the other is 2000, the
            // result is 1, so this older entry sorts after the newer one.
            if (otherTime!! > thisTime!!) {
                1
            } else if (thisTime > otherTime) {
                -1
            } else {
                0
            }
        }

    }


}
