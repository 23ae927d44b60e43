/*
 * Holds one scene log entry and turns its logTime, a millisecond instant, into home-local values
 * using the current home in Business. getDayOfWeek reads the day in the home's timeZone.
 * formatLocalTime adds the home zone's raw offset plus a daylight-saving offset taken from the
 * home's zoneDst list. Both return a sentinel, -1 or an empty string, when logTime is 0 or when an
 * exception is caught and logged.
 */
package app.plan

import com.lorrotor.ralnolix.api.Business
import app.gateway.ViewHelpers
import app.util2.Logger2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class SceneLogBean(
    val value: String,
    val state: Int,
    val type: Int,
    val sceneName: String,
    val sceneId: Long,
    val logTime: Long,
) {
    /**
     * Returns Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday; an empty or unknown zone
     * ID makes TimeZone.getTimeZone fall back to GMT.
     */
    fun getDayOfWeek(): Int {
        if (logTime == 0L) return -1

        try {
            val c = Calendar.getInstance()
            c.time = Date(logTime)
            val timeZone = Business.mHome?.timeZone ?: ""

            c.timeZone = TimeZone.getTimeZone(timeZone)
            return c[Calendar.DAY_OF_WEEK]
        } catch (e: Exception) {
            // Catch any exception to prevent crashes
            ViewHelpers.logException(e, Logger2, "NoticeBean")
        }
        return -1 // Return -1 if an error occurs
    }

    fun formatLocalTime(): String {
        if (logTime == 0L) return ""
        var ret = ""
        try {
            val timeZone = Business.mHome?.zoneName ?: ""

            // Uses zoneName, not timeZone as getDayOfWeek does, and an empty name falls back to
            // UTC.
            val c = Calendar.getInstance(TimeZone.getTimeZone(if (timeZone.isEmpty()) "UTC" else timeZone))
            c.timeInMillis = logTime

            // ZONE_OFFSET is the zone's raw offset without daylight saving, which is added
            // separately from zoneDst below.
            val tz = c[Calendar.ZONE_OFFSET]


            // A fixed UTC reference instant from which the zoneDst switch times are counted; c2 is
            // reused later to hold the shifted result.
            val c2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            c2.set(Calendar.YEAR, 2020)
            c2.set(Calendar.MONTH, Calendar.JANUARY)
            c2.set(Calendar.DAY_OF_MONTH, 1)
            c2.set(Calendar.HOUR_OF_DAY, 0)
            c2.set(Calendar.MINUTE, 0)
            c2.set(Calendar.SECOND, 0)
            c2.set(Calendar.MILLISECOND, 0)
            val base = c2.timeInMillis
            val zoneDst: String? = Business.mHome?.zoneDst

            if (zoneDst != null && zoneDst.isNotEmpty()) {
                try {
                    val zoneDst = Business.mHome?.zoneDst ?: ""

                    // The first entry is the DST offset in minutes, and each later entry is a hex
                    // count of 10-minute steps. For example, with "60,1,2" the offset is 3,600,000
                    // ms, the first switch is base + 10 min and the second is 20 min later. A
                    // logTime between them gives inDst 1, which is odd, so an hour is added.
                    val result = zoneDst.split(",").toCollection(ArrayList())

                    val dstOffset = result[0].toInt() * 60 * 1000

                    val tmp1 = Array(result.size - 1) { 0L }
                    val tmp2 = tmp1.toCollection(ArrayList())

                    var inDst = -1
                    var switchDst: Long

                    // each entry is a switch time in 10-minute steps after the previous one;
                    // find the last switch before logTime
                    run {
                        var i = 1
                        val size = result.size
                        while (i < size) {
                            val str = result[i]
                            val time = str.toLong(16) * 10 * 60 * 1000
                            switchDst = if (i == 1) base + time else tmp2[i - 2] + time

                            if (switchDst > logTime) {
                                inDst = i - 1
                                break
                            }
                            tmp2[i - 1] = switchDst
                            i++
                        }
                    }

                    // An odd count of passed switches means DST applies; a logTime past every
                    // switch leaves inDst at -1 and gets no DST offset.
                    if (inDst > 0 && inDst % 2 == 1)
                        c2.timeInMillis = logTime + dstOffset + tz
                    else
                        c2.timeInMillis = logTime + tz

                } catch (e: NumberFormatException) {
                    // Handle possible number format issues in parsing zoneDst
                    c2.timeInMillis = logTime + tz
                }
            } else {
                c2.timeInMillis = logTime + tz
            }


            // The offsets are already in the millis, so formatting in UTC prints the local wall
            // time as eight date digits followed by HH:mm.
            val format = SimpleDateFormat("yyyyMMddHH:mm", Locale.getDefault())
            format.timeZone = TimeZone.getTimeZone("UTC")
            ret = format.format(c2.getTimeInMillis())

        } catch (e: Exception) {
            // Catch other unexpected exceptions
            ViewHelpers.logException(e, Logger2, "NoticeBean")
        }
        return ret
    }

    /**
     * Mixes all six constructor properties with multiplier 31, consistent with the data class
     * equals, which compares the same properties.
     */
    override fun hashCode(): Int {
        var result = sceneId.hashCode()
        result = result * 31 + logTime.hashCode()
        result = result * 31 + value.hashCode()
        result = result * 31 + sceneName.hashCode()
        result = result * 31 + state.hashCode()
        return result * 31 + type.hashCode()
    }

    override fun toString(): String =
        "SpSmartSceneLogsBean(sceneId=$sceneId, logTime=$logTime, value=$value, sceneName=$sceneName, state=$state, type=$type)"


}
