package com.lorrotor.ralnolix.api

import android.content.Context
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import app.device2.ProductModels
import app.device4.DeviceSummary
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.PreferenceDelegate
import app.util2.StringKey
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.request.DeleteRelation
import com.lorrotor.ralnolix.api.http.request.DeleteSubDeviceInfo
import com.lorrotor.ralnolix.api.http.request.DeleteSubRequest
import com.lorrotor.ralnolix.api.http.response.SmartIrrPlanTypeResponse
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.AddWiredDeviceResult
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.DeviceStatus
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.bean.IotInitStatus
import com.lorrotor.ralnolix.bean.LanguageBean
import com.lorrotor.ralnolix.bean.LoginInfo
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.RecDeviceStatus
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.UnreadFeedbackBean
import com.lorrotor.ralnolix.bean.UrlData
import com.lorrotor.ralnolix.bean.User
import com.lorrotor.ralnolix.constant.ProductModel
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.api.http.request.SubscribeDevice
import org.greenrobot.eventbus.EventBus
import com.lorrotor.ralnolix.ui.fragment.login.RegisterPasswordFragment
import com.lorrotor.ralnolix.utils.DirectConnUtils
import com.lorrotor.ralnolix.utils.network.NetStateUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.net.URI
import java.net.URLEncoder
import java.security.MessageDigest
import app.support.AppUtils as StoreUtils

/**
 * App-wide state: the signed-in user and session, the current home with its devices and their
 * live statuses, and the server and web-page addresses. Values that outlive the process are kept
 * in the default preferences (PreferenceDelegate), so init must run after RalnolixApp has set them.
 */
object Business {
    private val TAG = Business::class.java.simpleName

    /**
     * The one setting behind every server address: the API, the web pages and the host the
     * devices are given. Runs and tests point it at the stand-in server.
     */
    const val BASE_URL_PROPERTY = "ralnolix.baseUrl"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    /** A user may repeat a device operation after this many milliseconds. */
    private const val OPERATE_INTERVAL = 5000L

    /** A signal-strength query may be repeated after this many seconds. */
    private const val RSSI_INTERVAL = 60L

    const val XKH_REGISTER_CODE = 0

    // ---- Server and web pages ----

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).let { if (it.endsWith("/")) it else "$it/" }

    val HOST_NAME: String get() = URI(baseUrl).host ?: ""

    val HOST_PORT: Int
        get() {
            val uri = URI(baseUrl)
            return if (uri.port != -1) uri.port else if (uri.scheme == "https") 443 else 80
        }

    val commonUrl: String get() = "${baseUrl}web/"
    val privacyUrl: String get() = "${commonUrl}privacy.html"
    val agreementUrl: String get() = "${commonUrl}agreement.html"
    val feedBackUrl: String get() = "${commonUrl}feedback.html"
    /** The page FeedbackCreateFragment shows (a new feedback). */
    val feedbackCreateUrl: String get() = "${commonUrl}feedback-create.html"
    val FEEDBACK_URL: String get() = "${commonUrl}faq.html"
    val productUrl: String get() = "${commonUrl}product.html"
    val quickGuide: String get() = "${commonUrl}quick-guide.html"

    fun getArticleWifiSet(): String = "${commonUrl}article/wifi-set.html"

    fun getSmartSpeakerGuide(articleId: String): String = "${commonUrl}article/${URLEncoder.encode(articleId, "UTF-8")}.html"

    /** url is the page's extra query text (localized labels), appended as it is. */
    fun getRecordUrl(type: String, mid: String, addr: Int, port: Int, echartType: String, url: String): String {
        val query = "mid=${URLEncoder.encode(mid, "UTF-8")}&addr=$addr&port=$port&echartType=${URLEncoder.encode(echartType, "UTF-8")}"
        return "${commonUrl}record/$type.html?$query" + if (url.isEmpty()) "" else "&$url"
    }

    /** The devices to chart go to the page as one JSON array in the data parameter. */
    fun getNewRecordUrl(list: ArrayList<UrlData>): String =
        "${commonUrl}record/index.html?data=${URLEncoder.encode(Gson().toJson(list), "UTF-8")}"

    /** A path on the server, or a full address as given. */
    fun getWebCacheDownloadUrl(filePath: String): String =
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) filePath else baseUrl + filePath.removePrefix("/")

    /** Hex SHA-256 of the request time and nonce, sent as the weather query's signature. */
    fun getWeatherSignature(timestamp: Long, nonce: String): String =
        MessageDigest.getInstance("SHA-256").digest("$timestamp$nonce".toByteArray()).joinToString("") { "%02x".format(it) }

    // ---- Session ----

    /** 0 production, 1 test, 2 development; with loginIso it selects the key space of stored data. */
    var platform: Int by PreferenceDelegate("platform", 0)
    var loginIso: String by PreferenceDelegate("login_iso", "US")

    /** Prefix of per-region stored data, e.g. "US", "test_CN". */
    val SHARE_TARGET: String
        get() = when (platform) {
            1 -> "test_"
            2 -> "dev_"
            else -> ""
        } + loginIso

    const val SHARE_AREA = "ralnolix"
    val areaUrlCode = "01"

    var UID: String by PreferenceDelegate("uid", "")
    var mToken: String by PreferenceDelegate("token", "")
    var mRefreshToken: String by PreferenceDelegate("refresh_token", "")

    /** Token expiry in server epoch seconds; 0 when unknown. */
    var mExpires: Long by PreferenceDelegate("expires", 0L)

    /** Server clock minus device clock, in seconds, from the last reply's ts. */
    var apiTimeDiff = 0L
    var localTimeErr = 0L

    var mUser: User? = null
    var login = false
    val isLogin: Boolean get() = login

    /** A user with neither phone nor email signed in as a guest. */
    val isGuest: Boolean get() = mUser?.isGuest() ?: false

    private var storedGuestId: String by PreferenceDelegate("guest_id", "")
    /** This install's guest id (sent at each guest sign-in, the guest's password); made once, a new one after it is cleared. */
    var guestId: String
        get() = storedGuestId.ifEmpty { java.util.UUID.randomUUID().toString().also { storedGuestId = it } }
        set(value) { storedGuestId = value }
    var pushId = ""
    var deviceId = ""
    var lastAccount: String by PreferenceDelegate("last_account", "")
    var lastAreaCode: String by PreferenceDelegate("last_area_code", "")
    var isoCode: String by PreferenceDelegate("iso_code", "")

    val displayAccount: String
        get() = mUser?.let { user -> listOf(user.email, user.phone, user.tmpEmail).firstOrNull { !it.isNullOrEmpty() } } ?: ""

    private var chosenCountry: Country? = null

    /** The country picked in the list; before that, the one of the stored isoCode. */
    var country: Country
        get() = chosenCountry ?: StoreUtils.findCountryByIsoCode(isoCode) ?: Country("United States", "1", "US", "USA", "")
        set(value) {
            chosenCountry = value
            isoCode = value.isoCode
        }

    private var languageJson: String by PreferenceDelegate("language_bean", "")

    /** An empty code means no language is chosen yet. */
    var languageBean: LanguageBean = LanguageBean("", "")
        set(value) {
            field = value
            languageJson = Gson().toJson(value)
        }
    val language: String get() = languageBean.code

    var deviceTest: Int by PreferenceDelegate("device_test", 0)
    var firstTimeOpen: Boolean by PreferenceDelegate("first_time_open", true)
    var lorrotorMigratePopUp = false
    var isShowLogOutDialog = false
    var isMaintenanceDialog = false
    var hasUpgrade = false
    var showTransferGuide = false
    var createOnlyHome = false
    var isApMode = false
    var networkState = "NONE"
    var noticeMsg: EventMsg? = null
    var lastClickTime = 0L
    var layoutWidth = 0
    var layoutHeight = 0
    var tempLatLng: LatLng? = null
    var tempLocationTime = 0L

    /** Log upload position: the file being appended and the bytes already sent. */
    var fileName = ""
    var nextPosition = 0L

    val initIot = IotInitStatus()
    val sensorDirectConnUtils = DirectConnUtils()
    val recordDirectConnUtils = DirectConnUtils()

    // ---- Homes and devices ----

    var mHome: Home? = null
    var mSettingHome: Home? = null
    var homeList: ArrayList<Home> = ArrayList()
    val inviteHomeList = ArrayList<InviteHomeBean>()
    var deviceList: ArrayList<MainDevice> = ArrayList()
    var mSettingsDevices: ArrayList<MainDevice> = ArrayList()
    val statusList = ArrayList<DeviceStatus>()
    val sceneList = ArrayList<SmartSceneQueryResponse>()
    val planTypeList = ArrayList<SmartIrrPlanTypeResponse>()
    val unReadFeedbackList = ArrayList<UnreadFeedbackBean>()
    val addWiredDeviceMap = HashMap<String, AddWiredDeviceResult>()
    val childSteps = ArrayList<AddDeviceStep>()
    private val lastOperateTimes = HashMap<String, Long>()

    fun init(context: Context) {
        deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        networkState = NetStateUtils.getAPNType(context).name
        if (languageJson.isNotEmpty()) {
            languageBean = Gson().fromJson(languageJson, LanguageBeanToken().type)
        }
    }

    /** Ends the session; the UID stays so that callers can clear the user's stored data. */
    fun exit(kill: Boolean) {
        mToken = ""
        mRefreshToken = ""
        mExpires = 0L
        login = false
        mUser = null
        mHome = null
        mSettingHome = null
        homeList = ArrayList()
        inviteHomeList.clear()
        deviceList = ArrayList()
        mSettingsDevices = ArrayList()
        synchronized(statusList) {
            statusList.forEach { it.interrupt() }
            statusList.clear()
        }
        sceneList.clear()
        unReadFeedbackList.clear()
        if (kill) {
            Process.killProcess(Process.myPid())
        }
    }

    /** Signs in with an account and password, as the login screen does. */
    fun login(account: String?, password: String, onSuccess: ((LoginInfo) -> Unit)?, onError: ((Throwable) -> Unit)?) {
        loginIso = if (country.domainAbbreviation == "CN") "CN" else "US"
        val json = JSONObject()
        json.put("areaCode", lastAreaCode)
        json.put("phoneOrEmail", account)
        json.put("password", AppUtils.encodePassword(password))
        json.put("pushId", pushId)
        json.put("deviceType", 1)
        json.put("deviceModel", Build.MODEL)
        json.put("language", language)
        json.put("isocode", country.domainAbbreviation)
        json.put("deviceId", deviceId)
        json.put("osVersion", Build.VERSION.SDK_INT)
        val agreementVer: String by Preference("${SHARE_AREA}_${SHARE_TARGET}agree_ver", "")
        if (agreementVer.isNotEmpty()) {
            json.put("agreementVer", agreementVer)
        }
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        ServiceGenerator.createRalnolixService().login(body).configuration().subscribe({
            val info = it.get()
            StoreUtils.saveUser(info.user)
            StoreUtils.setAuthTokens(info.tokenExpired, info.token, info.refreshToken)
            UID = info.user.uid
            mUser = info.user
            lastAccount = account ?: ""
            login = true
            var logUpload by Preference("$UID-log_upload", 0)
            logUpload = info.user.log ?: 0
            onSuccess?.invoke(info)
        }, {
            Logger2.logError(TAG, "login: ${it.message}")
            onError?.invoke(it)
        })
    }

    /**
     * Registers by phone when a phone number is given, else by email; the matching code is the
     * verification token. On success the open RegisterPasswordFragment is told.
     */
    fun register(
        activity: FragmentActivity, email: String, areaCode: String, phone: String, password: String,
        emailCode: String, phoneCode: String, type: Int
    ) {
        val byPhone = phone.isNotEmpty()
        val json = JSONObject()
        json.put("areaCode", areaCode.ifEmpty { lastAreaCode })
        if (byPhone) json.put("phone", phone) else json.put("email", email)
        json.put("password", AppUtils.md5(password))
        json.put("pushId", pushId)
        json.put("deviceType", 1)
        json.put("deviceModel", Build.MODEL)
        json.put("language", language)
        json.put("isocode", country.domainAbbreviation)
        json.put("deviceId", deviceId)
        json.put("type", type)
        json.put("code", if (byPhone) phoneCode else emailCode)
        val agreementVer: String by Preference("${SHARE_AREA}_${SHARE_TARGET}agree_ver", "")
        if (agreementVer.isNotEmpty()) {
            json.put("agreementVer", agreementVer)
        }
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val client = ServiceGenerator.createRalnolixService()
        (if (byPhone) client.phoneRegister(body) else client.emailRegister(body)).configuration().subscribe({
            activity.supportFragmentManager.fragments.filterIsInstance<RegisterPasswordFragment>()
                .forEach { it.notifyRegisterSuccess() }
        }, {
            AppUtils.showToast((it as? ApiException)?.displayMessage ?: LocaleText.getText(StringKey.UNKNOWN_ERROR))
        })
    }

    // ---- Homes ----

    private val currentHomeKey: String get() = "$SHARE_TARGET-current_home_$UID"

    fun getHome(hid: String): Home? = homeList.firstOrNull { it.hid == hid }

    /** The home with this id, else the first home; the list must not be empty. */
    fun getCurrentHome(hid: String): Home = getHome(hid) ?: homeList[0]

    /** Replaces the home with the same id, or adds it in id order. */
    fun updateHomeList(home: Home) {
        val index = homeList.indexOfFirst { it.hid == home.hid }
        if (index >= 0) {
            homeList[index] = home
        } else {
            homeList.add(home)
            homeList.sortWith(HomeIdComparator())
        }
    }

    /** A deleted current home hands the stored current-home id on to the first remaining home. */
    fun deleteHome(hid: String) {
        homeList.removeAll { it.hid == hid }
        inviteHomeList.removeAll { it.hid == hid }
        if (mHome?.hid == hid) mHome = null
        if (mSettingHome?.hid == hid) mSettingHome = null
        var currentHomeId: String by Preference(currentHomeKey, "")
        if (currentHomeId == hid) {
            currentHomeId = homeList.firstOrNull()?.hid ?: ""
        }
    }

    fun updateHomeByPush(hid: String, homeName: String, version: Long) {
        listOfNotNull(getHome(hid), mHome?.takeIf { it.hid == hid }).forEach {
            it.homeName = homeName
            it.homeVersion = version
        }
    }

    fun updateCurrentHomeParamVer(version: Long?) {
        val home = mHome ?: return
        home.homeVersion = version
        getHome(home.hid)?.homeVersion = version
    }

    // ---- Devices ----

    fun getMainDevice(mid: String): MainDevice? = deviceList.toList().firstOrNull { it.mid == mid }

    fun getMainDeviceBean(list: List<MainDevice>, mid: String): MainDevice? = list.firstOrNull { it.mid == mid }

    fun getMainDeviceByDid(did: String?): MainDevice? = deviceList.toList().firstOrNull { it.did == did }

    fun getMainDeviceByIotId(iotId: String): MainDevice? = deviceList.toList().firstOrNull { it.iotId == iotId }

    fun getEnabledMainDeviceList(): ArrayList<MainDevice> = ArrayList(deviceList.filter { it.enabled == 1 })

    fun getSubDevice(mid: String, addr: Int): SubDevice? = getMainDevice(mid)?.subDevices?.firstOrNull { it.addr == addr }

    fun getSubDeviceByDID(mid: String, did: String?): SubDevice? =
        if (did == null) null else getMainDevice(mid)?.subDevices?.firstOrNull { it.did == did }

    fun getBleSubDevice(did: String?): SubDevice? = if (did == null) null else
        deviceList.toList().asSequence().flatMap { (it.subDevices ?: ArrayList()).asSequence() }.firstOrNull { it.did == did }

    fun getSubDeviceDID(mid: String, addr: Int): String = getSubDevice(mid, addr)?.did ?: ""

    /** The address a known sub-device holds on its gateway; 0 for a did not yet added. */
    fun getSubDeviceIndexIntoDevice(did: String): Int = getBleSubDevice(did)?.addr ?: 0

    /** The sub-device entries of the gateway [mid], as the device lists show them. */
    fun getAllSubDeviceBeansByMid(mid: String): ArrayList<DeviceSummary> =
        ArrayList(getMainDevice(mid)?.let { main -> subDevicesOf(main).map { summaryOf(main, it, portPanels(main, it, 1)) } } ?: emptyList())

    /** Replaces the device with the same mid, or adds it. */
    fun updateMainDevice(device: MainDevice) {
        val index = deviceList.indexOfFirst { it.mid == device.mid }
        if (index >= 0) deviceList[index] = device else deviceList.add(device)
    }

    fun deleteMainDevice(mid: String) {
        deviceList.removeAll { it.mid == mid }
    }

    /** Sub-devices arrive inside their main device; each is given its main device's id. */
    fun setSubInfo() {
        for (main in deviceList) {
            main.subDevices?.forEach { if (it.mid.isNullOrEmpty()) it.mid = main.mid }
        }
        // Hands the status subscription to AliMqttService (its sticky SUBSCRIBE_DEVICE_STATUS handler):
        // the enabled main devices, and those subscribed before that are gone.
        val sub = getEnabledMainDeviceList().map { SubscribeDevice(it.deviceName, it.mid, it.productKey) }.toTypedArray()
        val unsub = subscribedDevices.filter { old -> sub.none { it.mid == old.mid } }.toTypedArray()
        subscribedDevices = sub
        val msg = EventMsg()
        msg.mode = "single"
        msg.target = "AliMqttService"
        msg.action = Action.SUBSCRIBE_DEVICE_STATUS
        msg.data1 = sub
        msg.data2 = unsub
        EventBus.getDefault().postSticky(msg)
    }

    private var subscribedDevices = arrayOf<SubscribeDevice>()

    fun isBleSensor(pcode: Int, modelCode: Int, includeSub: Boolean = false): Boolean =
        ProductModels.matchesModelOrCode(pcode, modelCode) || (includeSub && (modelCode == ProductModels.HCS048B.modelCode ||
            modelCode == ProductModel.HCS701B_326.modelCode || modelCode == ProductModel.HCS702B_327.modelCode))

    /** BLE sensors, the BLE main thermostats and the BLE sub-devices. */
    fun isBleDevice(pcode: Int, modelCode: Int): Boolean =
        isBleSensor(pcode, modelCode, true) ||
            modelCode in listOf(
                ProductModels.HTP149W.modelCode, ProductModels.HTV124LT.modelCode,
                ProductModels.HTV143WRFE.modelCode, ProductModels.HTV143WRFE_V7.modelCode,
                ProductModels.HTP159W.modelCode
            ) ||
            pcode in listOf(
                ProductModels.HTV124B.pCode, ProductModels.HTV210B.pCode,
                ProductModels.HIC406B.pCode, ProductModels.BZ501B.pCode
            )

    /** Devices whose parameters and status are DP records, i.e. whose model defines DPs. */
    fun isNormalDpDevice(pcode: Int, modelCode: Int): Boolean =
        GlobalModelUtils.findAndBindModelCode(modelCode)?.dpList?.isNotEmpty() == true

    /** A main device that is itself the device, with one built-in sub-device, not a gateway. */
    fun isNoSubGateWay(modelCode: Int?): Boolean =
        modelCode != null && GlobalModelUtils.findAndBindModelCode(modelCode)?.defaultSubDevice?.size == 1

    fun isTiDevice(modelCode: Int): Boolean = modelCode == ProductModels.HTV0537FRF.modelCode

    fun canOperateDevice(mid: String, sid: String?): Boolean =
        System.currentTimeMillis() - (lastOperateTimes["$mid#$sid"] ?: 0L) >= OPERATE_INTERVAL

    fun setLastOperateTime(mid: String, sid: String?) {
        lastOperateTimes["$mid#$sid"] = System.currentTimeMillis()
    }

    fun clearLastOperateTime(mid: String, sid: String?) {
        lastOperateTimes.remove("$mid#$sid")
    }

    /** lastTime is in server seconds, as callers store it. */
    fun canOperateRssi(lastTime: Long): Boolean = System.currentTimeMillis() / 1000 + apiTimeDiff - lastTime >= RSSI_INTERVAL

    /**
     * The request to delete a sub-device, with the controllers whose ports are bound to it (as
     * soil sensor) released; null when the sub-device is unknown.
     */
    fun getSubDeviceDeleteSubRequest(hid: String?, mid: String, iotId: String?, addr: Int, type: Int): DeleteSubDeviceInfo? {
        val main = getMainDevice(mid) ?: return null
        val sub = getSubDevice(mid, addr) ?: return null
        val updateList = ArrayList<DeleteRelation>()
        val changed = ArrayList<SubDevice>()
        for (controller in getControllerByLinked(main, addr)) {
            val copy = controller.copy()
            for (port in 1..(controller.portNumber ?: 1)) {
                val param = ControllerPortParam.getPortParam(controller.getPortParamByPort(port)) ?: continue
                if (param.soilDevice == addr) {
                    param.soilDevice = 0
                    copy.setPortParam(param.getParamByPort(), port)
                }
            }
            updateList.add(DeleteRelation(copy.param, copy.sid, copy.style ?: ""))
            changed.add(copy)
        }
        return DeleteSubDeviceInfo(DeleteSubRequest(mid, sub.sid, updateList), changed)
    }

    // ---- Linked devices ----

    private val controllerPCodes: List<Int>
        get() = listOf(
            ProductModels.HTV103FRF.pCode, ProductModels.HTV203FRF.pCode,
            ProductModels.HTV0540FRF.pCode, ProductModels.HTV0542FRF.pCode,
            ProductModels.HTP115FRF.pCode
        )

    private fun subDevicesOf(main: MainDevice): List<SubDevice> = main.subDevices?.toList() ?: emptyList()

    private fun soilDeviceOf(controller: SubDevice, port: Int): Int =
        ControllerPortParam.getPortParam(controller.getPortParamByPort(port))?.soilDevice ?: 0

    private fun boundSoilDevices(controller: SubDevice): List<Int> =
        (1..(controller.portNumber ?: 1)).map { soilDeviceOf(controller, it) }.filter { it != 0 }

    /** The controllers with a port bound to the sensor at addr. */
    fun getControllerByLinked(mainDevice: MainDevice, addr: Int): ArrayList<SubDevice> =
        ArrayList(subDevicesOf(mainDevice).filter { it.pcode in controllerPCodes && addr in boundSoilDevices(it) })

    fun getControllerBoundSoilSensor(mainDevice: MainDevice, type: Int): ArrayList<SubDevice> {
        val bound = subDevicesOf(mainDevice).filter { it.pcode in controllerPCodes }.flatMap { boundSoilDevices(it) }
        return ArrayList(subDevicesOf(mainDevice).filter { it.pcode == ProductModels.soilSensor.pCode && it.addr in bound })
    }

    /** Soil sensors free, or bound only to the controller at controllerAddr. */
    fun getUnbindByOtherSensors(mainDevice: MainDevice, controllerAddr: Int, type: Int): ArrayList<SubDevice> {
        val boundElsewhere = subDevicesOf(mainDevice)
            .filter { it.pcode in controllerPCodes && it.addr != controllerAddr }.flatMap { boundSoilDevices(it) }
        return ArrayList(subDevicesOf(mainDevice).filter { it.pcode == ProductModels.soilSensor.pCode && it.addr !in boundElsewhere })
    }

    fun getWeatherSensor(mainDevice: MainDevice, type: Int): ArrayList<SubDevice> =
        ArrayList(subDevicesOf(mainDevice).filter { it.pcode == ProductModels.weatherStation.pCode })

    fun getFlowMeter(mainDevice: MainDevice): ArrayList<SubDevice> =
        ArrayList(subDevicesOf(mainDevice).filter { it.pcode == ProductModels.flowMeter.pCode })

    /** One panel per port of each controller on the device. */
    fun getLinkedControllerPanel(device: MainDevice, type: Int): ArrayList<DevicePanel> =
        ArrayList(subDevicesOf(device).filter { it.pcode in controllerPCodes }.flatMap { portPanels(device, it, 1) })

    /** The sensors a display (HCC018FRF) can link: every sub-device but the controllers and the displays. */
    fun getLinkedSensorPanel(device: MainDevice, type: Int): ArrayList<DevicePanel> =
        ArrayList(subDevicesOf(device).filter { it.pcode !in controllerPCodes && it.pcode != ProductModels.HCC018FRF.pCode }
            .flatMap { portPanels(device, it, 0) })

    private fun moduleOf(mid: String, sub: SubDevice, port: Int): ModuleBean =
        ModuleBean(MID = mid, addr = sub.addr, pCode = sub.pcode, panel = getSubDevicePanel(deviceList, mid, sub.addr, port, 0))
            .also { it.port = port }

    /** Every sub-device but the weather stations, as a module a V7 station can show. */
    fun getWeatherModules(mid: String): ArrayList<ModuleBean> {
        val main = getMainDevice(mid) ?: return ArrayList()
        return ArrayList(subDevicesOf(main).filter { it.pcode != ProductModels.weatherStation.pCode }.map { moduleOf(mid, it, 1) })
    }

    /** The sensors a V2 weather station can link. */
    fun getV2WeatherModules(mid: String): ArrayList<ModuleBean> {
        val main = getMainDevice(mid) ?: return ArrayList()
        return ArrayList(subDevicesOf(main).filter { it.pcode !in controllerPCodes && it.pcode != ProductModels.weatherStation.pCode }
            .map { moduleOf(mid, it, 1) })
    }

    fun getV13WeatherModules(mid: String): ArrayList<ModuleBean> = getV2WeatherModules(mid)

    /** The controller ports a V2 weather station can link, one module per port. */
    fun getV2WeatherControllers(mid: String): ArrayList<ModuleBean> {
        val main = getMainDevice(mid) ?: return ArrayList()
        return ArrayList(subDevicesOf(main).filter { it.pcode in controllerPCodes }
            .flatMap { sub -> (1..(sub.portNumber ?: 1)).map { moduleOf(mid, sub, it) } })
    }

    // ---- Panels ----

    private fun mainPanel(main: MainDevice): DevicePanel = DevicePanel(
        main.mid, main.name, main.portDescribe ?: "", 0, 1, main.modelCode, main.model, main.pcode,
        main.softVer ?: "", getMainStatusParam(main.mid), getMainStatusTimestamp(main.mid)
    )

    private fun subPanel(main: MainDevice, sub: SubDevice, port: Int): DevicePanel = DevicePanel(
        main.mid + "_" + sub.addr, sub.name ?: "", sub.getDescByPort(port), sub.addr, port, sub.modelCode, sub.model,
        sub.pcode, sub.softVer ?: "", getSubDevicePortStatusParam(main.mid, sub.addr, port),
        getSubDeviceStatusTimestamp(main.mid, sub.addr)
    )

    /** Type 1 gives a panel for every port, any other type one panel for the device. */
    private fun portPanels(main: MainDevice, sub: SubDevice, type: Int): List<DevicePanel> =
        (1..(if (type == 1) (sub.portNumber ?: 1).coerceAtLeast(1) else 1)).map { subPanel(main, sub, it) }

    fun getMainDevicePanel(list: List<MainDevice>, mid: String, type: Int = 0): DevicePanel? =
        list.firstOrNull { it.mid == mid }?.let { mainPanel(it) }

    /** Null when the device is unknown or has no such port. */
    fun getSubDevicePanel(list: List<MainDevice>, mid: String, addr: Int, port: Int, type: Int): DevicePanel? {
        val main = list.firstOrNull { it.mid == mid } ?: return null
        val sub = main.subDevices?.firstOrNull { it.addr == addr } ?: return null
        if (port < 1 || port > (sub.portNumber ?: 1).coerceAtLeast(1)) return null
        return subPanel(main, sub, port)
    }

    fun getSubDevicePanelsByMID(mid: String): ArrayList<DevicePanel> {
        val main = getMainDevice(mid) ?: return ArrayList()
        return ArrayList(subDevicesOf(main).map { subPanel(main, it, 1) })
    }

    /**
     * The panels of all devices in list. A gateway adds its own panel when withMain is set; a
     * device that is its own gateway (isNoSubGateWay) shows only through its sub-device panels,
     * unless it is a console the home cards show as a main device (ProductModels.isSupportedModelCode).
     */
    fun getAllDevicePanels(list: List<MainDevice>, type: Int, withMain: Boolean, all: Boolean = false): ArrayList<DevicePanel> {
        val panels = ArrayList<DevicePanel>()
        for (main in list.toList()) {
            if (withMain && (!isNoSubGateWay(main.modelCode) || ProductModels.isSupportedModelCode(main.modelCode))) panels.add(mainPanel(main))
            subDevicesOf(main).forEach { panels.addAll(portPanels(main, it, type)) }
        }
        return panels
    }

    private fun roomIds(room: Room): List<String> = room.getDeviceIds().map { it.toString() }

    fun getRoomDevicePanels(list: List<MainDevice>, room: Room, type: Int): ArrayList<DevicePanel> {
        val ids = roomIds(room)
        return ArrayList(getAllDevicePanels(list, 1, true).filter { it.newId in ids })
    }

    fun getUnassignedDevicePanels(list: List<MainDevice>, rooms: List<Room>, type: Int): ArrayList<DevicePanel> {
        val ids = rooms.flatMap { roomIds(it) }
        return ArrayList(getAllDevicePanels(list, 1, true).filter { it.newId !in ids })
    }

    fun getPanelRoom(newId: String, rooms: List<Room>?): Room? = rooms?.firstOrNull { newId in roomIds(it) }

    fun getAllInfoPanels(): ArrayList<DevicePanel> = getAllDevicePanels(deviceList, 1, false)

    // ---- Device list entries ----

    private fun summaryOf(main: MainDevice, sub: SubDevice?, panels: List<DevicePanel>): DeviceSummary =
        if (sub == null) {
            DeviceSummary(main.mid, 0, main.did, main.pcode, main.model, main.modelCode, main.name, null, null, main.param, ArrayList(panels))
        } else {
            DeviceSummary(main.mid, sub.addr, sub.did, sub.pcode, sub.model, sub.modelCode, sub.name ?: "", null, null, sub.param, ArrayList(panels))
        }

    /** Orders list by the ids stored as a JSON array under key; unlisted entries follow. */
    private fun sortByStored(list: List<DeviceSummary>, key: String, token: TypeToken<ArrayList<String>>): ArrayList<DeviceSummary> {
        val stored: String by Preference(key, "")
        val order = if (stored.isEmpty()) null else Gson().fromJson<ArrayList<String>>(stored, token.type)
        if (order.isNullOrEmpty()) return ArrayList(list)
        return ArrayList(list.sortedBy { order.indexOf(it.fullId).let { i -> if (i < 0) Int.MAX_VALUE else i } })
    }

    private fun deviceBeans(): List<DeviceSummary> = deviceList.toList().flatMap { main ->
        if (isNoSubGateWay(main.modelCode)) {
            listOf(summaryOf(main, null, subDevicesOf(main).flatMap { portPanels(main, it, 1) }))
        } else {
            listOf(summaryOf(main, null, listOf(mainPanel(main)))) + subDevicesOf(main).map { summaryOf(main, it, portPanels(main, it, 1)) }
        }
    }

    fun getAllDeviceBeans(): ArrayList<DeviceSummary> =
        sortByStored(deviceBeans(), "${SHARE_TARGET}_sub_device_sort_${UID}_${mHome?.hid}", AllDeviceBeansDeviceSortsToken())

    fun getRoomDeviceBeans(room: Room): ArrayList<DeviceSummary> {
        // A port entry "mid#sid#port" places its whole device in the room.
        val ids = room.getDeviceIds().map { if (it.type == Room.IDBean.TYPE_SUB_PORT) "${it.MID}#${it.sid}" else it.toString() }
        return sortByStored(deviceBeans().filter { it.fullId in ids },
            "$SHARE_TARGET-room_device_sort_${UID}_${mHome?.hid}_${room.rid}", RoomDeviceBeansDeviceSortsToken())
    }

    // ---- Live status ----

    private fun fieldOf(addr: Int): String = if (addr == 0) "state" else if (addr < 10) "D0$addr" else "D$addr"

    fun getMainStatus(mid: String): DeviceStatus? = statusList.toList().firstOrNull { it.MID == mid }

    fun getMainStatusParam(mid: String): String = getMainStatus(mid)?.state ?: ""

    fun getMainStatusTimestamp(mid: String): Long = getMainStatus(mid)?.let { it.updateTime["state"] ?: it.timeStamp } ?: 0L

    fun getMainConnectedState(mid: String): String = getMainStatus(mid)?.connected ?: ""

    fun getSubDeviceStatusParam(mid: String, addr: Int): String =
        if (addr in 1..40) getMainStatus(mid)?.getParam(addr) ?: "" else ""

    /**
     * The status of one port. DP statuses hold every port and are returned whole; in the text form
     * "head;port1|port2|…" port N is given as "head;portN".
     */
    fun getSubDevicePortStatusParam(mid: String, addr: Int, port: Int): String {
        val param = getSubDeviceStatusParam(mid, addr)
        if (param.indexOf("#") == 2 || !param.contains("|")) return param
        val segments = param.split("|")
        if (port < 1 || port > segments.size) return ""
        if (port == 1 || !segments[0].contains(";")) return segments[port - 1]
        return segments[0].substringBefore(";") + ";" + segments[port - 1]
    }

    fun getSubDeviceStatusTimestamp(mid: String, addr: Int): Long =
        if (addr == 0) getMainStatusTimestamp(mid) else getMainStatus(mid)?.getParamTime(addr) ?: 0L

    fun getSubDeviceStatusTimeDiff(mid: String, addr: Int): Long = getMainStatus(mid)?.getParamTimeDiff(addr) ?: 0L

    /** Adds a device's status, replacing an earlier one for the same device. */
    fun addMainDeviceStatus(status: DeviceStatus) {
        synchronized(statusList) {
            deleteStatus(status.MID)
            statusList.add(status)
        }
    }

    fun deleteStatus(mid: String) {
        synchronized(statusList) {
            statusList.filter { it.MID == mid }.forEach {
                it.interrupt()
                statusList.remove(it)
            }
        }
    }

    /** Merges a pushed or reported status into the device's entry, creating the entry if needed. */
    fun updateStatusList(status: RecDeviceStatus) {
        val current = synchronized(statusList) {
            getMainStatus(status.MID) ?: DeviceStatus().also {
                it.MID = status.MID
                it.iotId = status.iotId
                statusList.add(it)
            }
        }
        current.updateValue(status)
    }

    fun updateDPMainDeviceStatus(mid: String, status: String, time: Long) {
        val current = getMainStatus(mid) ?: return
        synchronized(current.lock) {
            current.state = status
            current.updateTime["state"] = time
        }
    }

    /** tid names the status field ("state", "D01"… or the address); statusData is its new time. */
    fun updateMainDeviceStatus(mid: String, tid: String, statusData: Long): Boolean {
        val current = getMainStatus(mid) ?: return false
        val field = tid.toIntOrNull()?.let { fieldOf(it) } ?: tid
        synchronized(current.lock) {
            current.updateTime[field] = statusData
        }
        return true
    }

    fun updateSubDeviceStatusTime(mid: String, addr: Int, time: Long) {
        val current = getMainStatus(mid) ?: return
        synchronized(current.lock) {
            current.updateTime[fieldOf(addr)] = time
        }
    }

    fun setSubDeviceStatus(mid: String, addr: Int, status: String, timeDiff: Long) {
        getMainStatus(mid)?.setSubDeviceStatus(addr, status, timeDiff)
    }

    fun setSubDeviceStatus(mid: String, addr: Int, status: String, time: Long, timeDiff: Long) {
        setSubDeviceStatus(mid, addr, status, timeDiff)
        updateSubDeviceStatusTime(mid, addr, time)
    }

    fun setSubDevicePortStatus(mid: String, addr: Int, port: Int, status: String, timeDiff: Long) {
        getMainStatus(mid)?.setParamByAddrPort(addr, port, status, timeDiff)
    }

    fun setSubDevicePortStatus(mid: String, addr: Int, port: Int, status: String, time: Long, timeDiff: Long) {
        setSubDevicePortStatus(mid, addr, port, status, timeDiff)
        updateSubDeviceStatusTime(mid, addr, time)
    }
}
