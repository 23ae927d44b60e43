/*
 * Requests weather for a coordinate pair and keeps, in a persisted preference, the locations whose
 * requests failed for reasons other than the network, so they are not requested again. A call
 * first checks that list, and a listed location gets onWeatherError after a short delay with no
 * request made. Otherwise a signed request is built from the current time, a random nonce and a
 * feature list chosen by the two flags, and the response goes to WeatherInfoHandler. On error the
 * location may be added to the list, and the view is told of the failure.
 */
package app.device3

import android.os.Handler
import android.os.Looper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configurationCode
import com.lorrotor.ralnolix.api.http.exception.CustomException
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.base.WeatherCallback
import app.presenter.BasePresenter
import app.util2.WeatherCache
import app.util2.Preference
import app.gateway.ViewHelpers
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.Random

class WeatherPresenter : BasePresenter<WeatherCallback>(2, false) {
    private val client = ServiceGenerator.createRalnolixService(Business.mToken)

    /**
     * 获取天气失败的位置存储在本地
     */
    private val errorLocationPref = Preference("error_weather_location", "")

    /**
     * Reads and writes go through the Preference delegate under "error_weather_location"; the
     * stored value is "lng_lat" keys joined by commas.
     */
    private var errorLocation by errorLocationPref

    fun fetchWeather(lat: Int, lng: Int, isFetchTempHumi: Boolean, isFetchDailyWeather: Boolean): Disposable? {
        /**
         * 判断之前获取天气失败的location
         */
        val tempSet = ViewHelpers.copyToArrayList(
            errorLocation.split(",")
        )
        // An empty preference splits into one empty entry, which never equals a key, so nothing is
        // skipped. A listed location gets its error callback on the main looper 100 ms later,
        // after this method has returned null.
        if (tempSet.isNotEmpty() && tempSet.any { it == "${lng}_${lat}" }) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    (view as? WeatherCallback)?.onWeatherError("")
                },
                100
            )
            return null
        }
        /**
         * 获取天气
         */
        val timestamp = System.currentTimeMillis()
        val bf = StringBuffer()
        bf.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789")
        val nonce = StringBuilder()
        val rd = Random()
        // Builds a 50-character nonce, each character picked by Random from the 62 letters and
        // digits above; the same string goes to getWeatherSignature and into the request.
        for (i in 0 until 50) {
            nonce.append(bf[rd.nextInt(bf.length)])
        }
        val signature =
            com.lorrotor.ralnolix.api.Business.getWeatherSignature(timestamp, nonce.toString())
        val list = ArrayList<String>()
        if (isFetchTempHumi) {
            list.add("av2.h1a")
        }
        if (isFetchDailyWeather) {
            list.add("av2.d1a")
        }
        // Joins the chosen features with commas: both flags give "av2.h1a,av2.d1a", one flag gives
        // a single entry and neither gives an empty string.
        var feats: String = ""
        for (i in list.indices) {
            feats += if (i == list.size - 1) {
                list[i]
            } else {
                list[i] + ","
            }
        }
        // view!! throws if no view is attached when the request starts.
        return client.queryWeather(
            "YOUR_WEATHER_API_KEY",
            timestamp, nonce.toString(), signature, lat, lng, WeatherCache.loadKey(lat, lng), feats,
            48, 7,
        )
            .configurationCode()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                { weather ->
                    // The handler's first flag is the hourly part (kept in the hour cache), as HomePresenter passes it.
                    WeatherInfoHandler(this, lat, lng, isFetchTempHumi, isFetchDailyWeather).invoke(weather)
                },
                { error ->
                    /**
                     * 本地存储获取天气失败的location
                     */
                    val locationString = "${lng}_${lat}"
                    // Key order is lng then lat, matching the check above. For example, lng 120
                    // and lat 30 are stored once as "120_30". A network failure is not stored.
                    if (!CustomException.isNetworkError(error) && tempSet.all { it != locationString }) {
                        tempSet.add(locationString)
                        errorLocation = tempSet.joinToString(",")
                    }
                    (view as? WeatherCallback)?.onWeatherError("")
                }
            )
    }
}
