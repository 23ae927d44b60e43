/*
 * Models a notice whose noticeTime is in epoch seconds, and derives a weekday and a formatted time
 * from it using Business.mHome as read at each call. Both getters return a sentinel, -1 or empty,
 * for a zero timestamp or after logging an exception. The other members reproduce data-class
 * behaviour by hand for this open class.
 */
package com.lorrotor.ralnolix.bean

import com.lorrotor.ralnolix.api.Business
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

open class NoticeBean(
    open var NID: String = "",
    open var UID: String = "",
    open var ntype: Int = 1,
    open var title: String = "",
    open var content: String = "",
    open var noticeTime: Long = 0L,
    open var param: String = "",
    open var status: Int = 0,
) {
    /**
     * Weekday as a Calendar constant, Sunday 1 to Saturday 7. The UTC calendar reads the shifted
     * instant as wall-clock time: noticeTime 86400, zoneOffset -60 and no daylight saving give
     * 82800000 ms, which is Thursday 23:00, so 5.
     */
    open val dayOfWeek: Int
        get() {
            try {
                if (this.noticeTime == 0L) return -1
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                // zoneOffset is in minutes; without a home no shift is applied.
                val timeZoneOffsetMillis = (Business.mHome?.zoneOffset ?: 0).let { it * 60 * 1000 }
                // During daylight saving the AppUtils offset, also in minutes, is added on top of
                // the home offset.
                val timeInMillis = if (AppUtils.isDaylightSavingAt(this.noticeTime * 1000)) {
                    val timeZoneOffset = AppUtils.getTimeZoneOffset()
                    this.noticeTime * 1000 + timeZoneOffsetMillis + timeZoneOffset * 60 * 1000
                } else {
                    this.noticeTime * 1000 + timeZoneOffsetMillis
                }
                calendar.time = Date(timeInMillis)
                // Calendar.DAY_OF_WEEK
                return calendar[7]
            } catch (e: Exception) {
                ViewHelpers.logException(e, Logger2, "NoticeBean")
                return -1
            }
        }

    /**
     * Date-time text in the home's date format, which is passed as null when there is no home.
     */
    open val time: String
        get() {
            return try {
                if (this.noticeTime == 0L) "" else LocaleText.formatDateTime(
                    Business.mHome?.dateFormat,
                    this.noticeTime * 1000,
                    true
                )
            } catch (e: Exception) {
                ViewHelpers.logException(e, Logger2, "NoticeBean")
                ""
            }
        }

    /**
     * Lists the fields in constructor order, like a generated data-class toString.
     */
    override fun toString(): String {
        val nid = NID
        val uid = UID
        val ntype = ntype
        val title = title
        val content = content
        val noticeTime = noticeTime
        val param = param
        val status = status
        val builder = StringBuilder("NoticeBean(NID=").append(nid).append(", UID=").append(uid).append(", ntype=")
        builder.append(ntype).append(", title=").append(title).append(", content=")
        return builder.append(content).append(", noticeTime=").append(noticeTime).append(", param=").append(param)
            .append(", status=").append(status).append(")").toString()
    }

    /**
     * componentN and copy follow constructor order; copy always returns a plain NoticeBean, even
     * when called on a subclass.
     */
    operator fun component1(): String = NID

    operator fun component2(): String = UID

    operator fun component3(): Int = ntype

    operator fun component4(): String = title

    operator fun component5(): String = content

    operator fun component6(): Long = noticeTime

    operator fun component7(): String = param

    operator fun component8(): Int = status

    fun copy(
        NID: String = this.NID,
        UID: String = this.UID,
        ntype: Int = this.ntype,
        title: String = this.title,
        content: String = this.content,
        noticeTime: Long = this.noticeTime,
        param: String = this.param,
        status: Int = this.status,
    ): NoticeBean = NoticeBean(NID, UID, ntype, title, content, noticeTime, param, status)

    /**
     * Compares all eight fields through their open getters, so a subclass instance can equal a
     * base instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoticeBean) return false
        if (NID != other.NID) return false
        if (UID != other.UID) return false
        if (ntype != other.ntype) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (noticeTime != other.noticeTime) return false
        if (param != other.param) return false
        if (status != other.status) return false
        return true
    }

    /**
     * Uses the same eight fields as equals, combined with multiplier 31.
     */
    override fun hashCode(): Int {
        var result = NID?.hashCode() ?: 0
        result = 31 * result + (UID?.hashCode() ?: 0)
        result = 31 * result + (ntype?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (noticeTime?.hashCode() ?: 0)
        result = 31 * result + (param?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }
}
