/*
 * Handles two server results during app start for AppInitPresenter, chosen by mode. Mode 0 reads a
 * raw device-model response and parses its data when code is 0. It then either syncs the models
 * through a background observable bound to the splash activity's lifecycle or reinitializes the
 * global model cache, and logs the version in both cases. Any other mode takes a timezone
 * response. It stores the response's version, writes its zone list into the country database and
 * asks the splash activity to fetch its plan type. Both paths share the cache preference through
 * keys in AppInitPresenter.preferenceProperties.
 */
package app.device3

import app.support.AppUtils
import app.database.DatabaseHelper
import app.database.CountryDbManager
import app.database.EventDbAction
import app.devices.ModelSyncHandler
import app.dispatch5.TaskContinuation
import app.util2.GlobalModelCache
import app.util2.Logger2
import app.util2.Preference
import app.base.EmptyMarkerB as SplashView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.response.RecDeviceModelResponse
import com.lorrotor.ralnolix.api.http.response.TimezoneResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpActivity
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class ModelVersionHandler(val presenter: AppInitPresenter,
                          val cache: Preference<String>,
                          val mode: Int) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                presenter.apply {
                    val device = p1 as ResponseBody
                    // string() reads the whole body, and an OkHttp body can be read only once. An
                    // empty body ends the call with no action.
                    device.string().let {
                        if (it.length > 0) {
                            try {
                                val obj = JSONObject(it)
                                // getInt throws JSONException when "code" is absent or not a
                                // number, and the catch below handles it. optString returns an
                                // empty string for a missing "data", so that case simply falls
                                // through.
                                val code = obj.getInt("code")
                                val data = obj.optString("data")
                                // Both checks must pass. For example, code 0 with an empty data
                                // string parses nothing and logs nothing.
                                if (code == 0 && data.length > 0) {
                                    val type = object : TypeToken<RecDeviceModelResponse>() {}.type
                                    val recDeviceModelResponse: RecDeviceModelResponse? = Gson().fromJson(
                                        data,
                                        type
                                    )
                                    // A different model version than the cached one is stored first, then applied
                                    if (recDeviceModelResponse != null &&
                                        recDeviceModelResponse.version != cache.getValue(
                                            AppInitPresenter.preferenceProperties[0]
                                        ) as String
                                    ) {
                                        // ModelSyncHandler gets the raw data string, not the
                                        // parsed object. The scheduler transformer runs the work
                                        // off the main thread and delivers results on it.
                                        val observable =
                                            Observable.create(ModelSyncHandler(data, 28)).compose(
                                                RxScheduler.Obs_local_io_main()
                                            )

                                        // view is forced non-null here, so this branch needs the
                                        // splash view to be attached. autoDispose ties the
                                        // subscription to the activity's lifecycle. The result
                                        // goes to ResultConsumer 22, which wraps a
                                        // TaskContinuation holding the parsed response, the
                                        // presenter and the cache.
                                        observable.`as`((view!! as SplashView as BaseMvpActivity<*>).bindAutoDispose()).subscribe(
                                            ResultConsumer(
                                                22,
                                                TaskContinuation(
                                                    recDeviceModelResponse,
                                                    presenter,
                                                    cache,
                                                    22
                                                )
                                            )
                                        )
                                    } else {
                                        // When the version matches the cached one, the global
                                        // model cache is reinitialized instead. Success goes to
                                        // SplashCallback 12 and failure to SplashCallback 13.
                                        GlobalModelCache.reInit().compose(
                                            RxScheduler.Obs_local_io_main()
                                        ).`as`((view!! as SplashView as BaseMvpActivity<*>).bindAutoDispose()).subscribe(
                                            ResultConsumer(
                                                23, SplashCallback(
                                                    presenter, 12
                                                )
                                            ), ResultConsumer(
                                                24, SplashCallback(
                                                    presenter, 13
                                                )
                                            )
                                        )
                                    }
                                    // Runs in both branches after the subscription is set up, so
                                    // the logged version is the one parsed from the server data.
                                    Logger2.logDebug(
                                        presenter.tag,
                                        "getAppDeviceModels " + Business.SHARE_TARGET + ", modelVersion: " + recDeviceModelResponse?.version
                                    )
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            else -> {
                presenter.apply {
                    @Suppress("UNCHECKED_CAST")
                    val info = (p1 as Optional<TimezoneResponse>).get()
                    // get() is forced non-null, so an empty Optional fails here. An empty version
                    // string leaves the value stored under key index 9 unchanged.
                    if (info!!.version.length > 0) {
                        cache.setValue(AppInitPresenter.preferenceProperties[9], info.version)
                    }
                    val list = info.zone
                    // A null or empty zone list skips the database write, but the plan type fetch
                    // below still runs.
                    if (list != null && list.isNotEmpty()) {
                        // The holder is created lazily, reusing CountryDbManager.instance when it
                        // exists.
                        if (AppUtils.cacheManager == null) {
                            // Once the manager exists, its open helper runs EventDbAction with the
                            // zone list and code 0.
                            val context = AppUtils.appContext
                            AppUtils.cacheManager = CountryDbManager.instance ?: CountryDbManager(context)
                        }

                        (AppUtils.cacheManager?.openHelper as DatabaseHelper?)?.use(EventDbAction(list as ArrayList<Any?>, 0))
                    }
                    (view as SplashView?)?.let {
                        (it as SplashActivity).fetchPlanType()
                    }
                }

            }
        }
    }
}
