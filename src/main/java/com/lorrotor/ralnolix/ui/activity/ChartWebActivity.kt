/*
 * Shows a device's sensor history in a WebView chart page and passes that page the latest reading
 * of the first series. onCreate reads the device ids and any prepared chart entries from the
 * intent bundle. It closes the screen when the main device is missing, or when a positive addr
 * names a sub device that is missing. initViews binds the views and sets up the WebView with its
 * JavaScript bridge and clients. initData runs only while no URL is loaded: it builds one UrlData
 * entry per measured quantity from the sub device's product code, attaches the first entry's
 * current reading as encoded JSON from buildSensorJson, gets the page URL from Business, syncs
 * cookies and loads it. dealMsg reacts to guest-state changes, and onDestroy detaches and destroys
 * the WebView.
 */
package com.lorrotor.ralnolix.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import app.device2.ProductModels
import app.ext.bind
import app.splash.ChartWebActionHandler
import app.splash.ChartWebJsBridge
import app.splash.CurrentStatusModel as CurrentStatus
import app.splash.WebErrorClient
import app.splash.WebViewChromeClient
import app.statusbar.DeferredStatusAction
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.WebCookies
import app.util3.ViewUtils as TextViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseActivity
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.Port
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.UrlData
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide
import com.google.gson.Gson
import java.net.URLEncoder

/**
 * initData reads mid, addr, port, mainDevice, subDevice and dataList, all of which onCreate sets
 * from the intent bundle, and it also uses webView, which initViews binds.
 */
class ChartWebActivity : BaseActivity() {

    /**
     * These are lateinit, so reading any of them before initViews has assigned it throws
     * UninitializedPropertyAccessException; onDestroy and initData both use webView.
     */
    lateinit var webView: WebView
    lateinit var rlWebErr: RelativeLayout
    lateinit var tvHint: TextView
    lateinit var btnReload: Button
    lateinit var rlWebLoad: RelativeLayout
    lateinit var ivLoading: ImageView
    lateinit var tvLoadHint: TextView
    lateinit var btnBack: Button


    /**
     * Looked up from mid in onCreate, and the screen finishes when it is null. Once past that
     * check the weather-station branches use mainDevice!! for entry names.
     */
    var mainDevice: MainDevice? = null
    /**
     * Only looked up when addr is positive. Otherwise it stays null, so its pcode in initData's
     * product-code switch is null.
     */
    var subDevice: SubDevice? = null
    /**
     * mid, addr and port come from the bundle under the keys MID, addr and port. Bundle.getInt
     * returns 0 for a missing key, so the defaults of 1 last only when no bundle is passed at all.
     */
    var mid: String = ""
    var addr: Int = 1
    var port: Int = 1
    /**
     * Holds the guest state this screen last saw. initData refreshes it just before loading the
     * page, and dealMsg compares against it so it acts only on a real change.
     */
    var guest: Boolean = Business.isGuest
    /**
     * Stays empty until initData builds and loads a page. A non-empty value makes every later
     * initData call skip the whole build-and-load sequence.
     */
    var url: String = ""
    /**
     * Holds one entry per chart series. It is seeded from the intent in onCreate, and initData
     * builds it from the product code only when it is still empty. Its first element also receives
     * the lastStatus parameter before the URL is built.
     */
    val dataList: ArrayList<UrlData> = ArrayList()

    /**
     * Binds the views, gives them localized text and styles, and sets up the WebView settings,
     * bridge and clients. All of this happens before initData calls loadUrl.
     */
    override fun initViews() {
        webView = findViewById(R.id.web_view)
        rlWebErr = findViewById(R.id.layout_hint)
        tvHint = findViewById(R.id.tv_hint)
        btnReload = findViewById(R.id.btn_reload)
        rlWebLoad = findViewById(R.id.layout_loading)
        ivLoading = findViewById(R.id.iv_loading)
        tvLoadHint = findViewById(R.id.tv_load_hint)
        btnBack = findViewById(R.id.btnBack)

        // The texts come from LocaleText keys at run time, so the labels follow the app's chosen
        // language rather than fixed layout strings.
        tvHint.text = LocaleText.getText(StringKey.URL_NOT_FOUND)
        btnReload.text = LocaleText.getText(StringKey.BUTTON_RELOAD_TEXT)
        tvLoadHint.text = LocaleText.getText(StringKey.COMMON_LOADING_HINT)
        btnBack.text = LocaleText.getText(StringKey.BUTTON_GOBACK_TEXT)

        val context = getContext()
        // Glide loads the loading image into ivLoading, the image inside the rlWebLoad layout.
        Glide.with(context).load(R.mipmap.loading).into(ivLoading)

        // Both buttons get the same disabled-button style, built from the current image theme.
        ViewUtils.applyDisabledButtonStyle(btnReload, ViewUtils.getImageTheme())

        ViewUtils.applyDisabledButtonStyle(btnBack, ViewUtils.getImageTheme())
        TextViewUtils.applyHintStyle(tvLoadHint)
        UiConfigUtils.applyFontStyle(
            tvHint,
            UiConfigHolder.uiConfig.fontStyle.level_2_content
        )
        // LOAD_DEFAULT lets the WebView reuse cached resources under the normal HTTP cache rules
        // instead of always going to the network.
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // JavaScript must be on for the bridge added below to be callable at all. DOM storage
        // gives the page's scripts localStorage and sessionStorage.
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(false)
        webView.settings.domStorageEnabled = true
        webView.settings.builtInZoomControls = false
        // File access is allowed, so the page may load file URLs; zoom is turned off both for
        // gestures and for the built-in controls.
        webView.settings.allowFileAccess = true
        // This holds page text at 100 percent, so the system font scale does not resize the
        // chart's labels.
        webView.settings.textZoom = 100
        // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http subresources; the
        // WebView blocks those requests.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Page scripts reach the bridge under the name ralnolixObject. onDestroy removes the
        // interface by the same name, so the two must stay in step.
        webView.addJavascriptInterface(ChartWebJsBridge(this), "ralnolixObject")
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Both clients get this activity and the same integer 0; what they do on progress or on
        // load errors is decided inside those classes.
        webView.webChromeClient = WebViewChromeClient(this, 0)
        webView.webViewClient = WebErrorClient(this, 0)
    }

    override fun setupLayoutListener() {
        // The two buttons share one handler class and differ only in the integer they pass: ZERO
        // for reload and 1 for back.
        btnReload.bind(ChartWebActionHandler(this,ZERO))
        btnBack.bind(ChartWebActionHandler(this,1))
    }

    companion object {
        /**
         * This zero is passed as the last argument of every panel lookup in buildSensorJson. It
         * also stands for an origin address of 0, the main device, and for a zero rssi or
         * modelCode there.
         */
        const val ZERO: Int = 0

        /**
         * Returns the current reading of one series as Gson JSON of CurrentStatus (value, status
         * time, online flag). It returns an empty string when type is not one of the six handled
         * names. It first picks the panel by address, then works out the online flag, then scales
         * the value according to type. Gson leaves out null fields by default, so a missing value
         * is simply absent from the JSON. Example: type humidity with a panel humidity of 55 gives
         * value 55, and a reading of -1 gives JSON without a value.
         */
        @JvmStatic
        fun buildSensorJson(
            originAddr: Int,
            addr: Int,
            mid: String,
            type: String
        ): String {
            val domain = Business

            // This is always the main device's panel. It is used to classify the gateway and in
            // the online check, even when the chart reads a sub device's panel below.
            val mainPanel = domain.getMainDevicePanel(
                domain.deviceList,
                mid,
                ZERO
            )
            //根据mainPane.modelCode判断是否是网关
            var noSubGateWay: Boolean = domain.isNoSubGateWay(mainPanel?.modelCode)

            // An originAddr of 0 means the series belongs to the main device. Any other originAddr
            // reads the sub panel at (originAddr, addr). Example: initData passes the entry's addr
            // as originAddr and its port number as addr, so a sensor at address 3 on port 1 reads
            // getSubDevicePanel(list, mid, 3, 1, 0).
            val panel: DevicePanel? = when (originAddr) {
                ZERO -> {
                    // main device
                    if (addr <= 1 || !noSubGateWay) {
                        // An addr of 0 or 1 reads the main panel, and so does any address on a
                        // main device that isn't a no-sub gateway.
                        domain.getMainDevicePanel(
                            domain.deviceList,
                            mid,
                            ZERO
                        )
                    } else {
                        // addr is passed as both sub addresses, so an addr of 4 on a no-sub
                        // gateway reads panel (4, 4).
                        domain.getSubDevicePanel(
                            domain.deviceList,
                            mid,
                            addr,
                            addr,
                            ZERO
                        )
                    }
                }
                else -> domain.getSubDevicePanel(
                    domain.deviceList,
                    mid,
                    originAddr,
                    addr,
                    ZERO
                )

            }
            // The online rules are checked in this order. For addr above 1 on a no-sub gateway, a
            // nonzero rssi counts as online, and a missing panel yields 0, so it counts as
            // offline.
            val isTakeOn: Boolean = if (addr > 1 && noSubGateWay) {
                (panel?.rssi ?: ZERO) != ZERO
            } else if (originAddr == ZERO || mainPanel?.modelCode == ZERO) {
                // For a main-device series, or when the main panel's modelCode is 0, only the
                // chosen panel's own isTakeOn counts; a null panel is offline.
                panel?.isTakeOn ?: false
            } else {
                // Otherwise both the main and the sub panel must report isTakeOn, since elvis
                // binds tighter than &&. Example: main online and sub offline gives false.
                mainPanel?.isTakeOn ?: false && (panel?.isTakeOn ?: false)
            }

            // The status time comes from the chosen panel and is null when no panel was found.
            val time = panel?.statusTime
            val status = when (type) {
                "temperature" -> {

                    // A temperatureF of exactly 5000 yields a null value. Otherwise 32767 and
                    // -32768 pass through unscaled, and any other reading is multiplied by 10 and
                    // truncated by toInt. Example: 23.46 becomes 234.6, then 234. A null panel
                    // also gives a null value.
                    if (panel?.temperatureF == 5000f) CurrentStatus(null, time, isTakeOn)
                    else CurrentStatus(
                        when (panel?.temperatureF) {
                            // these values are passed on without scaling
                            32767f, -32768f -> panel?.temperatureF
                            else -> panel?.temperatureF?.times(10)
                        }?.toInt(), time, isTakeOn
                    )
                }

                "humidity" -> {
                    // takeIf turns -1 into null. Any other humidity, 0 included, passes unscaled,
                    // and a null panel gives null.
                    CurrentStatus(
                        panel?.humidity.takeIf { it != -1 },
                        time,
                        isTakeOn
                    )
                }

                "co2" -> {
                    // CO2 follows the same rule: -1 becomes null and any other value passes
                    // unscaled.
                    CurrentStatus(
                        panel?.co2Concentration.takeIf { it != -1 },
                        time,
                        isTakeOn
                    )
                }

                "illuminance" -> {
                    // After the -1 check the value is multiplied by 10, so 45 becomes 450. A -1
                    // stays null because times is only reached through the safe call.
                    CurrentStatus(
                        panel?.illuminance.takeIf { it != -1 }?.times(10),
                        time,
                        isTakeOn
                    )
                }

                "airpressure" -> {
                    // An air pressure of 0 becomes null, and 32767 or 32768 pass unscaled.
                    // Anything else is multiplied by 10, so 1013.25 becomes 10132.5, which toInt
                    // below truncates to 10132.
                    val value = if (panel?.airPressure == 0f) null else when (panel?.airPressure) {
                        // these values are passed on without scaling
                        32767f, 32768f -> panel?.airPressure
                        else -> panel?.airPressure?.times(10)
                    }
                    val airPressureInt = value?.toInt()

                    CurrentStatus(
                        airPressureInt,
                        time,
                        isTakeOn
                    )
                }

                "count" -> {
                    // countOfMos follows the same rule: -1 becomes null and other values pass
                    // unscaled.
                    CurrentStatus(
                        panel?.countOfMos.takeIf { it != -1 },
                        time,
                        isTakeOn
                    )
                }

                else -> null
            }

            // An unknown type leaves status null, and the caller gets an empty string. initData
            // takes that to mean it should store no lastStatus.
            return if (status != null) {
                Gson().toJson(status)
            } else {
                ""
            }

        }
    }

    /**
     * The whole build-and-load sequence runs only while url is empty. Entries passed in the intent
     * take precedence, because the product-code switch runs only when dataList is still empty.
     */
    override fun initData() {
        if (url.isEmpty()) {
            if (dataList.isEmpty()) {
                // Each branch appends UrlData entries in the order they are handed to
                // getNewRecordUrl. A product code that matches no branch, or a null pcode, leaves
                // dataList empty.
                when (subDevice?.pcode) {
                    // Thermostats get a single water-consumption series on the port taken from the
                    // intent, while the sensor branches below always use port 1.
                    ProductModels.thermostatHtv103Frf.pCode, ProductModels.thermostatHtv203Frf.pCode,
                    ProductModels.thermostatHtv124B.pCode, ProductModels.thermostatHtv210B.pCode -> {
                        val portWater = Port(
                            port,
                            LocaleText.getText(StringKey.COMMON_WATER_CONSUMPTION),
                            "wateramount"
                        )
                        // port description first, then display name, then model
                        val descByPort = subDevice?.getDescByPort(port)
                        var name: String =
                            if (descByPort.isNullOrEmpty()) subDevice?.displayName ?: "" else descByPort
                        // When both the port description and displayName come out empty, model is
                        // used, and an empty string when model is null too.
                        if (name.isEmpty()) {
                            name = subDevice?.model ?: ""
                        }
                        dataList.add(UrlData(name, mid, addr, portWater))
                    }

                    // These models chart temperature and humidity on port 1, both named with
                    // ViewUtils.getDeviceName for the sub device.
                    ProductModels.sensorHcs666Frf.pCode, ProductModels.sensorHcs999Frf.pCode -> {

                        val portTemp = Port(
                            1,
                            LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                            "temperature"
                        )
                        val portHumidity =
                            Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                        val temp: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portTemp
                        )
                        val humidity: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portHumidity
                        )


                        dataList.add(temp)
                        dataList.add(humidity)
                    }

                    // The P variants add air pressure as a third series after temperature and
                    // humidity.
                    ProductModels.sensorHcs666RfrP.pCode, ProductModels.sensorHcs999FrfP.pCode -> {
                        val portTemp = Port(
                            1,
                            LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                            "temperature"
                        )
                        val portHumidity =
                            Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                        val portAirPressure =
                            Port(
                                1,
                                LocaleText.getText(StringKey.UNIT_SETTINGS_AIR_PRESSURE),
                                "airpressure"
                            )
                        val temp: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portTemp
                        )
                        val humidity: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portHumidity
                        )
                        val airPressure: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portAirPressure
                        )
                        dataList.add(temp)
                        dataList.add(humidity)
                        dataList.add(airPressure)
                    }

                    // This model charts CO2 as its third series in place of air pressure.
                    ProductModels.sensorHcs0530Tho.pCode -> {
                        val portTemp = Port(
                            1,
                            LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                            "temperature"
                        )
                        val portHumidity =
                            Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                        val portCo2 =
                            Port(
                                1,
                                LocaleText.getText(StringKey.CARBON_DIOXIDE_CONCENTRATION),
                                "co2"
                            )
                        val temp: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portTemp
                        )
                        val humidity: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portHumidity
                        )
                        val co2: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portCo2
                        )
                        dataList.add(temp)
                        dataList.add(humidity)
                        dataList.add(co2)
                    }

                    // This model charts the same two series, temperature then humidity, under the
                    // sub device's name.
                    ProductModels.sensorHcs666FrfX.pCode -> {
                        val portTemp = Port(
                            1,
                            LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                            "temperature"
                        )
                        val portHumidity =
                            Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                        val temp: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portTemp
                        )
                        val humidity: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portHumidity
                        )
                        dataList.add(temp)
                        dataList.add(humidity)
                    }

                    ProductModels.sensorVd201.pCode -> {
                        // one chart entry per module found in the device parameters
                        val moduleBeans: ArrayList<ModuleBean> =
                            ModuleBean.getModuleBeansByParam(mid, subDevice!!.param)
                        // Modules whose pCode is in neither group below add nothing. Each entry
                        // uses the module's own addr and panel name, and panel!! throws
                        // NullPointerException for a matched module without a panel.
                        for (item in moduleBeans) {
                            when (item.pCode) {
                                ProductModels.sensorHcs666Frf.pCode,
                                ProductModels.sensorHcs999Frf.pCode -> {
                                    val portTemp = Port(
                                        1,
                                        LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                        "temperature"
                                    )
                                    val portHumidity =
                                        Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                                    val temp: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portTemp
                                    )
                                    val humidity: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portHumidity
                                    )
                                    dataList.add(temp)
                                    dataList.add(humidity)
                                }

                                ProductModels.sensorHcs666RfrP.pCode,
                                ProductModels.sensorHcs999FrfP.pCode -> {
                                    val portTemp = Port(
                                        1,
                                        LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                        "temperature"
                                    )
                                    val portHumidity =
                                        Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                                    val portAirPressure =
                                        Port(
                                            1,
                                            LocaleText.getText(StringKey.UNIT_SETTINGS_AIR_PRESSURE),
                                            "airpressure"
                                        )
                                    val temp: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portTemp
                                    )
                                    val humidity: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portHumidity
                                    )
                                    val airPressure: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portAirPressure
                                    )
                                    dataList.add(temp)
                                    dataList.add(humidity)
                                    dataList.add(airPressure)
                                }
                            }
                        }
                    }

                    ProductModels.switchHws388WrfV7Alt.pCode, ProductModels.sensorHws019WrfV2.pCode -> {
                        val subDevice: SubDevice? = Business.getSubDevice(
                            this@ChartWebActivity.mainDevice?.mid ?: "",
                            1,
                        )
                        //兼容Hws019WrfV2气象底盘
                        val sensorParam: ArrayList<ModuleBean> =
                            if (subDevice?.pcode == ProductModels.sensorHws019WrfV2.pCode) {
                                // For a V2 station the list holds the linked modules followed by
                                // the linked controllers, and either one is skipped when null.
                                val v2Modules =
                                    this@ChartWebActivity.subDevice?.getV2WeatherStationLinkedModules(
                                        false
                                    )
                                val v2Controls =
                                    this@ChartWebActivity.subDevice?.getV2WeatherStationLinkedControllers(
                                        false
                                    )
                                arrayListOf<ModuleBean>().apply {
                                    if (v2Modules != null) {
                                        addAll(v2Modules)
                                    }
                                    if (v2Controls != null) {
                                        addAll(v2Controls)
                                    }
                                }
                            } else {
                                // ArrayList.clone makes a shallow copy, so the insert at index 0
                                // below does not change the device's own v7WeatherStationModules,
                                // while the ModuleBean objects themselves stay shared.
                                this@ChartWebActivity.subDevice!!.v7WeatherStationModules.clone() as ArrayList<ModuleBean>
                            }
                        // the station itself comes first
                        sensorParam.add(
                            0,
                            ModuleBean(
                                mid,
                                1,
                                this@ChartWebActivity.subDevice?.pcode ?: 0
                            )
                        )
                        // The entry inserted first carries the station's own pcode, so it lands in
                        // the Hws019WrfV2 or Hws388 branch below, where it is named after the main
                        // device. A pcode with no branch adds nothing.
                        for (item in sensorParam) {
                            when (item.pCode) {
                                // These modules chart temperature only when their sub device's
                                // model is controllerHcs0528Arf or sensorHcs706Arf; otherwise they
                                // chart temperature and humidity.
                                ProductModels.sensorHcs666Frf.pCode,
                                ProductModels.sensorHcs999Frf.pCode,
                                ProductModels.sensorHcs666FrfX.pCode -> {
                                    // The lookup uses the module's own MID and addr, and a null
                                    // result takes the two-series path.
                                    val subDev = Business.getSubDevice(item.MID, item.addr)
                                    if ((subDev != null && subDev.modelCode == ProductModels.controllerHcs0528Arf.modelCode) || (subDev != null && subDev.modelCode == ProductModels.sensorHcs706Arf.modelCode)) {
                                        val portTemp = Port(
                                            1,
                                            LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                            "temperature"
                                        )
                                        val temp: UrlData = UrlData(
                                            item.panel!!.name,
                                            mid,
                                            item.addr,
                                            portTemp
                                        )
                                        dataList.add(temp)
                                    } else {
                                        val portTemp = Port(
                                            1,
                                            LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                            "temperature"
                                        )
                                        val portHumidity =
                                            Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                                        val temp: UrlData = UrlData(
                                            item.panel!!.name,
                                            mid,
                                            item.addr,
                                            portTemp
                                        )
                                        val humidity: UrlData = UrlData(
                                            item.panel!!.name,
                                            mid,
                                            item.addr,
                                            portHumidity
                                        )
                                        dataList.add(temp)
                                        dataList.add(humidity)
                                    }
                                }

                                // Moisture (type humidity) comes before temperature here, the
                                // reverse of the other sensors.
                                ProductModels.sensorHcs005Frf.pCode -> {
                                    val portHumidity =
                                        Port(1, LocaleText.getText(StringKey.MOISTURE), "humidity")
                                    val portTemp = Port(
                                        1,
                                        LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                        "temperature"
                                    )
                                    val humidity: UrlData? = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portHumidity
                                    )
                                    val temp: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portTemp
                                    )
                                    dataList.add(humidity!!)
                                    dataList.add(temp)
                                }

                                // Moisture is always added. Temperature and illuminance are added
                                // only when the module's sub device is not an Hcs024FrfV1 and the
                                // screen's own sub device is not an Hcs026Frf, and a module with
                                // no sub device record passes the first test.
                                ProductModels.sensorHcs021Frf.pCode -> {
                                    val subDev = Business.getSubDevice(item.MID, item.addr)
                                    val portHumidity =
                                        Port(1, LocaleText.getText(StringKey.MOISTURE), "humidity")
                                    val portTemp = Port(
                                        1,
                                        LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                        "temperature"
                                    )
                                    val portIll =
                                        Port(
                                            1,
                                            LocaleText.getText(StringKey.ILLUMINANCE),
                                            "illuminance"
                                        )
                                    val humidity: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portHumidity
                                    )
                                    val temp: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portTemp
                                    )
                                    val ill: UrlData = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portIll
                                    )
                                    dataList.add(humidity)
                                    if (subDev == null || subDev.modelCode != ProductModels.sensorHcs024FrfV1.modelCode) {
                                        if (this@ChartWebActivity.subDevice?.modelCode != ProductModels.sensorHcs026Frf.modelCode) {
                                            dataList.add(temp)
                                            dataList.add(ill)
                                        }
                                    }
                                }

                                // This module adds a single water-flow series under its panel
                                // name.
                                ProductModels.sensorHcs008Frf.pCode -> {
                                    val portWaterFlow =
                                        Port(
                                            1,
                                            LocaleText.getText(StringKey.UNIT_SETTINGS_WATER_FLOW),
                                            "waterflow"
                                        )
                                    val flow = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portWaterFlow
                                    )
                                    dataList.add(flow)
                                }

                                // This module adds a single rain series under its panel name.
                                ProductModels.sensorTelroVex.pCode -> {
                                    val portRain =
                                        Port(1, LocaleText.getText(StringKey.UNIT_SETTINGS_RAIN), "rain")
                                    val rain = UrlData(
                                        item.panel!!.name,
                                        mid,
                                        item.addr,
                                        portRain
                                    )
                                    dataList.add(rain)
                                }

                                // This is the V2 station entry, named after the main device. Air
                                // pressure is added only when the screen's sub device reports
                                // sensorAirPressureFunc as true, and a null counts as false.
                                ProductModels.sensorHws019WrfV2.pCode -> {
                                    val portTemp = Port(
                                        1,
                                        LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                        "temperature"
                                    )
                                    val portHumidity =
                                        Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                                    val temp: UrlData = UrlData(
                                        this@ChartWebActivity.mainDevice?.name ?: "",
                                        mid,
                                        item.addr,
                                        portTemp
                                    )
                                    val humidity: UrlData = UrlData(
                                        this@ChartWebActivity.mainDevice?.name ?: "",
                                        mid,
                                        item.addr,
                                        portHumidity
                                    )
                                    dataList.add(temp)
                                    dataList.add(humidity)
                                    if (this@ChartWebActivity.subDevice?.sensorAirPressureFunc == true) {
                                        val portAtmos: Port = Port(
                                            1,
                                            LocaleText.getText(StringKey.UNIT_SETTINGS_AIR_PRESSURE),
                                            "airpressure"
                                        )
                                        val atmos: UrlData = UrlData(
                                            this@ChartWebActivity.mainDevice?.name
                                                ?: "",
                                            mid,
                                            item.addr,
                                            portAtmos
                                        )
                                        dataList.add(atmos)
                                    }
                                }

                                // The Hws388 station entry is named after the main device.
                                // mainDevice!! holds because onCreate finishes the screen without
                                // one, while modules use item.panel!!.name.
                                ProductModels.sensorHcs666RfrP.pCode, ProductModels.sensorHcs999FrfP.pCode, ProductModels.switchHws388WrfV7Alt.pCode -> {
                                    val portTemp = Port(
                                        1,
                                        LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                        "temperature"
                                    )
                                    val portHumidity =
                                        Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                                    val portAirPressure =
                                        Port(
                                            1,
                                            LocaleText.getText(StringKey.UNIT_SETTINGS_AIR_PRESSURE),
                                            "airpressure"
                                        )
                                    val temp: UrlData = UrlData(
                                        if (item.pCode != ProductModels.switchHws388WrfV7Alt.pCode) item.panel!!.name else this@ChartWebActivity.mainDevice!!.name,
                                        mid,
                                        item.addr,
                                        portTemp
                                    )
                                    val humidity: UrlData = UrlData(
                                        if (item.pCode != ProductModels.switchHws388WrfV7Alt.pCode) item.panel!!.name else this@ChartWebActivity.mainDevice!!.name,
                                        mid,
                                        item.addr,
                                        portHumidity
                                    )
                                    val airPressure: UrlData = UrlData(
                                        if (item.pCode != ProductModels.switchHws388WrfV7Alt.pCode) item.panel!!.name else this@ChartWebActivity.mainDevice!!.name,
                                        mid,
                                        item.addr,
                                        portAirPressure
                                    )
                                    dataList.add(temp)
                                    dataList.add(humidity)
                                    dataList.add(airPressure)
                                }

                                // Here item.pCode is always Hcs0530Tho, so the name test always
                                // picks item.panel!!.name.
                                ProductModels.sensorHcs0530Tho.pCode -> {
                                    val portTemp = Port(
                                        1,
                                        LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                        "temperature"
                                    )
                                    val portHumidity =
                                        Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                                    val portCo2 =
                                        Port(
                                            1,
                                            LocaleText.getText(StringKey.CARBON_DIOXIDE_CONCENTRATION),
                                            "co2"
                                        )
                                    val temp: UrlData = UrlData(
                                        if (item.pCode != ProductModels.switchHws388WrfV7Alt.pCode) item.panel!!.name else this@ChartWebActivity.mainDevice!!.name,
                                        mid,
                                        item.addr,
                                        portTemp
                                    )
                                    val humidity: UrlData = UrlData(
                                        if (item.pCode != ProductModels.switchHws388WrfV7Alt.pCode) item.panel!!.name else this@ChartWebActivity.mainDevice!!.name,
                                        mid,
                                        item.addr,
                                        portHumidity
                                    )
                                    val co2: UrlData = UrlData(
                                        if (item.pCode != ProductModels.switchHws388WrfV7Alt.pCode) item.panel!!.name else this@ChartWebActivity.mainDevice!!.name,
                                        mid,
                                        item.addr,
                                        portCo2
                                    )
                                    dataList.add(temp)
                                    dataList.add(humidity)
                                    dataList.add(co2)
                                }
                            }

                        }
                    }

                    ProductModels.sensorHcs666FrfX.pCode -> {
                        if (subDevice?.modelCode != ProductModels.controllerHcs0528Arf.modelCode &&
                            subDevice?.modelCode != ProductModels.sensorHcs706Arf.modelCode
                        ) {
                            val portTemp =
                                Port(
                                    1,
                                    LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                    "temperature"
                                )
                            val portHumidity =
                                Port(1, LocaleText.getText(StringKey.HUMIDITY), "humidity")
                            val tempData =
                                UrlData(
                                    ViewUtils.getDeviceName(subDevice),
                                    mid,
                                    addr,
                                    portTemp
                                )
                            val humidityData =
                                UrlData(
                                    ViewUtils.getDeviceName(subDevice),
                                    mid,
                                    addr,
                                    portHumidity
                                )
                            dataList.add(tempData)
                            dataList.add(humidityData)
                        } else {
                            val portTemp = Port(
                                1,
                                LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                "temperature"
                            )
                            val temp: UrlData = UrlData(
                                ViewUtils.getDeviceName(subDevice),
                                mid,
                                addr,
                                portTemp
                            )
                            dataList.add(temp)
                        }
                    }

                    // Moisture comes first here too, followed by temperature, both under the sub
                    // device's name.
                    ProductModels.sensorHcs005Frf.pCode -> {
                        val portHumidity =
                            Port(1, LocaleText.getText(StringKey.MOISTURE), "humidity")
                        val portTemp =
                            Port(
                                1,
                                LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                "temperature"
                            )
                        val humidity =
                            UrlData(
                                ViewUtils.getDeviceName(subDevice),
                                mid,
                                addr,
                                portHumidity
                            )
                        val temp =
                            UrlData(ViewUtils.getDeviceName(subDevice), mid, addr, portTemp)
                        dataList.add(humidity)
                        dataList.add(temp)
                    }

                    // Moisture is always added. Temperature and illuminance are left out when the
                    // screen's sub device model is Hcs024FrfV1 or Hcs026Frf.
                    ProductModels.sensorHcs021Frf.pCode -> {
                        val portHumidity =
                            Port(1, LocaleText.getText(StringKey.MOISTURE), "humidity")
                        val portTemp =
                            Port(
                                1,
                                LocaleText.getText(StringKey.UNIT_SETTINGS_TEMPERATURE),
                                "temperature"
                            )
                        val portIll = Port(1, LocaleText.getText(StringKey.ILLUMINANCE), "illuminance")
                        val humidity =
                            UrlData(
                                ViewUtils.getDeviceName(subDevice),
                                mid,
                                addr,
                                portHumidity
                            )
                        val temp =
                            UrlData(ViewUtils.getDeviceName(subDevice), mid, addr, portTemp)
                        val ill = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portIll
                        )
                        dataList.add(humidity)
                        if (subDevice == null || subDevice?.modelCode != ProductModels.sensorHcs024FrfV1.modelCode) {
                            if (subDevice == null || subDevice?.modelCode != ProductModels.sensorHcs026Frf.modelCode) {
                                dataList.add(temp)
                                dataList.add(ill)
                            }
                        }
                    }

                    // This model adds a single water-flow series under the sub device's name.
                    ProductModels.sensorHcs008Frf.pCode -> {
                        val portWaterFlow =
                            Port(
                                1,
                                LocaleText.getText(StringKey.UNIT_SETTINGS_WATER_FLOW),
                                "waterflow"
                            )
                        val waterFlow: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portWaterFlow
                        )
                        dataList.add(waterFlow)
                    }

                    // This model adds a single rain series under the sub device's name.
                    ProductModels.sensorTelroVex.pCode -> {
                        val portRain =
                            Port(1, LocaleText.getText(StringKey.UNIT_SETTINGS_RAIN), "rain")
                        val rain: UrlData = UrlData(
                            ViewUtils.getDeviceName(subDevice),
                            mid,
                            addr,
                            portRain
                        )
                        dataList.add(rain)
                    }

                    else -> {
                    }


                }


            }
            // Only the first entry gets the current reading. Its addr becomes originAddr and its
            // port number becomes addr in buildSensorJson. Example: an entry with addr 3, port 1
            // and type temperature reads panel (3, 1) and yields JSON whose value is 234 for 23.46
            // degrees.
            if (dataList.size > 0) {
                val urlParam = dataList[0]
                val type = buildSensorJson(
                    urlParam.addr,
                    urlParam.port.port,
                    urlParam.mid,
                    urlParam.port.type
                )
                // The JSON is URL-encoded before it goes into the entry's param map under
                // lastStatus. An existing map is reused and a null one is replaced with a new
                // HashMap. When param is another kind of Map, the as? cast yields null and nothing
                // is stored.
                if (type.isNotEmpty()) {
                    if (urlParam.port.param == null) {
                        urlParam.port.param = HashMap()
                    }
                    (urlParam.port.param as? HashMap)?.put("lastStatus", URLEncoder.encode(type))
                }
            }

            //处理URL 传参
            url = Business.getNewRecordUrl(dataList)

            //同步cookie
            WebCookies.syncCookies(getContext(), "2")
            // guest is refreshed just before loading, so dealMsg measures later changes against
            // the state this page was loaded with.
            guest = Business.isGuest
            // The page loads even when dataList ended up empty; getNewRecordUrl then received an
            // empty list.
            webView.loadUrl(url)
        }

    }

    /**
     * This EventBus subscriber acts only on messages whose mode is multi and whose action is
     * UPDATE_HOME_FRAGMENT, and only when the guest state differs from the stored one. It stores
     * the new state first, so a repeat event with no further change is ignored. It then posts
     * DeferredStatusAction with runOnUiThread, because the default POSTING mode delivers on the
     * thread that posted the event.
     */
    @Subscribe
    fun dealMsg(msg: EventMsg) {
        if ("multi" != msg.mode) return
        if (msg.action == Action.UPDATE_HOME_FRAGMENT) {
            if (Business.isGuest != guest) {
                // This local guest shadows the field, and the assignment through this.guest writes
                // the field.
                val guest: Boolean = Business.isGuest
                guest.also { this.guest = it }
                runOnUiThread(DeferredStatusAction(this, guest, 6))
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chart_web
    }


    /**
     * After super.onCreate, the screen reads the data bundle. Without that bundle the field
     * defaults stay in place and no device is looked up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val newFlag = window.attributes.flags or 0x400
        window.attributes.flags = newFlag
        window.clearFlags(512)
        val data = intent.getBundleExtra("data")
        if (data != null) {
            mid = data.getString("MID", "")
            // getInt returns 0 when the key is missing, so an absent addr skips the sub device
            // lookup below.
            addr = data.getInt("addr")
            port = data.getInt("port")
            mainDevice = Business.getMainDevice(mid)
            // Without the main device there is nothing to chart, so finish followed by return
            // stops the rest of setup.
            if (mainDevice == null) {
                finish()
                return
            }
            // An addr of 0 or below leaves subDevice null. A positive addr must resolve to a sub
            // device, or the screen closes.
            if (addr > 0) {
                subDevice = Business.getSubDevice(mid, addr)
                if (subDevice == null) {
                    finish()
                    return
                }
            }
            // These are entries the caller prepared. When the list is non-empty, initData skips
            // the product-code switch and charts exactly these.
            val arrayList = data.getParcelableArrayList<UrlData>("data")
            if (arrayList != null) {
                dataList.addAll(arrayList)
            }
        }
    }

    /**
     * The WebView is detached from its parent, its loading stopped, its chrome client cleared and
     * the bridge removed, all before destroy. Once teardown begins, the page can no longer reach
     * this activity through those paths. super.onDestroy runs last.
     */
    override fun onDestroy() {
        val parent = webView.parent
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView.apply {
            stopLoading()
            webChromeClient = null
            removeJavascriptInterface("ralnolixObject")
            destroy()
        }
        super.onDestroy()

    }
}
