/*
 * Keeps an MQTT push connection open through the Aliyun LinkKit SDK for the logged-in user, renews
 * device-status subscriptions over REST, and turns incoming push frames into EventBus events.
 * onCreate registers for events and network changes. It then calls initAliIot directly when the
 * user's device credentials are stored, or getIotInfo fetches them first. A successful init calls
 * initListener, whose connection callbacks start ReconnectThread after a drop and restart the
 * refresh loop in run() after a connect; that loop calls subscribeStatus whenever the adjusted
 * clock passes nextExpire. Business.initIot.status gates initialisation across threads, and
 * propVerList (locked on itself) is shared by the event handler, the subscribe response and the
 * push parser.
 */
package com.lorrotor.ralnolix.service.aliLinkkit

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.aliyun.alink.dm.api.DeviceInfo
import com.aliyun.alink.linkkit.api.ILinkKitConnectListener
import com.aliyun.alink.linkkit.api.IoTMqttClientConfig
import com.aliyun.alink.linkkit.api.LinkKit
import com.aliyun.alink.linkkit.api.LinkKitInitParams
import com.aliyun.alink.linksdk.channel.core.persistent.PersistentConnectState
import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet
import com.aliyun.alink.linksdk.channel.core.persistent.mqtt.MqttConfigure
import com.aliyun.alink.linksdk.cmp.core.base.AMessage
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectNotifyListener
import com.aliyun.alink.linksdk.tools.AError
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.request.SubUserInfo
import com.lorrotor.ralnolix.api.http.request.SubscribeDevice
import com.lorrotor.ralnolix.api.http.request.SubscribeRequest
import com.lorrotor.ralnolix.api.http.response.StatusBean
import com.lorrotor.ralnolix.bean.AddWiredDeviceResult
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.RecDeviceStatus
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.utils.network.NetWorkMonitor
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.lorrotor.ralnolix.utils.network.NetWorkState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.math.BigDecimal
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.eclipse.paho.client.mqttv3.MqttException

/**
 * Bound and started service that is also the Runnable run by refreshThread, so its fields are
 * shared between the EventBus thread, LinkKit callback threads, the refresh thread and the
 * reconnect thread.
 */
class AliMqttService : Service(), Runnable {

    internal val TAG = "AliMqttService"
    /**
     * Created once, on the first runInitAliIot, and reused for every later re-init, so retry
     * counters and status updates always go through the same callbacks.
     */
    private var linkKitConnectListener: ILinkKitConnectListener? = null
    /**
     * The push listener currently registered with LinkKit; initListener unregisters it before
     * replacing it, so repeated inits never leave two listeners delivering the same frame.
     */
    private var onPushListener: IConnectNotifyListener? = null
    //1:已连接 2:尚未连接过 3:连接断开或失败
    private var mDisconnected: Int = 2
    /**
     * Adjusted-clock millisecond time after which run() renews the subscription; the server's
     * expire value is stored here, and setting it to 0 makes the next loop pass subscribe at once.
     */
    private var nextExpire: Long = 0
    /**
     * Reconnect attempts since the last CONNECTED callback; while it is non-zero, ReconnectThread
     * waits 3 s before each check, and the CONNECTED callback resets it to 0.
     */
    private var reconnectTimes: Int = 0
    /**
     * Devices sent as the subscribe list on every subscribeStatus call; replaced only through
     * setLastSubscribe when a SUBSCRIBE_DEVICE_STATUS event arrives.
     */
    private var lastSubscribe: Array<SubscribeDevice> = arrayOf()
    /**
     * Unsubscribe list sent with the next subscribe request; emptied after a successful response,
     * so each unsubscribe is sent only until the server accepts it.
     */
    private var lastUnsubscribe: Array<SubscribeDevice> = arrayOf()
    /**
     * True after LinkKit init succeeds and false after a failure that is not retried;
     * APP_FOREGROUND uses it to decide whether to force an immediate resubscribe.
     */
    internal var mIotInit: Boolean = false
    /**
     * Counts init retries for the two retried error codes; each code stops retrying after 3, and
     * success resets it to 0.
     */
    internal var mIotInitTimes = 0
    /**
     * Serialises creation and teardown of reconnectThread between reconnect, stopReconnect and the
     * callers on different threads.
     */
    private val mLock = Any()

    /**
     * One StatusBean per subscribed mid, holding the last known status version as a string (empty
     * until known); push handlers compare against it to detect missed updates, and every access is
     * made under synchronized(propVerList).
     */
    private val propVerList = java.util.ArrayList<StatusBean>()

    /**
     * At most one reconnect loop is kept; reconnect always stops the previous one before it starts
     * another.
     */
    private var reconnectThread: ReconnectThread? = null

    /**
     * True from a DISCONNECTED or CONNECTFAIL callback until the next CONNECTED callback;
     * ReconnectThread keeps looping only while it stays true.
     */
    private var isDisconnect: Boolean = false
    /**
     * Set by APP_BACKGROUND and cleared by APP_FOREGROUND; while true, no reconnect is started and
     * run() exits instead of subscribing.
     */
    private var appBackground: Boolean = false

    /**
     * Thread executing this service's run(); resetThread interrupts a live one before starting a
     * fresh one, so normally only one refresh loop polls.
     */
    private var refreshThread: Thread? = null
    /**
     * Sleep between refresh-loop passes, 30,000 ms.
     */
    var CHECK_CYCLE = 30 * 1000L

    /**
     * Runs after each network change and starts a reconnect only when disconnected and in the
     * foreground. On WIFI it first rules out an SSID with either prefix whose suffix matches the
     * last two BSSID octets. Example: SSID "HG_a1b2" with a BSSID ending "A1:B2" gives tag "a1b2"
     * and mac "a1b2", so ssidIsLegal is true and no reconnect happens. Any state other than WIFI,
     * GPRS or ETHERNET (such as "NONE") does nothing.
     */
    private fun checkResult() {
        if (Business.networkState == "WIFI") {
            val wifiSsid = AppUtils.getWifiSsid(RalnolixApp.instance)
            var ssidIsLegal = false
            if (wifiSsid.startsWith("RalnoLix_") || wifiSsid.startsWith("HG_")) {
                val wifiMac = AppUtils.getWifiBssid(RalnolixApp.instance)
                val item = wifiSsid.split("_")
                val macItem = wifiMac.split(":")
                // Requires exactly one underscore in the SSID and a six-part BSSID; anything else
                // leaves ssidIsLegal false, which allows a reconnect.
                if (item.size == 2 && macItem.size == 6) {
                    val tag = item[1].lowercase(Locale.ENGLISH)
                    // Only the fifth and sixth octets are joined, lowercased, so the check is
                    // case-insensitive on both sides.
                    val mac = macItem[4].lowercase(Locale.ENGLISH) + macItem[5].lowercase(Locale.ENGLISH)
                    ssidIsLegal = tag == mac
                }
            }
            if (!ssidIsLegal && isDisconnect && !appBackground) {
                reconnect()
            }
        } else if (Business.networkState == "GPRS" || Business.networkState == "ETHERNET") {
            if (isDisconnect && !appBackground) {
                reconnect()
            }
        }
    }

    /**
     * Interrupting the old loop ends it, because the InterruptedException from its sleep breaks
     * out of run(). Because the new loop checks before its first sleep, a restart also triggers an
     * immediate subscribe when nextExpire has passed. A dead thread reference is simply replaced.
     */
    private fun resetThread() {
        if (refreshThread != null && refreshThread!!.isAlive) {
            refreshThread!!.interrupt()
            refreshThread = null
        }
        refreshThread = Thread(this)
        refreshThread!!.start()
    }

    /**
     * Reconciles propVerList with a new subscribe list while keeping known versions. Entries whose
     * mid is absent are dropped, and new mids are added with an empty version. Example: [A:"5",
     * B:"7"] with new list [B, C] becomes [B:"7", C:""]. An empty list clears everything. Callers
     * must hold the propVerList lock, as dealEvent does.
     */
    private fun setLastSubscribe(lastSubscribe: Array<SubscribeDevice>) {
        if (lastSubscribe != null && lastSubscribe.isNotEmpty()) {
            var i = 0
            // Index loop instead of for-each because removeAt shifts later elements down; i only
            // advances when the current entry is kept.
            while (i < propVerList.size) {
                var removeFlag = true
                for (j in lastSubscribe.indices) {
                    if (propVerList[i].mid == lastSubscribe[j].mid) {
                        removeFlag = false
                    }
                }
                if (removeFlag) {
                    propVerList.removeAt(i)
                } else {
                    ++i
                }
            }
            for (i in lastSubscribe.indices) {
                var addFlag = true
                for (j in propVerList.indices) {
                    if (propVerList[j].mid == lastSubscribe[i].mid) {
                        addFlag = false
                    }
                }
                if (addFlag) {
                    // An empty version cannot be parsed as a Long, so the first pushed status for
                    // this mid takes the full-refresh path in the push handlers.
                    propVerList.add(StatusBean(lastSubscribe[i].mid, ""))
                }
            }
        } else {
            propVerList.clear()
        }
        this.lastSubscribe = lastSubscribe
    }

    /**
     * Teardown runs on its own thread, so logout and onDestroy return before LinkKit has actually
     * been deinitialised.
     */
    private fun deinitIot() {
        Logger2.logError(TAG, "##############deinitIot#################")
        Thread(Runnable {
            LinkKit.getInstance().unRegisterOnPushListener(onPushListener)
            LinkKit.getInstance().deinit()
        }).start()
    }


    /**
     * Fetches this user's MQTT device credentials, retrying the request up to 3 more times. It
     * copies the four IoT fields onto the current user, persists the user and then starts
     * initAliIot. With no logged-in user the result is dropped; failures are only logged.
     */
    @SuppressLint("CheckResult")
    private fun getIotInfo() {
        ServiceGenerator.createRalnolixService(Business.mToken).getDeviceSecret().retry(3)
            .configuration().subscribe({ optional ->
            val iotInfo = optional.get()
            val user = Business.mUser
            if (user != null) {
                user.iotId = iotInfo.iotId
                user.productKey = iotInfo.productKey
                user.deviceName = iotInfo.deviceName
                user.deviceSecret = iotInfo.deviceSecret
                AppUtils.saveUser(user)
                Logger2.logError(TAG, optional.toString())
                initAliIot()
            }
        }, { throwable -> Logger2.logError(TAG, throwable.toString()) })
    }

    @SuppressLint("CheckResult")
    @Synchronized
    private fun subscribeStatus(mSub: Array<SubscribeDevice>, mUnSub: Array<SubscribeDevice>) {
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        // All home ids go in the request alongside the current home's id.
        val home = ArrayList<String>()
        val size = Business.homeList.size
        for (i in 0 until size) {
            home.add(Business.homeList[i].hid)
        }
        val hid = Business.mHome?.hid ?: return
        val sub = ArrayList<SubscribeDevice>()
        mSub.toCollection(sub)
        val unsub = ArrayList<SubscribeDevice>()
        mUnSub.toCollection(unsub)
        val deviceName = Business.mUser?.deviceName ?: return
        val notice = Business.mUser?.notice ?: return
        val productKey = Business.mUser?.productKey ?: return
        val info = SubUserInfo(deviceName, 1, notice, productKey, Business.pushId)
        val subReq = SubscribeRequest(hid, home, sub, unsub, info)

        // This string is only logged; the request body serialises the same object again.
        val json = Gson().toJson(subReq).toString()
        Logger2.logError(TAG, "json: $json")
        val body = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            Gson().toJson(subReq)
        )
        // On success, expire becomes nextExpire so run() waits until then, pending unsubscribes
        // are cleared, and UPDATE_HOME_FRAGMENT is always broadcast.
        client.subscribeStatus(body).configuration()
            .subscribe({ optional ->
                val it = optional.get()
                nextExpire = it.expire
                lastUnsubscribe = arrayOf()
                val version = EventMsg()
                version.mode = "multi"
                version.action = Action.UPDATE_HOME_FRAGMENT
                EventBus.getDefault().post(version)
                var isDiff = false
                // Decides whether the home screen must reload all statuses. No returned versions
                // means reload, and a count different from propVerList also means reload. With
                // equal counts, reload only if some matching mid has a different version. Example:
                // local [A:"3"] with response [A:"4"] sets isDiff and posts UPDATE_STATUS, while
                // response [A:"3"] posts nothing.
                if (it.statusVersions == null || it.statusVersions!!.isEmpty()) {
                    val msg = EventMsg()
                    msg.target = "HomeFragment"
                    msg.action = Action.UPDATE_STATUS
                    EventBus.getDefault().post(msg)
                } else synchronized(propVerList) {
                    if (it.statusVersions != null && it.statusVersions!!.size == propVerList.size) {
                        val statusVersions = it.statusVersions
                        if (statusVersions != null) {
                            for (i in 0 until statusVersions.size) {
                                Logger2.logError(TAG, "mid:" + statusVersions[i].mid)
                                for (j in 0 until propVerList.size) {
                                    if (statusVersions[i].mid == propVerList[j].mid) {
                                        if (statusVersions[i].statusVersion != propVerList[j].statusVersion) {
                                            isDiff = true
                                        }
                                    }
                                }
                            }
                        }
                        Logger2.logError(TAG, "isDiff: $isDiff")
                        if (isDiff) {
                            val msg = EventMsg()
                            msg.target = "HomeFragment"
                            msg.action = Action.UPDATE_STATUS
                            EventBus.getDefault().post(msg)
                        }
                    } else {
                        val msg = EventMsg()
                        msg.target = "HomeFragment"
                        msg.action = Action.UPDATE_STATUS
                        EventBus.getDefault().post(msg)
                    }
                }
            }, { throwable -> Logger2.logError(TAG, throwable.toString()) })
    }

    /**
     * Gate on Business.initIot.status under its lock: 0 becomes 1 and 3 becomes 4, and any other
     * status returns. This drops duplicate calls while an init is running or after it has
     * finished. The SDK work then runs on a new thread so callers on the main or EventBus thread
     * are not blocked.
     */
    internal fun initAliIot() {
        synchronized(Business.initIot) {
            if (Business.initIot.status == 3) {
                Business.initIot.status = 4
            } else if (Business.initIot.status == 0) {
                Business.initIot.status = 1
            } else {
                return
            }
        }
        Thread {
            runInitAliIot()
        }.start()

    }

    /**
     * Builds LinkKit device info and the MQTT client config from the stored credentials and starts
     * the SDK. It returns without changing status when no user is logged in.
     */
    private fun runInitAliIot() {
        val user = Business.mUser
            ?: return
        val deviceInfo = DeviceInfo()
        deviceInfo.productKey = user.productKey
        deviceInfo.deviceName = user.deviceName
        deviceInfo.deviceSecret = user.deviceSecret
        Logger2.logError(
            TAG,
            "######initAliIot#######  productKey:" + user.productKey + ", deviceName:" + user.deviceName
        )
        val iot = IoTMqttClientConfig(
            user.productKey,
            user.deviceName,
            user.deviceSecret
        )
        // Locale.CHINA.country is "CN"; every other login ISO code selects the other regional
        // broker host.
        if (Locale.CHINA.country != Business.loginIso) {
            iot.channelHost = user.productKey + ".iot-as-mqtt.us-west-1.aliyuncs.com:1883"
        } else {
            iot.channelHost = user.productKey + ".iot-as-mqtt.cn-shanghai.aliyuncs.com:1883"
        }
        val initParams = LinkKitInitParams()
        initParams.deviceInfo = deviceInfo
        initParams.propertyValues = emptyMap()
        initParams.mqttClientConfig = iot
        // Keep-alive is 30 s and SDK auto-reconnect is off, so reconnection after a drop is left
        // to ReconnectThread.
        MqttConfigure.setKeepAliveInterval(30)
        MqttConfigure.automaticReconnect = false
        if (linkKitConnectListener == null) {
            linkKitConnectListener = object : ILinkKitConnectListener {
                override fun onError(error: AError) {
                    Logger2.logError(TAG, "initAliIot code:" + error.code + ", msg:" + error.msg)
                    // Codes 0 and 1101020 are handled like success. 1101101 sets status 3 (which
                    // initAliIot turns into 4) and retries after 500 ms. Any other code resets
                    // status to 0 and clears mIotInit, and only 32109 is retried then. Both retry
                    // paths stop once mIotInitTimes reaches 3.
                    if (error.code != 0 && error.code != 1101020) {
                        if (error.code == 1101101) {
                            synchronized(Business.initIot) { Business.initIot.status = 3 }
                            if (mIotInitTimes < 3) {
                                ++mIotInitTimes
                                // This sleep blocks whichever SDK thread delivered the callback.
                                Thread.sleep(500)
                                initAliIot()
                            }
                        } else {
                            mIotInit = false
                            synchronized(Business.initIot) { Business.initIot.status = 0 }
                            if (error.code == 32109 && mIotInitTimes < 3) {
                                ++mIotInitTimes
                                initAliIot()
                            }
                        }
                    } else {
                        // Same steps as onInitDone: mark ready, broadcast IOT_PUSH_INIT and
                        // register the push listener.
                        mIotInit = true
                        mIotInitTimes = 0
                        synchronized(Business.initIot) { Business.initIot.status = 2 }
                        val message = EventMsg()
                        message.mode = "multi"
                        message.action = Action.IOT_PUSH_INIT
                        EventBus.getDefault().post(message)

                        initListener()
                    }
                }

                override fun onInitDone(o: Any?) {
                    Logger2.logError(TAG, "initAliIot  onInitDone")
                    mIotInit = true
                    mIotInitTimes = 0
                    synchronized(Business.initIot) { Business.initIot.status = 2 }
                    val message = EventMsg()
                    message.mode = "multi"
                    message.action = Action.IOT_PUSH_INIT
                    EventBus.getDefault().post(message)

                    initListener()
                }
            }
        }
        // Uses the application context so the SDK does not hold the service itself as its context.
        LinkKit.getInstance().init(this.applicationContext, initParams, linkKitConnectListener)
    }

    /**
     * Sticky subscription, so the last sticky EventMsg is delivered during register in onCreate.
     * "single" messages are handled only when targeted at "AliMqttService", and "multi" messages
     * are broadcasts.
     */
    @Subscribe(sticky = true)
    fun dealEvent(msg: EventMsg) {
        if (msg.mode == "single") {
            if (msg.target == "AliMqttService") {
                if (msg.action == Action.SUBSCRIBE_DEVICE_STATUS) {
                    Logger2.logError(TAG, "SUBSCRIBE_DEVICE_STATUS")

                    // data1 and data2 must be Array<SubscribeDevice>; these unchecked casts throw
                    // on any other type.
                    synchronized(propVerList) { setLastSubscribe(msg.data1 as Array<SubscribeDevice>) }

                    lastUnsubscribe = (msg.data2 as Array<SubscribeDevice>)

                    // Zero makes the next refresh pass send the new subscription without waiting
                    // for the old expiry.
                    nextExpire = 0
                    Logger2.logError(TAG, "SUBSCRIBE_DEVICE_STATUS initIot:" + Business.initIot)
                    // Once init is done (status 2), restarting the refresh loop sends the new list
                    // at once. At 0 or 3, init is started instead. At 1 or 4 nothing happens,
                    // because the CONNECTED callback will start the loop later.
                    synchronized(Business.initIot) {
                        if (Business.initIot.status == 2) {
                            resetThread()
                        } else if (Business.initIot.status == 0) {
                            initAliIot()
                        } else if (Business.initIot.status == 3) {
                            initAliIot()
                        }
                    }
                } else if (msg.action == Action.UPDATE_STATUS_VERSION) {
                    // Records a version reported elsewhere for one mid; a mid not in propVerList
                    // is ignored.
                    val mid = msg.data1 as String
                    val statusVersion = msg.data2 as String
                    synchronized(propVerList) {
                    for (i in propVerList.indices) {
                        if (propVerList[i].mid == mid) {
                            propVerList[i].statusVersion = statusVersion
                        }
                    }
                    }
                }
            }
        } else if (msg.mode == "multi") {
            // Only fetches credentials when one is missing; when they are already present, this
            // event starts nothing.
            if (msg.action == Action.BROADCAST_PUSH_INIT) {
                val mUser = Business.mUser
                if (mUser == null || mUser.productKey.isNullOrEmpty() ||
                    mUser.deviceName.isNullOrEmpty() ||
                    mUser.deviceSecret.isNullOrEmpty()
                ) {
                    getIotInfo()
                }
            } else if (msg.action == Action.HOME_INFO_REFRESH) {
                // With the list empty, push handlers match no mid and skip every status frame
                // until a SUBSCRIBE_DEVICE_STATUS event refills it, and the next subscribe
                // response differs in count and forces a full reload.
                synchronized(propVerList) { propVerList.clear() }
            } else if (msg.action == Action.APP_FOREGROUND) {
                // Returning to the foreground resumes reconnecting when disconnected and always
                // restarts the refresh loop. After a recorded drop (3), the state becomes 1 if
                // already reconnected or 2 if not. In that case the resubscribe is forced only
                // when init had succeeded.
                appBackground = false
                Logger2.logError(TAG, "mDisconnected: $mDisconnected,isDisconnect:$isDisconnect")
                if (isDisconnect) {
                    reconnect()
                }
                if (mDisconnected == 3) {
                    // Setting 2 here routes the next CONNECTED callback through its
                    // first-connection branch, which starts the loop only if none is running.
                    mDisconnected = if (!isDisconnect) {
                        1
                    } else {
                        2
                    }
                    if (mIotInit) {
                        nextExpire = 0
                    }
                }
                resetThread()
                Logger2.logError(TAG, "resetThread")
            } else if (msg.action == Action.APP_BACKGROUND) {
                // Stopping the loop here, plus the appBackground check inside run(), keeps the
                // service from polling the server in the background.
                appBackground = true
                if (refreshThread != null && refreshThread!!.isAlive) {
                    refreshThread!!.interrupt()
                    refreshThread = null
                }
            } else if (msg.action == Action.NETWORK_CONNECTED) {
                synchronized(propVerList) { propVerList.clear() }
            } else if (msg.action == Action.APP_LOGOUT) {
                Logger2.logError(TAG, "APP_LOGOUT")
                // Teardown is asynchronous, but status is reset to 0 immediately, so a following
                // initAliIot passes the gate.
                deinitIot()
                synchronized(Business.initIot) { Business.initIot.status = 0 }
            }
        }
    }

    /**
     * Called through the NetWorkMonitorManager registration made in onCreate. The state's enum
     * name is stored as a string that checkResult and run() compare with "WIFI", "GPRS",
     * "ETHERNET" and "NONE".
     */
    @NetWorkMonitor
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        Logger2.logError("onNetWorkStateChange", netWorkState.name)
        Business.networkState = netWorkState.name
        Logger2.logError(TAG, "onNetWorkStateChange")

        checkResult()
    }

    /**
     * EventBus registration comes first, so sticky events can trigger initAliIot before the
     * credential check below; the status gate makes the second call return. Without a logged-in
     * user nothing starts until a BROADCAST_PUSH_INIT event.
     */
    override fun onCreate() {
        super.onCreate()
        Logger2.logError(
            TAG, ("#############################onCreate#############################")
        )

        EventBus.getDefault().register(this)

        NetWorkMonitorManager.getInstance().register(this)

        val mUser = Business.mUser
        if (mUser != null) {
            // All three credentials must be non-empty to start init directly; otherwise they are
            // fetched first and init follows from getIotInfo.
            if (mUser.productKey.length > 0 &&
                mUser.deviceName.length > 0 &&
                mUser.deviceSecret.length > 0
            ) {
                initAliIot()
            } else {
                getIotInfo()
            }
        }
    }

    /**
     * 这里会在 Service 被创建后回调
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // repeats the init.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Each bind gets a new binder that exposes no methods, so binding only keeps the service
        // alive.
        return MqttBinder()
    }

    /**
     * Unregistering first stops events and network callbacks from restarting threads during
     * teardown. Status is reset to 0 so a new instance of the service can initialise again.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        NetWorkMonitorManager.getInstance().unregister(this)

        deinitIot()

        if (refreshThread != null && refreshThread!!.isAlive) {
            refreshThread!!.interrupt()
            refreshThread = null
        }
        stopReconnect()
        synchronized(Business.initIot) { Business.initIot.status = 0 }
        Logger2.logError(TAG, ("onDestroy"))
        super.onDestroy()
    }

    /**
     * 关闭重连线程
     */
    private fun stopReconnect() {
        synchronized(mLock) {
            Logger2.logError(TAG, "stopReconnect")
            if (reconnectThread != null) {
                reconnectThread!!.interrupt()
                reconnectThread = null
            }
        }
    }

    /**
     * 开启重连线程
     */
    private fun reconnect() {
        // Any existing loop is stopped first, so the null check below always passes, and a new
        // loop starts only while logged in.
        stopReconnect()
        synchronized(mLock) {
            Logger2.logError(TAG, "reconnect")
            if ((reconnectThread == null || !reconnectThread!!.isAlive) && Business.isLogin) {
                Logger2.logError(TAG, "reconnect1")
                reconnectThread = ReconnectThread()
                reconnectThread!!.start()
            }
        }
    }

    /**
     * MQTT重连线程
     */
    inner class ReconnectThread : Thread() {
        /**
         * Own flag because the loop condition cannot rely on the thread's interrupt status: sleep
         * clears that status when it throws, and an interrupt arriving outside sleep would not end
         * the loop otherwise.
         */
        private var mInterrupt: Boolean = false
        override fun interrupt() {
            super.interrupt()
            mInterrupt = true;
        }

        /**
         * Loops while disconnected, not interrupted and logged in. The first pass retries at once
         * when reconnectTimes is 0 and the SDK reports neither CONNECTED nor CONNECTING; every
         * later pass first waits 3 s. Only CONNECTFAIL or DISCONNECTED triggers a reconnect, while
         * CONNECTING just waits. Example: state DISCONNECTED with 0 attempts reconnects
         * immediately and sets reconnectTimes to 1, so the next pass sleeps first. The loop ends
         * when the CONNECTED callback clears isDisconnect and calls stopReconnect.
         */
        override fun run() {
            super.run()
            while (isDisconnect && !mInterrupt && Business.isLogin) {
                try {
                    if (reconnectTimes != 0 ||
                        PersistentNet.getInstance().connectState === PersistentConnectState.CONNECTED || PersistentNet.getInstance().connectState === PersistentConnectState.CONNECTING
                    ) {
                        sleep(3000)
                    }
                    if (PersistentNet.getInstance().connectState === PersistentConnectState.CONNECTFAIL || PersistentNet.getInstance().connectState === PersistentConnectState.DISCONNECTED) {
                        Logger2.logError(TAG, "reconnect")
                        reconnectTimes++
                        PersistentNet.getInstance().reconnect()
                    } else if (PersistentNet.getInstance().connectState === PersistentConnectState.CONNECTED) {
                        Logger2.logError(TAG, "reconnect: connectState == CONNECTED")
                    }
                } catch (e: InterruptedException) {
                    // Interruption during sleep sets the flag so the loop condition ends the
                    // thread.
                    mInterrupt = true;
                    e.printStackTrace()
                } catch (e: MqttException) {
                    Logger2.logError(TAG, "reconnect MqttException  e:$e")
                    e.printStackTrace()
                    // For this one reason code the push listener is registered again; other MQTT
                    // errors are logged and the loop keeps trying.
                    if (e.reasonCode.toShort() == 32100.toShort()) {
                        initListener()
                    }
                }
            }
        }
    }

    /**
     * Replaces the push listener: the old one is unregistered before the new one is registered.
     * Called after every successful init and from the reconnect loop.
     */
    internal fun initListener() {
        LinkKit.getInstance().unRegisterOnPushListener(onPushListener)
        onPushListener = object : IConnectNotifyListener {
            override fun onNotify(param1: String?, param2: String?, param3: AMessage?) {
                // The payload is UTF-8 JSON parsed into AliMqttMsg, and params.param carries the
                // "#P…#" frame handled by dealMQTTMsg; frames arriving after logout are dropped.
                val msg = Gson().fromJson<AliMqttMsg>(
                    String(param3?.data as ByteArray, Charsets.UTF_8),
                    object : TypeToken<AliMqttMsg>() {}.type
                )
                Logger2.logError(TAG, "onNotify: param = ${msg.params.param}")
                if (Business.isLogin) {
                    dealMQTTMsg(msg.params.param)
                }
            }

            // Accepts every incoming message.
            override fun shouldHandle(p0: String?, p1: String?): Boolean {
                return true
            }

            // On DISCONNECTED or CONNECTFAIL, marks state 3 and starts reconnecting unless in the
            // background. On CONNECTED, it clears the flags and stops the reconnect loop. On the
            // very first connection (state 2), it starts the refresh loop only if none is alive.
            // After an earlier drop, it zeroes nextExpire and restarts the loop so the
            // subscription is renewed at once.
            override fun onConnectStateChange(p0: String?, p1: ConnectState) {
                Logger2.logError(TAG, "onConnectStateChange:p0 = $p0, p1 =  ${p1.name}")
                if (p1 == ConnectState.DISCONNECTED || p1 == ConnectState.CONNECTFAIL) {
                    mDisconnected = 3
                    isDisconnect = true
                    if (!appBackground) {
                        reconnect()
                    }
                }
                if (p1 == ConnectState.CONNECTED) {
                    isDisconnect = false
                    reconnectTimes = 0
                    stopReconnect()
                    if (mDisconnected == 2) {
                        if (refreshThread != null) {
                            if (refreshThread == null || !refreshThread!!.isAlive) {
                                resetThread()
                            }
                        } else {
                            resetThread()
                        }
                    } else {
                        nextExpire = 0
                        resetThread()
                    }
                    mDisconnected = 1
                }
            }
        }
        LinkKit.getInstance().registerOnPushListener(onPushListener)
    }

    /**
     * Refresh loop, active while logged in. With a current home and a network other than "NONE",
     * it exits if backgrounded; otherwise it subscribes once the adjusted clock reaches nextExpire
     * and the user has a productKey and deviceName. It then sleeps CHECK_CYCLE, and an interrupt
     * ends the loop. apiTimeDiff is in seconds: with now = 1,000,000 ms and apiTimeDiff = -5, the
     * adjusted time is 995,000 ms, and nextExpire = 0 always passes.
     */
    override fun run() {
        while (Business.isLogin) {
            try {
                if (Business.mHome != null && Business.networkState != "NONE") {
                    if (appBackground) {
                        break
                    }
                    val mUser = Business.mUser
                    if (mUser != null) {
                        val currentTime = System.currentTimeMillis()
                        Logger2.logError(
                            TAG,
                            "time: " + (Math.abs(currentTime + Business.apiTimeDiff * 1000) >= nextExpire) + "," +
                                    "productKey:" + (mUser.productKey.length > 0) + "," +
                                    "devicename:" + (mUser.deviceName.length > 0) + "," +
                                    "appBackground:" + appBackground
                        )
                        if (Math.abs(currentTime + Business.apiTimeDiff * 1000) >= nextExpire &&
                            mUser.productKey.length > 0 &&
                            mUser.deviceName.length > 0 &&
                            !appBackground
                        ) {
                            Logger2.logError(TAG, "subscribeStatus")
                            subscribeStatus(lastSubscribe, lastUnsubscribe)
                        }
                    }
                }
                // Runs even when no home or network is present, so the loop keeps waiting until
                // the conditions hold.
                Thread.sleep(CHECK_CYCLE)

            } catch (e: InterruptedException) {
                Logger2.logError(TAG, "InterruptedException")
                break
            }
        }
    }

    /**
     * Parses one push frame and posts events. The frame must be longer than DATA_LEN, so at least
     * 28 characters: 26 header characters, at least one content character and the closing "#".
     * Example: "#P123456789012" + "0000000042" + "81" + "a|b#" gives mid "123456789012", uid 42,
     * type 0x81 = 129 and content "a|b". Frames that fail a check are dropped without a log.
     */
    private fun dealMQTTMsg(paramsStr: String) {
        //首先判断
        //是否以#P开头，是否以#结尾，
        //#P之后依次为主设备ID(12位)、用户ID(10位)、消息类型(2位十六进制)，其后到结尾#之前为消息内容
        //判断长度是否满足最短
        //24 + 2 + 1

        if(paramsStr.length > DATA_LEN){
            if(paramsStr.startsWith("#P") && paramsStr.endsWith("#")){

                val mid = paramsStr.substring(2,14)
                try {
                    // Only validates that the 12-character mid is numeric; the parsed value is
                    // discarded.
                    mid.toLong()
                } catch (e: NumberFormatException) {
                    return
                }
                val uid =  paramsStr.substring(14,24).toLongOrNull() ?: return
                // Frames for another user are dropped. The comparison is numeric, so "0000000042"
                // matches a UID of "42".
                if(uid == Business.UID.toLongOrNull()){
                    val typeText = paramsStr.substring(24,26)
                    val type: Int
                    try {
                        // Two hex digits: "08" gives 8, "80" gives 128, and "84" gives 132; a
                        // non-hex pair drops the frame.
                        type = typeText.toInt(16)
                    } catch (e: NumberFormatException) {
                        return
                    }
                    val msgBean = paramsStr.substring(26, paramsStr.length - 1)

                    when(type){
                        //通用消息
                        0 -> {
                            Logger2.logError("MPS:AgooMessageReceiver", "普通通知")
                            msgBean.equals(Business.UID)
                        }
                        //长连接推送
                        1 -> {
                            // Content "uid|appId": FORCED_OFFLINE is posted only when the first
                            // field equals this user's UID. A non-numeric appId is logged and 0 is
                            // sent; fewer than two fields are ignored.
                            val msgBeans = msgBean.split("|")
                            var appId = 0
                            if(msgBeans.size < 2){
                            }else{
                                if(msgBeans[0].equals(Business.UID)){
                                    try {
                                        appId = msgBeans[1].toInt()
                                    }catch (e:NumberFormatException){
                                        Logger2.logError(TAG, e.toString())
                                    }
                                    val msg = EventMsg()
                                    msg.mode = "multi"
                                    msg.action = Action.FORCED_OFFLINE
                                    msg.data1 = appId
                                    EventBus.getDefault().post(msg)
                                }
                            }
                        }
                        //被邀请添加为家庭成员消息
                        2 -> {
                            val msgBeans = msgBean.split("|")
                            if(msgBeans.size < 3){
                            }else{
                                // Needs at least 3 fields, and the first must be an integer;
                                // otherwise the exception is logged and neither the event nor the
                                // notification is produced. The third field fills the invitation
                                // text.
                                try {
                                    msgBeans[0].toInt()
                                    val msg = EventMsg()
                                    msg.target = "HomeFragment"
                                    msg.action = Action.SYNC_INVITE_NOTICE
                                    EventBus.getDefault().post(msg)
                                    val homeInvitationTitle = LocaleText.getText(StringKey.HOME_INVITATION)
                                    val homeInvitationContent = String.format(LocaleText.getText(StringKey.HOME_INVITATION_CONTENT),msgBeans[2])
                                    AppUtils.showInvitationNotification(applicationContext,homeInvitationTitle,homeInvitationContent)
                                }catch (e:java.lang.Exception){
                                    Logger2.logError("MPS:AgooMessageReceiver", e.toString())
                                }
                            }
                        }
                        //主设备触发事件
                        3 -> {
                            msgBean.split("|").size
                        }
                        //修改家庭名称
                        4 -> {
                            try {
                                // Content "hid|homeName|version": the version must parse as a
                                // Long, otherwise nothing is posted.
                                val msgBeans = msgBean.split("|")
                                if(msgBeans.size < 3){

                                }else{
                                    val hid = msgBeans[0]
                                    val homeName = msgBeans[1]
                                    val version = msgBeans[2].toLong()
                                    val msg = EventMsg()
                                    msg.mode = "multi"
                                    msg.action = Action.HOME_CHANGE_PUSH
                                    msg.data1 = hid
                                    msg.data2 = homeName
                                    msg.data3 = version
                                    EventBus.getDefault().post(msg)
                                }
                            }catch (e:java.lang.Exception){
                                Logger2.logError(TAG, e.toString())
                            }
                        }
                        //删除家庭
                        5 -> {
                            try {

                                // Content "hid|version": the version is passed on unparsed as a
                                // String.
                                val msgBeans = msgBean.split("|")
                                if(msgBeans.size < 2){

                                }else{
                                    val hid = msgBeans[0]
                                    val version = msgBeans[1]
                                    val msg = EventMsg()
                                    msg.mode = "multi"
                                    msg.action = Action.HOME_DELETE_PUSH
                                    msg.data1 = hid
                                    msg.data2 = version
                                    EventBus.getDefault().post(msg)
                                }
                            }catch (e:java.lang.Exception){
                                Logger2.logError(TAG, e.toString())
                            }
                        }
                        //成员变化
                        6 -> {
                            // The whole content string is forwarded unchanged.
                            val msg = EventMsg()
                            msg.mode = "multi"
                            msg.action = Action.UPDATE_MEMBER
                            msg.data1 = msgBean
                            EventBus.getDefault().post(msg)
                        }
                        128 -> {

                            // New sub-device frame. Fields are 0 mid, 1 tid, 2 name, 3 model code,
                            // 4 IMEI and 5 subCount. After those, a "normal" model has deviceName,
                            // secret and version at 6–8, while other models have subCount entries
                            // followed by secret and version. Any NumberFormatException drops the
                            // frame.
                            val msgBeans = msgBean.split("|")
                            if(msgBeans.size < 9){
                                return
                            }else {
                                var isNormalDIY = false
                                try {
                                    // The model code must exist in GlobalModelCache with a pCode
                                    // and must be bindable by GlobalModelUtils; otherwise the
                                    // frame is dropped.
                                    val mnel = msgBeans[3].toInt()
                                    val matchingModels = GlobalModelCache.deviceModels.filter{
                                        it.modelCode == mnel
                                    }
                                    val pcode: Int = matchingModels.firstOrNull()?.pCode ?: -1
                                    if(pcode == -1) return
                                    val boundModel = GlobalModelUtils.findAndBindModelCode(mnel)
                                    if(boundModel == null) return
                                    isNormalDIY = Business.isNormalDpDevice(pcode,mnel)

                                    val subCount: Int = msgBeans[5].toInt()
                                    // For non-normal models, subCount must lie between 0 and size
                                    // minus 8. Example: subCount 2 needs 6 fixed fields, 2
                                    // entries, secret and version, which is 10 = 8 + 2.
                                    if(!isNormalDIY && (subCount < 0 || subCount > msgBeans.size - 8)) return
                                    val targetSize = if(isNormalDIY) 9 else (8 + subCount)
                                    if(msgBeans.size < targetSize) return

                                    val mid = msgBeans[0]
                                    val tid = msgBeans[1].toInt()
                                    val name = msgBeans[2]
                                    val mDiyMnel = mnel
                                    val mImei = msgBeans[4]
                                    val mDiyDeviceName0 : String
                                    val mDiyDeviceSecret0: String
                                    val mVersion : Long
                                    if(isNormalDIY){
                                        mDiyDeviceName0 = msgBeans[6]
                                        mDiyDeviceSecret0 = msgBeans[7]
                                        mVersion = msgBeans[8].toLong()
                                    }else{
                                        // Rejoins the subCount entries with "|", so they travel
                                        // together in the deviceName slot; with subCount 0 this
                                        // slot is empty.
                                        var subDevices = ""
                                        for (i in 0 until subCount){
                                            subDevices += msgBeans[6 + i]
                                            if(i != subCount - 1){
                                                subDevices += "|"
                                            }
                                        }
                                        mDiyDeviceName0 = subDevices
                                        mDiyDeviceSecret0 = msgBeans[6 + subCount]
                                        mVersion = msgBeans[6 + subCount + 1].toLong()
                                    }

                                    // portNumber takes subCount for both layouts.
                                    val subDevice = SubDevice("",mid,tid,name,pcode,mDiyMnel,null,mImei,null,mDiyDeviceSecret0,null,mDiyDeviceName0,null,null,null,ArrayList(),null,null,ArrayList(),null, 1)
                                    subDevice.portNumber = subCount
                                    // The device is merged locally only when its version is
                                    // exactly homeVersion + 1. Example: homeVersion 10 with
                                    // version 11 appends the device and sets homeVersion to 11,
                                    // while version 12, or an unknown main device, posts
                                    // UPDATE_HOME for a full reload. With no current home, neither
                                    // happens.
                                    Business.mHome?.let {
                                        val homeVersion = it.homeVersion
                                        if (homeVersion != null && mVersion == homeVersion + 1) {
                                            var mainDevice: MainDevice? = Business.getMainDevice(subDevice.mid ?: "")

                                            if (mainDevice != null) {
                                                if (mainDevice.subDevices == null || mainDevice.subDevices!!.isEmpty()) {
                                                    mainDevice.subDevices = arrayListOf(subDevice)
                                                    Business.updateMainDevice(mainDevice)
                                                    AppUtils.saveMainDevice(mainDevice)
                                                } else {

                                                    mainDevice.subDevices?.add(subDevice)
                                                    Business.updateMainDevice(mainDevice)
                                                    AppUtils.saveMainDevice(mainDevice)
                                                }
                                                it.homeVersion = mVersion
                                            } else {
                                                val msg = EventMsg()
                                                msg.target = "HomeFragment"
                                                msg.action = Action.UPDATE_HOME
                                                EventBus.getDefault().post(msg)
                                            }
                                        } else {
                                            val msg = EventMsg()
                                            msg.target = "HomeFragment"
                                            msg.action = Action.UPDATE_HOME
                                            EventBus.getDefault().post(msg)
                                        }
                                    }

                                    // UPDATE_ADD_DEVICE is posted whether the local merge happened
                                    // or a reload was requested.
                                    val msg = EventMsg()
                                    msg.action = Action.UPDATE_ADD_DEVICE
                                    msg.data1 = subDevice
                                    EventBus.getDefault().post(msg)

                                } catch (e:NumberFormatException){
                                    e.printStackTrace()
                                }

                            }
                        }
                        129 -> {
                            // Content "mid|{json}|time|propVer". The JSON runs from the "{" after
                            // the first "|" through the first "}|" and is swapped for a
                            // placeholder so "|" inside it cannot break the split. Example:
                            // "7|{\"a\":1}|5000|6" gives the JSON {"a":1} and the fields [7,
                            // placeholder, 5000, 6].
                            val start = msgBean.indexOf("|{")
                            val status = msgBean.substring(start + 1,msgBean.indexOf("}|") + 1)
                            val msgBeans = msgBean.replace(status, "ralnolix").split("|", ignoreCase = true)
                            if(msgBeans.size < 4 ||
                                    msgBeans[0].isEmpty() ||
                                    status.isEmpty() ||
                                    msgBeans[2].isEmpty() ||
                                    msgBeans[3].isEmpty()){
                            }else {
                                val statusBean: RecDeviceStatus = try {
                                    Gson().fromJson<RecDeviceStatus>(status, object : TypeToken<RecDeviceStatus>() {}.type)
                                } catch (error:Exception) {
                                    return
                                }
                                statusBean.MID = msgBeans[0]
                                try {
                                    // Seconds between sender time and local time, rounded half up:
                                    // a time 2,600 ms ahead of now gives 2.6, stored as 3.
                                    val time = msgBeans[2].toLong()
                                    statusBean.timeDiff = (
                                        BigDecimal((time - System.currentTimeMillis()) / 1000.0)
                                            .setScale(0, BigDecimal.ROUND_HALF_UP).toLong())
                                } catch (e: NumberFormatException) {
                                    return
                                }

                                statusBean.propVer = msgBeans[3]

                                // Applies only to mids in propVerList; other mids are not applied
                                // at all. The new version is always stored and
                                // UPDATE_STATUS_CHANGE is posted. When the local version is not
                                // exactly one below the pushed one (a gap, empty or non-numeric),
                                // UPDATE_STATUS also asks for a full reload. Example: local "5"
                                // with push "6" stays incremental, while push "8" forces a reload.
                                synchronized(propVerList) {
                                val size = propVerList.size
                                var i = 0
                                while (i < size) {
                                    if (propVerList[i].mid == statusBean.MID) {
                                        val propVer = propVerList[i].statusVersion
                                        val statusVer = statusBean.propVer
                                        Logger2.logError(TAG, "propVer: $propVer, statusVer: $statusVer")
                                        var ver = 1
                                        try {
                                            if (propVer.toLong() + 1 == statusVer.toLong()) {
                                                ver = 0
                                            }
                                        } catch ( e: NumberFormatException) {
                                            ver = 1
                                        }
                                        propVerList[i].statusVersion = statusBean.propVer
                                        Business.updateStatusList(statusBean)
                                        val mEvent = EventMsg()
                                        mEvent.mode = "multi"
                                        mEvent.action = Action.UPDATE_STATUS_CHANGE
                                        EventBus.getDefault().post(mEvent)
                                        if (ver != 0) {
                                            val msg = EventMsg()
                                            msg.target = "HomeFragment"
                                            msg.action = Action.UPDATE_STATUS
                                            EventBus.getDefault().post(msg)
                                        }
                                    }
                                    i++
                                }
                                }
                            }
                        }
                        130 -> {
                            val msgBeans = msgBean.split("|")
                            if(msgBeans.size < 4 ||
                                    msgBeans[0].isEmpty() ||
                                    msgBeans[1].isEmpty() ||
                                    msgBeans[2].isEmpty() ||
                                    msgBeans[3].isEmpty()){
                            }else {
                                // Content "mid|tid|statusData|statusVer": statusData must be a
                                // Long.
                                val mid = msgBeans[0]
                                val tid = msgBeans[1]
                                val statusData = msgBeans[2].toLong()
                                val statusVer = msgBeans[3]
                                // Same version-gap rule as the previous type, and a full reload is
                                // also requested when updateMainDeviceStatus reports it could not
                                // apply the value.
                                synchronized(propVerList) {
                                val size = propVerList.size
                                for (i in 0 until size) {
                                    if (propVerList[i].mid == mid) {
                                        val propVer = propVerList[i].statusVersion
                                        Logger2.logError(TAG, "propVer: " + propVer + ", statusVer: " + statusVer)
                                        var ver = 1
                                        try {
                                            if (propVer.toLong() + 1 == statusVer.toLong()) {
                                                ver = 0
                                            }
                                        } catch ( e: NumberFormatException) {
                                            ver = 1
                                        }
                                        propVerList[i].statusVersion = statusVer
                                        if (!Business.updateMainDeviceStatus(mid, tid, statusData)) {
                                            ver = 1
                                        }
                                        val msg = EventMsg()
                                        msg.mode = "multi"
                                        msg.action = Action.UPDATE_STATUS_CHANGE
                                        EventBus.getDefault().post(msg)
                                        if (ver != 0) {
                                            val eventMsg = EventMsg()
                                            eventMsg.target = "HomeFragment"
                                            eventMsg.action = Action.UPDATE_STATUS
                                            EventBus.getDefault().post(eventMsg)
                                        }
                                    }
                                }
                                }
                            }
                        }
                        131 -> {
                            val msgBeans = msgBean.split("|")
                            if(msgBeans.size < 3 ||
                                msgBeans[0].isEmpty()||
                                msgBeans[1].isEmpty()||
                                msgBeans[2].isEmpty()){
                            }else{
                                try {
                                    // Content "subDeviceId|mid|status" with an optional fourth
                                    // integer; mid and the fourth field must be integers,
                                    // otherwise the frame is logged and dropped.
                                    val mSubDeviceId = msgBeans[0]
                                    val mid = msgBeans[1].toInt()
                                    val status = msgBeans[2]

                                    val msg = EventMsg()
                                    msg.action = Action.DISPLACEMENT_SUB_DEVICE
                                    msg.data1 = mSubDeviceId
                                    msg.data2 = mid
                                    msg.data3 = status

                                    if (msgBeans.size >= 4) {
                                        msg.data4 = msgBeans[3].toInt()
                                    }
                                    EventBus.getDefault().post(msg)
                                }catch (e: NumberFormatException){
                                    Logger2.logError(TAG, e.toString())
                                }
                            }
                        }
                        //有线连接提示
                        132 -> {
                            var msgBeans = msgBean.split("|")
                            if(msgBeans.size < 3){
                            }else{
                                // Content "label|mid|text". Label 0 also asks the home screen to
                                // reload; for label 1 the text is parsed as an Int result, and any
                                // other label stores a null result. The result replaces any
                                // previous entry for that mid before the broadcast.
                                val label = msgBeans[0].toInt()
                                val mid = msgBeans[1]
                                val msgTemp = msgBeans[2]
                                if(label == 0){
                                    val msg = EventMsg()
                                    msg.action = Action.UPDATE_HOME
                                    msg.target = "HomeFragment"
                                    EventBus.getDefault().post(msg)
                                }
                                val result = if(label == 1) AddWiredDeviceResult(label,msgTemp.toInt()) else AddWiredDeviceResult(label,null)
                                Business.addWiredDeviceMap[mid] = result
                                val addMsg = EventMsg()
                                addMsg.mode = "multi"
                                addMsg.action = Action.UPDATE_ADD_SCAN_DEVICE
                                addMsg.data1 = label
                                addMsg.data2 = mid
                                addMsg.data3 = msgTemp
                                EventBus.getDefault().post(addMsg)
                            }
                        }
                        8 -> {
                            val msgBeans = msgBean.split("|")
                            Logger2.logInfo(TAG, "意见反馈新消息提醒==" + msgBean)
                            if(msgBeans.size < 2){

                            }else{
                                try {
                                    // Both counters must parse as Longs, otherwise nothing is
                                    // posted.
                                    val feedbackTotal = msgBeans[0].toLong()
                                    val childTotal = msgBeans[1].toLong()
                                    val msg = EventMsg()
                                    msg.mode = "multi"
                                    msg.action = Action.SYNC_UNREAD_FEEDBACK
                                    msg.data1 = feedbackTotal
                                    msg.data2 = childTotal
                                    EventBus.getDefault().post(msg)
                                }catch (e:Exception){
                                    Logger2.logError(TAG, e.toString())
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }



    /**
     * Returned from onBind; it declares no members, so clients cannot call into the service
     * through it.
     */
    class MqttBinder : Binder()

    companion object {
        /**
         * Frames must be longer than this many characters before any parsing.
         */
        const val DATA_LEN: Int = 27
    }
}
