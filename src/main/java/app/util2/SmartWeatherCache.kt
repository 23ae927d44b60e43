/*
 * Keeps the "smart_weather" preference string and a Gson for it.
 */
package app.util2

import com.google.gson.Gson

object SmartWeatherCache {
    var smartWeatherStr: String by Preference("smart_weather", "")
    val gson = Gson()
}
