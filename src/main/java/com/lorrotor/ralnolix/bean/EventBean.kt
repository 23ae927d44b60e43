/*
 * Holds one event and renders its millisecond timestamp as a home-local weekday or time string.
 * Both renderers add the home zone offset in minutes, plus the AppUtils offset when daylight
 * saving applies. They then read the shifted instant in UTC.
 */
package com.lorrotor.ralnolix.bean

import app.util2.AppUtils
import app.gateway.ViewHelpers
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

data class EventBean(
	var eid: String = "",
	var mid: String = "",
	var addr: Int = 1,
	var port: Int = 1,
	var time: String = "",
	var timezone: String = "",
	var timestamp: Long = 0L,
	var code: Int = 0,
	var subDeviceName: String? = "",
	var rule: ArrayList<Rule> = arrayListOf(),
	var param: String = ""

) {
	var isClick = false
	var DID: String? = ""

	companion object {
		//1:告警 0:自定义
		const val TYPE_WARNING = 1
		const val TYPE_CUSTOM = 0
	}

	/**
	 * Returns 1 (Sunday) to 7 (Saturday), or -1 for a zero timestamp or a thrown error.
	 */
	fun getDayOfWeek(): Int {
		var ret = -1
		if (timestamp==0L)
			return ret
		try {
			var mTimestamp = timestamp
			val cal: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
			val zoneOffSet = Business.mHome?.zoneOffset ?: 0
			// Converts minutes to milliseconds, so an offset of 480 adds 28,800,000.
			mTimestamp += zoneOffSet * 60000
			if (AppUtils.isDaylightSavingAt(timestamp)){//夏令时
				mTimestamp += (AppUtils.getTimeZoneOffset() * 60000)
			}
			cal.time = Date(mTimestamp)
			ret = cal.get(Calendar.DAY_OF_WEEK)
		}catch (e:Exception){
			ViewHelpers.logException(e, Logger2, "NoticeBean")
		}
		return ret
	}

	fun getTimeStr(): String {
		if (timestamp==0L)
			return ""
		var timeStr = ""
		try {
			var mTimestamp = timestamp
			val zoneOffSet = Business.mHome?.zoneOffset ?: 0
			mTimestamp += zoneOffSet * 60000
			if (AppUtils.isDaylightSavingAt(timestamp)){//夏令时
				mTimestamp += (AppUtils.getTimeZoneOffset() * 60000)
			}
			// Gives 13 characters with the date and hour unseparated; the result is empty on a
			// zero timestamp or an error.
			val sdf = SimpleDateFormat("yyyyMMddHH:mm")
			sdf.timeZone = TimeZone.getTimeZone("UTC")
			timeStr = sdf.format(mTimestamp)
		}catch (e:Exception){
			ViewHelpers.logException(e, Logger2, "NoticeBean")
		}
		return timeStr
	}

	fun getType():Int{
		// Code 127 gives TYPE_WARNING and 128 gives TYPE_CUSTOM.
		return if (code>127) TYPE_CUSTOM else TYPE_WARNING
	}
}
