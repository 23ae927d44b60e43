/*
 * Caches weather query results in Preference entries, keyed first by coarsened coordinates and
 * then by a weather key plus Business.SHARE_TARGET. saveKey and loadKey map a location to a
 * weather key. saveWeather stores a QueryWeatherInfo as Gson JSON under a kind-specific suffix,
 * and the four getters read that suffix back and return the data only while its expiry lies ahead
 * of the adjusted clock. isDaytime compares the same clock with sunrise and sunset.
 */
package app.util2

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.QueryWeatherInfo
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object WeatherCache {
    val TAG: String = WeatherCache::class.java.simpleName

    /**
     * Integer division by 10000 keeps two decimal places of degrees, truncating toward zero. For
     * example, latE6 31234567 and lonE6 121456789 give 3123_12145, so nearby points share one
     * entry. The method returns the empty string if nothing was saved.
     */
    fun loadKey(latE6: Int, lonE6: Int): String {
        val roundedLat = latE6 / 10000
        val roundedLon = lonE6 / 10000
        val keyId = "${roundedLat}_${roundedLon}"
        val preference = Preference(keyId + "__q_weather_key", "")
        val key by preference
        val logMsg = "[$latE6,$lonE6], temp[$roundedLat,$roundedLon], key:$key"
        Logger2.log(TAG, logMsg)
        return key
    }

    /**
     * Sunrise and sunset are H:mm strings turned into seconds since midnight and offset by dt, so
     * 06:30 gives 23400 + dt. A sunset not later than sunrise is pushed one day ahead, and the
     * result tells whether now lies in [sunrise, sunset). Unparseable or colon-less times fall
     * back to true.
     */
    fun isDaytime(dt: Long, sunrise: String, sunset: String): Boolean {
        val sunriseParts = sunrise.split(":")
        val sunsetParts = sunset.split(":")
        return try {
            val sunriseSec = sunriseParts[0].toInt() * 3600 + sunriseParts[1].toInt() * 60 + dt
            val sunsetSec = sunsetParts[0].toInt() * 3600 + sunsetParts[1].toInt() * 60 + dt
            val adjustedSunset = if (sunsetSec > sunriseSec) sunsetSec else sunsetSec + 86400
            // This is the device clock in seconds plus Business.apiTimeDiff, and the getters below
            // use the same sum.
            val currentTimeSec = (System.currentTimeMillis() / 1000) + Business.apiTimeDiff
            currentTimeSec in sunriseSec until adjustedSunset
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            true
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            true
        }
    }

    fun getCondition(key: String?): QueryWeatherInfo? {
        // A null key is concatenated as the text null rather than rejected.
        val condKey = key + "_" + Business.SHARE_TARGET + "_q_weather_condition"
        val pref = Preference(condKey, "")
        val weatherValue by pref
        // An empty value means nothing is cached, because saveWeather stores an empty string for a
        // null result.
        if (weatherValue.isNotEmpty()) {
            return try {
                val type: Type = object : TypeToken<QueryWeatherInfo>() {
                    // TypeToken for QueryWeatherInfo
                }.type
                val parsed = Gson().fromJson<QueryWeatherInfo>(
                    weatherValue,
                    type
                )
                val now = (System.currentTimeMillis() / 1000) + Business.apiTimeDiff
                parsed.current?.let {
                    // Only the expires of the current section decides freshness. A missing or
                    // expired section yields null, and so does malformed JSON.
                    if (it.expires > now) {
                        return parsed
                    }
                }
                null
            } catch (e: JsonParseException) {
                null
            }
        }
        return null
    }

    fun getCurDay(weatherKey: String): QueryWeatherInfo? {
        val recordKey = weatherKey + "_" + Business.SHARE_TARGET + "_q_weather_cur_day"
        val pref = Preference(recordKey, "")
        val weatherValue by pref
        if (weatherValue.isNotEmpty()) {
            return try {
                val type: Type = object : TypeToken<QueryWeatherInfo>() {
                    // TypeToken for QueryWeatherInfo
                }.type
                val info = Gson().fromJson<QueryWeatherInfo>(
                    weatherValue,
                    type
                )
                info.daily?.let {
                    val now = (System.currentTimeMillis() / 1000) + Business.apiTimeDiff
                    // Besides not being expired, the daily data must have its first item start no
                    // more than 86400 s before now and not after it.
                    if (it.expires > now &&
                        it.firstItemTime <= now && now < it.firstItemTime + 86400
                    ) {
                        return info
                    }
                }
                null
            } catch (e: JsonParseException) {
                null
            }
        }
        return null
    }

    fun getDayForecast(key: String?): QueryWeatherInfo? {
        val forecastKey = key + "_" + Business.SHARE_TARGET + "_q_weather_day_forecast"
        val pref = Preference(forecastKey, "")
        val weatherValue by pref
        if (weatherValue.isNotEmpty()) {
            return try {
                val type: Type = object : TypeToken<QueryWeatherInfo>() {
                    // Generic type for forecast info
                }.type
                val info = Gson().fromJson<QueryWeatherInfo>(
                    weatherValue,
                    type
                )
                val now = (System.currentTimeMillis() / 1000) + Business.apiTimeDiff
                info.daily?.let {
                    // The day and hour forecasts check only the expires of daily and hourly
                    // respectively.
                    if (it.expires > now) {
                        return info
                    }
                }
                null
            } catch (e: JsonParseException) {
                null
            }
        }
        return null
    }

    fun getHourForecast(weatherKey: String): QueryWeatherInfo? {
        val hourKey = weatherKey + "_" + Business.SHARE_TARGET + "_q_weather_hour_forecast"
        val pref = Preference(hourKey, "")
        val weatherValue by pref
        if (weatherValue.isNotEmpty()) {
            return try {
                val type: Type = object : TypeToken<QueryWeatherInfo>() {
                    // Generic type for hour forecast info
                }.type
                val info = Gson().fromJson<QueryWeatherInfo>(
                    weatherValue,
                    type
                )
                val now = (System.currentTimeMillis() / 1000) + Business.apiTimeDiff
                info.hourly?.let {
                    if (it.expires > now) {
                        return info
                    }
                }
                null
            } catch (e: JsonParseException) {
                null
            }
        }
        return null
    }

    fun saveKey(latE6: Int, lonE6: Int, key: String) {
        val roundedLat = latE6 / 10000
        val roundedLon = lonE6 / 10000
        val prefKey = "${roundedLat}_${roundedLon}" + "__q_weather_key"
        val pref = Preference(prefKey, "")
        var localKey by pref
        localKey = key
    }

    /**
     * Kinds 0 to 3 select the condition, hour forecast, day forecast and current-day entries, and
     * any other kind writes the day forecast entry. An empty key stores nothing. A null weather
     * overwrites the entry with an empty string, which the getters treat as absent.
     */
    fun saveWeather(key: String, kind: Int, weather: QueryWeatherInfo?) {
        if (key.isEmpty()) return
        val cacheSuffix = when (kind) {
            0 -> "_q_weather_condition"
            1 -> "_q_weather_hour_forecast"
            2 -> "_q_weather_day_forecast"
            3 -> "_q_weather_cur_day"
            else -> "_q_weather_day_forecast"
        }
        val fullKey = key + "_" + Business.SHARE_TARGET + cacheSuffix
        val pref = Preference(fullKey, "")
        val data = weather?.let { Gson().toJson(it) }.orEmpty()
        var weatherValue by pref
        weatherValue = data
    }
}
