/*
 * Handles a weather query result for either a HomePresenter or a WeatherPresenter, chosen by the
 * constructor that built it. invoke unwraps the Optional into a QueryWeatherInfo and saves its key
 * under the cityId and otherParam pair. It then caches trimmed copies of the result according to
 * the daily and hourly flags before notifying the owner's view. The casts of obj to Optional and
 * of get() to QueryWeatherInfo throw if the emitted value has another type.
 */
package app.device3

import app.base.ShareListCallback
import app.base.WeatherCallback
import app.presenter.BasePresenter
import app.util2.Logger2
import app.util2.WeatherCache
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.QueryWeatherInfo

class WeatherInfoHandler : (Any?) -> Any? {
    // 0: created by HomePresenter, 1: created by WeatherPresenter
    val kind: Int
    val cityId: Int
    val otherParam: Int
    val needDailyWeather: Boolean
    val needHourlyWeather: Boolean
    /**
     * Typed as BasePresenter so both constructors can fill it; invoke casts it back according to
     * kind.
     */
    val owner: BasePresenter<*>

    constructor(
        cityId: Int,
        otherParam: Int,
        needDailyWeather: Boolean,
        needHourlyWeather: Boolean,
        owner: HomePresenter
    ) {
        kind = 0
        this.cityId = cityId
        this.otherParam = otherParam
        this.needDailyWeather = needDailyWeather
        this.needHourlyWeather = needHourlyWeather
        this.owner = owner
    }

    constructor(
        owner: WeatherPresenter,
        cityId: Int,
        otherParam: Int,
        needDailyWeather: Boolean,
        needHourlyWeather: Boolean
    ) {
        kind = 1
        this.owner = owner
        this.cityId = cityId
        this.otherParam = otherParam
        this.needDailyWeather = needDailyWeather
        this.needHourlyWeather = needHourlyWeather
    }

    override fun invoke(obj: Any?): Any? = when (kind) {
        0 -> {
            val presenter = owner as HomePresenter
            val queryWeatherInfo = (obj as Optional<*>).get() as QueryWeatherInfo
            WeatherCache.saveKey(cityId, otherParam, queryWeatherInfo.key)
            if (needDailyWeather) {
                // The daily copy keeps the first and third components, nulls the second and
                // fourth, and is cached under slot 1.
                val dailyCopy = queryWeatherInfo.copy(
                    queryWeatherInfo.component1(),
                    null,
                    queryWeatherInfo.component3(),
                    null
                )
                WeatherCache.saveWeather(queryWeatherInfo.key, 1, dailyCopy)
            }
            if (needHourlyWeather) {
                // The hourly copy keeps the first and fourth components and nulls the second and
                // third; this branch caches it under slot 3.
                val hourlyCopy = queryWeatherInfo.copy(
                    queryWeatherInfo.component1(),
                    null,
                    null,
                    queryWeatherInfo.component4()
                )
                WeatherCache.saveWeather(queryWeatherInfo.key, 3, hourlyCopy)
            }
            // The home view is notified once, after caching, with the full untrimmed result.
            val callback = presenter.view as ShareListCallback?
            callback?.onWeatherShown(queryWeatherInfo)
            Unit
        }
        else -> {
            val presenter = owner as WeatherPresenter
            val optional = obj as Optional<*>
            // The raw Optional is logged under the presenter's tag, which is cast to String,
            // before it is unwrapped.
            Logger2.logError(
                presenter.tag as String,
                optional.toString()
            )
            val queryWeatherInfo = optional.get() as QueryWeatherInfo
            WeatherCache.saveKey(cityId, otherParam, queryWeatherInfo.key)
            if (needDailyWeather) {
                val dailyCopy = queryWeatherInfo.copy(
                    queryWeatherInfo.component1(),
                    null,
                    queryWeatherInfo.component3(),
                    null
                )
                WeatherCache.saveWeather(queryWeatherInfo.key, 1, dailyCopy)
                // Unlike the home branch, the weather view gets each trimmed copy as soon as it is
                // cached: the daily one through onWeatherLoaded and the hourly one through
                // onWeatherUpdated.
                val callback = presenter.view as WeatherCallback?
                callback?.onWeatherLoaded(dailyCopy)
            }
            if (needHourlyWeather) {
                val hourlyCopy = queryWeatherInfo.copy(
                    queryWeatherInfo.component1(),
                    null,
                    null,
                    queryWeatherInfo.component4()
                )
                // This branch caches hourly data under slot 2, where the home branch uses slot 3.
                WeatherCache.saveWeather(queryWeatherInfo.key, 2, hourlyCopy)
                val callback = presenter.view as WeatherCallback?
                callback?.onWeatherUpdated(hourlyCopy)
            }
            // onWeatherRefresh runs on every call, even when neither flag is set.
            val callback = presenter.view as WeatherCallback?
            callback?.onWeatherRefresh()
            Unit
        }
    }
}
