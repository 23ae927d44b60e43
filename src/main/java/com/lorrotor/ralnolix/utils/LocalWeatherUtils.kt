/*
 * Caches weather query results as JSON in preferences and reads them back only while they are
 * still valid. A weather key is stored per coarse latitude/longitude cell. Each query type's JSON
 * is kept under that key plus Business.SHARE_TARGET plus a type suffix. The readers parse it with
 * Gson and drop it once its expires time is at or before the current time, which is system seconds
 * plus Business.apiTimeDiff. The suffixes in saveWeatherInfo must match the ones the readers use.
 */
package com.lorrotor.ralnolix.utils

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.QueryWeatherInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import util.Logger
import app.util2.PreferenceDelegate

import com.google.gson.JsonParseException

object LocalWeatherUtils {
    private val TAG = LocalWeatherUtils::class.java.simpleName

    /**
     * Integer division by 10000 lets nearby points share one stored key; for example, lat 31234567
     * and 31239999 both give 3123. Division truncates toward zero, so -5000 and 5000 both map to
     * cell 0. Returns an empty string when nothing has been stored.
     */
    fun getWeatherKey(lat: Int, lng: Int): String {
        val latTemp = lat / 10000
        val lngTemp = lng / 10000
        val key: String by PreferenceDelegate("${latTemp}_${lngTemp}__q_weather_key", "")

        Logger.i(TAG, "[$lat,$lng], temp[$latTemp,$lngTemp], key:$key")

        return key
    }

    // true while the current time lies between sunrise and sunset; also true when the times cannot be parsed
    fun isNight(currentSecTimeStamp: Long, sunrise: String, sunset: String): Boolean {
        val sunriseParts = sunrise.split(":")
        val sunsetParts = sunset.split(":")
        try {
            // Seconds of the day are added to currentSecTimeStamp as the day's base; for example,
            // "06:30" gives 6*3600 + 30*60 = 23400 plus that base.
            val srTime = sunriseParts[0].toInt() * 60 * 60 + sunriseParts[1].toInt() * 60 + currentSecTimeStamp
            var stTime = sunsetParts[0].toInt() * 60 * 60 + sunsetParts[1].toInt() * 60 + currentSecTimeStamp

            // A sunset at or before sunrise, such as "22:00" and "02:00", is moved to the next day
            // by adding 86400 seconds, so the range is not empty.
            if (stTime <= srTime) {
                stTime += 86400
            }

            // The apiTimeDiff shift puts now on the same clock as the API timestamps.
            val nowHour = System.currentTimeMillis() / 1000 + Business.apiTimeDiff

            // The until bound excludes stTime, so the exact sunset second falls outside the range.
            return nowHour in srTime until stTime
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

        return true
    }

    fun getWeatherCondition(weatherKey: String): QueryWeatherInfo? {
        // This key must match what saveWeatherInfo writes for query type 0.
        val weatherValue: String by PreferenceDelegate(weatherKey + "_" + Business.SHARE_TARGET + "_q_weather_condition", "")

        // An empty string is both the default and what saveWeatherInfo stores for null info, so
        // either case reads as no cache.
        if (weatherValue.isEmpty()) {
            return null
        }

        val listType = object : TypeToken<QueryWeatherInfo>() {}.type

        try {
            var queryWeatherInfo: QueryWeatherInfo? = Gson().fromJson<QueryWeatherInfo>(weatherValue, listType)

            val nowHour = System.currentTimeMillis() / 1000 + Business.apiTimeDiff

            val condition = queryWeatherInfo?.current
            if (condition != null) {
                // An expires value equal to now already counts as expired.
                if (condition.expires <= nowHour) {
                    queryWeatherInfo = null
                }
                return queryWeatherInfo
            }
        } catch (e: JsonParseException) {

        }

        // Reached when the current section is null or the JSON fails to parse.
        return null
    }

    fun getWeatherCurDay(weatherKey: String): QueryWeatherInfo? {
        val weatherValue: String by PreferenceDelegate(weatherKey + "_" + Business.SHARE_TARGET + "_q_weather_cur_day", "")

        if (weatherValue.isEmpty()) {
            return null
        }

        val listType = object : TypeToken<QueryWeatherInfo>() {}.type

        try {
            var queryWeatherInfo: QueryWeatherInfo? = Gson().fromJson<QueryWeatherInfo>(weatherValue, listType)

            val nowHour = System.currentTimeMillis() / 1000 + Business.apiTimeDiff

            val condition = queryWeatherInfo?.daily
            if (condition != null) {
                if (condition.expires <= nowHour) {
                    queryWeatherInfo = null
                } else if (condition.firstItemTime > nowHour || condition.firstItemTime + 86400 <= nowHour) {
                    queryWeatherInfo = null
                }
                return queryWeatherInfo
            }
        } catch (e: JsonParseException) {

        }

        return null
    }

    fun getWeatherDayForecast(weatherKey: String): QueryWeatherInfo? {
        val weatherValue: String by PreferenceDelegate(weatherKey + "_" + Business.SHARE_TARGET + "_q_weather_day_forecast", "")

        if (weatherValue.isEmpty()) {
            return null
        }

        val listType = object : TypeToken<QueryWeatherInfo>() {}.type

        try {
            var queryWeatherInfo: QueryWeatherInfo? = Gson().fromJson<QueryWeatherInfo>(weatherValue, listType)

            val nowHour = System.currentTimeMillis() / 1000 + Business.apiTimeDiff

            // This reads the same daily section as getWeatherCurDay, but from its own preference
            // key and without the first-item window check.
            val condition = queryWeatherInfo?.daily
            if (condition != null) {
                if (condition.expires <= nowHour) {
                    queryWeatherInfo = null
                }
                return queryWeatherInfo
            }
        } catch (e: JsonParseException) {

        }

        return null
    }

    fun getWeatherHourForecast(weatherKey: String): QueryWeatherInfo? {
        val weatherValue: String by PreferenceDelegate(weatherKey + "_" + Business.SHARE_TARGET + "_q_weather_hour_forecast", "")

        if (weatherValue.isEmpty()) {
            return null
        }

        val listType = object : TypeToken<QueryWeatherInfo>() {}.type

        try {
            var queryWeatherInfo: QueryWeatherInfo? = Gson().fromJson<QueryWeatherInfo>(weatherValue, listType)

            val nowHour = System.currentTimeMillis() / 1000 + Business.apiTimeDiff

            // Validity here depends on the hourly section's expiry.
            val condition = queryWeatherInfo?.hourly
            if (condition != null) {
                if (condition.expires <= nowHour) {
                    queryWeatherInfo = null
                }
                return queryWeatherInfo
            }
        } catch (e: JsonParseException) {

        }

        return null
    }

    /**
     * The cell rounding is the same as in getWeatherKey, so writes and reads use the same
     * preference.
     */
    fun setWeatherKey(lat: Int, lng: Int, key: String) {
        val latTemp = lat / 10000
        val lngTemp = lng / 10000

        var localKey: String by PreferenceDelegate("${latTemp}_${lngTemp}__q_weather_key", "")
        // Assigning through the delegate persists the key.
        localKey = key
    }

    fun saveWeatherInfo(weatherKey: String, queryType: Int, weatherInfo_: QueryWeatherInfo?) {
        var weatherInfo = weatherInfo_
        // With no weather key there is no cache slot, so nothing is written.
        if (weatherKey.isEmpty()) {
            return
        }

        // 0: current condition, 1: hourly forecast, 3: current day, anything else: daily forecast
        val query_weather_str = when (queryType) {
            0 -> "_q_weather_condition"
            1 -> "_q_weather_hour_forecast"
            3 -> "_q_weather_cur_day"
            else -> "_q_weather_day_forecast"
        }

        var weatherValue: String by PreferenceDelegate(weatherKey + "_" + Business.SHARE_TARGET + query_weather_str, "")
        // A null info clears the entry by storing an empty string, which the readers treat as
        // absent.
        weatherValue = if(weatherInfo == null) "" else Gson().toJson(weatherInfo)
    }
}
