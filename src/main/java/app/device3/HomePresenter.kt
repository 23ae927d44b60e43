/*
 * Loads home, device, invite, scene, feedback and weather data for a home screen view and routes
 * each reply to numbered callback objects. Device status is fetched in pages of five through a
 * recursive chain of requestStatusPage calls, stamped with lastSyncTime so that requests from an
 * older sync round can be told apart from the newest one. When a round finishes, listeners are
 * told through the view or EventBus. If pendingDevices is not empty, a StatusSyncThread is started
 * to query those devices again after a delay. Weather queries remember failed locations in a
 * preference so that they are not sent again.
 */
package app.device3

import app.mvp.ViewRef
import org.greenrobot.eventbus.EventBus

import android.os.Handler
import android.os.Looper

import app.base.ShareListCallback as HomeView
import app.callback.Callback2 as ResultListener
import app.database.DeviceDbManager
import app.database.HomeInfoWriter
import app.devices.ModelSyncHandler
import app.dialog.ResultHandler
import app.dispatch5.TaskContinuation
import app.gateway.ViewHelpers
import app.util3.ViewUtils
import app.context.AppContextHolder
import app.presenter.BasePresenter
import app.support.AppUtils
import app.text.UiHelpers
import app.util2.Logger2
import app.util2.Preference
import app.util2.WeatherCache

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.configurationCode
import com.lorrotor.ralnolix.api.http.exception.CustomException
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

import java.util.Random

class HomePresenter : BasePresenter<HomeView>(2, false) {
    /**
     * Stamp of the newest status-sync round; each page chain carries the stamp it started with,
     * and requestStatusPage compares the two.
     */
    var lastSyncTime = 0L
    var currentPage = 0
    /**
     * The delayed re-sync thread that is running, if any; it is replaced each time a round ends
     * with pending devices.
     */
    var syncThread: StatusSyncThread? = null
    val contextHolder = AppContextHolder(0)
    val lock = Any()
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
    /**
     * Devices to query again after a delay; StatusSyncThread locks on this list while it prunes
     * it.
     */
    val pendingDevices = ArrayList<MainDevice>()
    val pendingRequests = HashMap<String, Int>()
    val pageSize = 5
    var pageRequestCount = 0

    /**
     * Persisted, comma-joined keys of the form cityNo_recDays whose weather query failed for a
     * reason other than the network.
     */
    private var errorLocation: String by Preference("error_weather_location", "")

    fun loadDevices(hid: String) {
        Logger2.logError(tag, "getDevice")
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        // This subscription is not bound to the view lifecycle; both outcomes go to
        // RequestCallback with different indexes.
        client.getDevicesByHid(hid).configuration().subscribe(
            CallbackConsumer3(20, RequestCallback(this, 0)),
            CallbackConsumer3(29, RequestCallback(this, 7))
        )
    }

    @Synchronized
    fun syncDeviceStatus(deviceList: ArrayList<MainDevice>) {
        Logger2.logError(tag, "getDeviceStatus")
        // Resets paging under the lock and keeps the new stamp, so that page chains started
        // earlier carry an older value.
        val syncTime = synchronized(lock) {
            val now = System.currentTimeMillis()
            lastSyncTime = now
            currentPage = 0
            pageRequestCount = 0
            now
        }
        requestStatusPage(deviceList, 0, syncTime, false)
    }

    /**
     * Sends devices startIdx until endIdx of the list; with 12 devices, page 0 covers 0–4, page 1
     * covers 5–9, page 2 covers 10–11, and page 3 starts at 15, which is past the end, so the
     * round finishes. It does nothing when not logged in.
     */
    fun requestStatusPage(deviceList: ArrayList<MainDevice>, pageIndex: Int, syncTime: Long, isRetry: Boolean) {
        if (Business.isLogin) {
            val startIdx = pageIndex * pageSize
            if (startIdx < deviceList.size) {
                // The attempt counter counts calls for one page; moving to another page starts it
                // again at zero.
                if (pageIndex != currentPage) {
                    currentPage = pageIndex
                    pageRequestCount = 0
                }
                // After three attempts on the same page within this sync round, move on to the next page
                pageRequestCount++
                if (pageRequestCount > 3) {
                    // The skip happens only while this chain belongs to the newest round. For
                    // example, a fourth call for page 1 with a matching stamp jumps to page 2,
                    // while a chain with an older stamp requests the page again.
                    if (lastSyncTime == syncTime) {
                        requestStatusPage(deviceList, pageIndex + 1, syncTime, isRetry)
                        return
                    }
                }
                val client = ServiceGenerator.createRalnolixService(Business.mToken)
                val json = JSONObject()
                val devicesArray = JSONArray()
                // The loop also stops at the list size, so the last page can hold fewer than five
                // devices.
                val endIdx = (pageIndex + 1) * pageSize
                var idx = startIdx
                while (idx < endIdx && idx < deviceList.size) {
                    val device = deviceList[idx]
                    val item = JSONObject()
                    item.put("deviceName", device.deviceName)
                    item.put("mid", device.mid)
                    item.put("productKey", device.productKey)
                    devicesArray.put(item)
                    idx++
                }
                json.put("devices", devicesArray)
                val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val request = client.multipleDeviceStatus(body)
                // Both callbacks receive the stamp, the list, the page and isRetry, so they have
                // what they need to go on with the chain.
                request.configuration().subscribe(
                    CallbackConsumer3(23, DeviceStatusCallback(this, syncTime, deviceList, pageIndex, isRetry, 0)),
                    CallbackConsumer3(24, DeviceStatusCallback(this, syncTime, deviceList, pageIndex, isRetry, 1))
                )
                return
            }
            // Reached only once the start index has passed the end of the list.
            Logger2.logError(tag, "服务状态信息更新完成")
            // Announces that the status update is complete. With no view attached, a fresh event
            // with the same mode and action goes through EventBus.
            val evt = EventMsg()
            evt.mode = "multi"
            val action = Action.UPDATE_STATUS_COMPLETE
            UiHelpers.setActionAndPost(evt, action, evt)
            if (view != null) {
                (view as HomeView).onShow()
            } else {
                val evt = EventMsg()
                evt.mode = "multi"
                evt.action = action
                EventBus.getDefault().post(evt)
            }
            // Leftover pending devices start a new round stamp and a delayed re-sync instead of an
            // immediate request.
            if (pendingDevices.isNotEmpty()) {
                Logger2.logError(tag, "getDeviceStatus needSync")
                synchronized(lock) {
                    lastSyncTime = System.currentTimeMillis()
                    currentPage = 0
                    pageRequestCount = 0
                }
                // Only one delayed re-sync stays registered; a live thread is interrupted, which
                // ends its sleep before it sends anything.
                syncThread?.let { thread ->
                    if (thread.isAlive) {
                        syncThread?.interrupt()
                        syncThread = null
                    }
                }
                val newThread = StatusSyncThread(this)
                syncThread = newThread
                newThread.start()
                return
            }
        }
    }

    @Synchronized
    fun loadHome(localVersion: Long, HID: String) {
        Logger2.logError(tag, "getHome")
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        client.getHome(HID).configuration().subscribe(
            IndexedConsumer(
                2,
                HomeRefreshCallback(this, localVersion, HID)
            ),
            IndexedConsumer(3, RequestCallback(this, 9))
        )
    }

    fun loadInviteList() {
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        // view!! and the cast require an attached BaseMvpFragment; the subscription is disposed
        // with that fragment's lifecycle.
        client.getInviteList().configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
            CallbackConsumer3(21, RequestCallback(this, 5)),
            CallbackConsumer3(22, RequestCallback(this, 6))
        )
    }

    fun loadLocalData() {
        Observable.create(ModelSyncHandler(this, 27)).compose(
            RxScheduler.Obs_local_io_main()
        ).`as`((view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
            CallbackConsumer3(18, RequestCallback(this, 3)),
            CallbackConsumer3(19, RequestCallback(this, 4))
        )
    }

    fun loadSmartScenes(listener: ResultListener?) {
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        // With no current home, the request goes out with an empty hid.
        val hid = Business.mHome?.hid ?: ""

        client.getSmartSceneList(hid).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
            CallbackConsumer3(27, ResultHandler(listener!!, 1)),
            CallbackConsumer3(28,
                com.swmansion.rnscreens.RequestResultHandler(
                    15,
                    this, listener)
            )
        )
    }

    fun loadUnreadFeedback() {
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        client.getUnreadFeedbackList().configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
            IndexedConsumer(4, RequestCallback(this, 10)),
            CallbackConsumer3(15, RequestCallback(this, 1))
        )
    }

    fun queryWeather(recDays: Int, cityNo: Int, needDayLevel: Boolean, needFeelTemp: Boolean): Disposable? {
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        // A mutable copy of the stored keys; the error handler below adds to it and writes it
        // back.
        val storedList = ViewHelpers.copyToArrayList(errorLocation.split(","))
        // For example, city 101 with 3 days gives the key "101_3".
        val requestKey = "${cityNo}_$recDays"

        // Locations that previously failed are not queried again
        for (item in storedList) {
            if (item == requestKey) {
                // A skipped location still clears the view after 100 ms on the main thread, just
                // as a failed query does, and no Disposable is returned.
                Handler(Looper.getMainLooper()).postDelayed({ view?.onKeyChanged("") }, 100L)
                return null
            }
        }

        val now = System.currentTimeMillis()
        // Builds a 50-character nonce from 62 letters and digits; it is signed together with the
        // timestamp.
        val charset = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = Random()
        val nonce = StringBuffer()
        for (i in 0..49) {
            nonce.append(charset[random.nextInt(charset.length)])
        }
        val nonceStr = nonce.toString()
        val signature = Business.getWeatherSignature(now, nonceStr)

        val productKeys = ArrayList<String>()
        if (needDayLevel) productKeys.add("av2.h1a")
        if (needFeelTemp) productKeys.add("av2.d1a")

        // Joins the selected keys with commas: both flags give "av2.h1a,av2.d1a", and only
        // needFeelTemp gives "av2.d1a".
        var productsParam = ""
        for (i in productKeys.indices) {
            val key = productKeys[i]
            productsParam = ViewUtils.concatStrings(
                productsParam,
                if (i == productKeys.size - 1) key else "$key,"
            )
        }

        val request = client.queryWeather(
            "YOUR_WEATHER_API_KEY",
            now,
            nonceStr,
            signature,
            recDays,
            cityNo,
            WeatherCache.loadKey(recDays, cityNo),
            productsParam,
            48,
            1
        )

        // Returns the Disposable so that the caller can cancel the query.
        return request.configurationCode().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose()).subscribe(
            CallbackConsumer3(25, WeatherInfoHandler(recDays, cityNo, needDayLevel, needFeelTemp, this)),
            Consumer<Throwable> { error ->
                // A location that failed for a reason other than a network error is remembered so it is
                // not queried again. configurationCode turns network failures into ApiException codes.
                if (!CustomException.isNetworkError(error) && storedList.none { it == requestKey }) {
                    // Duplicates are kept out by the none check above, so each failing key is
                    // stored once.
                    storedList.add(requestKey)
                    errorLocation = storedList.joinToString(",")
                }
                view?.onKeyChanged("")
            }
        )
    }

    fun saveHomeFromPush(version: Long, hid: String, homeName: String) {
        Business.updateHomeByPush(hid, homeName, version)
        // Opens the database helper again when it is missing or DeviceDbManager reports that it
        // needs reopening.
        if (AppUtils.dbHelper == null || DeviceDbManager.needsReopen()) {
            AppUtils.dbHelper = DeviceDbManager.getInstance(AppUtils.appContext)
        }
        // Reflective creation needs Home to have an accessible no-argument constructor.
        val home = Home::class.java.newInstance()
        home.hid = hid
        home.homeName = homeName
        home.homeVersion = version
        // If the helper is still null, the push update reaches Business but is not written to the
        // database.
        AppUtils.dbHelper?.let { manager ->
            manager.database.use(HomeInfoWriter(home, 0))
        }
    }

    /** Keeps the web manifest the home page fetched, as ui2/manifest.json under the app's files. */
    fun saveWebManifest(context: android.content.Context, manifest: okhttp3.ResponseBody) {
        val file = java.io.File(context.filesDir, "ui2/manifest.json")
        // mkdirs creates the ui2 folder on first use; writeBytes replaces any earlier manifest,
        // and bytes() reads the whole body into memory.
        file.parentFile?.mkdirs()
        file.writeBytes(manifest.bytes())
    }

    fun onWebManifestError(error: Throwable) {
        // Failures are only logged; no retry and no view update follow.
        Logger2.logError("HomePresenter", "getWebManifest failed: $error")
    }
}
