/*
 * Represents a home invitation whose createTime is in epoch milliseconds, and derives a weekday
 * and a display string from it for the current home. Both methods return -1 or "" when createTime
 * is 0, and also when any exception is thrown, which they log.
 */
package com.lorrotor.ralnolix.bean

import app.gateway.ViewHelpers
import app.util2.AppLogger
import app.util2.AppUtils
import app.util2.LocaleText
import com.lorrotor.ralnolix.api.Business
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

data class InviteHomeBean(
    var createTime: Long,
    var hid: String,
    var homeName: String,
    var id: Long
) {

    //1-周日 2-周一 3-周二 4-周三 5-周四 6-周五 7-周六
    fun getDayOfWeek(): Int {
        val createTime = createTime
        return if (createTime == 0L) {
            -1
        } else try {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // zoneOffset is treated as minutes, so 480 becomes 28,800,000 ms. Shifting the instant
            // this way and reading it in UTC gives the home's local weekday.
            var long = ((Business.mHome?.zoneOffset ?: 0) * 60 * 1000).toLong()
            if (AppUtils.isDaylightSavingAt(createTime)) {
                long += AppUtils.getTimeZoneOffset() * 60 * 1000
            }
            long += createTime
            calendar.time = Date(long)
            // Calendar numbers the days from 1 for Sunday through 7 for Saturday.
            calendar[Calendar.DAY_OF_WEEK]
        } catch (e: java.lang.Exception) {
            ViewHelpers.logException(e, AppLogger, "NoticeBean")
            -1
        }
    }

    fun getTime(): String {
        val createTime = createTime
        return if (createTime == 0L) {
            ""
        } else try {
            // Appends a 24-hour time to the home's date pattern.
            val fmt = LocaleText.getDateFormat(Business.mHome?.dateFormat).format + " HH:mm"
            LocaleText.formatDateByPattern(createTime, fmt)
        } catch (e: java.lang.Exception) {
            ViewHelpers.logException(e, AppLogger, "NoticeBean")
            ""
        }
    }

}
