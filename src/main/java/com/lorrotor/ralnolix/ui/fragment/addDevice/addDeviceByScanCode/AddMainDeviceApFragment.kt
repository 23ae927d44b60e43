/*
 * Runs the access-point stage of adding a main device from a scanned code. Arguments from the
 * previous page supply the Wi-Fi credentials, the server address and a config whose steps set the
 * text shown, and initData starts a 120-second countdown and may ask the presenter to connect.
 * When the network changes and the phone is no longer on a matching device hotspot, a single
 * polling thread starts. An UPDATE_HOME_FRAGMENT event for targetIotId reports success over UDP
 * once, saves the Wi-Fi password, and then, once a main device is found, disconnects the presenter
 * and posts a follow-up task on the UI thread.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import ble.BleManager
import app.base.EmptyMarkerAg
import app.bundle.BundleUtils
import app.view.setOnClick
import app.dialog.InfoDialog
import app.dialog.InputDialog
import app.dispatch.PollingThread
import app.device.FirmwareTask
import app.device3.GatewayConnector
import font.FontUtils
import theme.applyImportantIcon
import theme.applyMainTitleFont
import theme.applyNavigationTitleFont
import app.util2.SharedState
import app.util2.AppUtils
import app.util2.IconSpanHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.async.TaskRunnable
import sydaTra.ApDeviceClickHandler
import org.greenrobot.eventbus.Subscribe

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.ImageButton
import android.widget.TextView

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.udp.UdpUtils
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.AddWifiDevBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.CountDownProgress
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.utils.network.NetWorkMonitor
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.lorrotor.ralnolix.utils.network.NetWorkState

import java.util.Locale

class AddMainDeviceApFragment : BaseMvpFragment<GatewayConnector>(), EmptyMarkerAg {

    lateinit var mSsid: String
    lateinit var mPassword: String
    lateinit var mBssid: String
    lateinit var mLocalIp: String
    lateinit var mServerIp: String
    /**
     * Branch and step both come from the arguments, and together they pick the config step whose
     * group and step number match.
     */
    var addDeviceBranch = 0

    var addDeviceStep=0

    var addDeviceConfig: AddDeviceConfigBean? = null
    /**
     * Holds the last config step that matches both values. If it stays null, the host activity is
     * finished in onCreate.
     */
    var currentStep:AddDeviceStep? = null

    var needFilter: Boolean = false

    /**
     * Kept so onDestroy can dismiss the back-key confirmation if it is still showing.
     */
    var dialog: InfoDialog ? = null
    var deviceHelper: InputDialog? = null

    /**
     * Once this is set, later update events return early, so the disconnect and the follow-up task
     * run at most once for this page.
     */
    var mainDevice: MainDevice?=null
    companion object {
        /** A new page; the caller sets its arguments. */
        val instance get() = AddMainDeviceApFragment()
    }
    /**
     * A polling thread is created only while this is zero.
     */
    var resultCheckCount: Int=0

    lateinit var countDownProgress: CountDownProgress

    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle : TextView
    lateinit var tvHint: TextView

    /**
     * While this is empty, update events are ignored. Otherwise the device whose iotId equals it
     * is the one reported.
     */
    var targetIotId = ""
    /**
     * Read in onResume. When it is true, every resume opens the timeout page.
     */
    var navigateToTimeout: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_add_main_device_ap
    }
    /**
     * At most one live thread is started here, because both network branches check isAlive first.
     * onDestroy interrupts it and clears the reference.
     */
    var checkResultThread: PollingThread? = null
    override fun initView() {
        btnBack.setOnClick(ApDeviceClickHandler(this, 1))
    }
    lateinit var addWifiDevBean: AddWifiDevBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSsid = requireArguments().getString("ssid", "")
        mPassword = requireArguments().getString("password", "")
        mBssid = requireArguments().getString("bssid", "")
        mLocalIp = requireArguments().getString("localIP", "")
        mServerIp = requireArguments().getString("serverIP", "")
        // getInt returns 0 when the key is absent, so both selectors default to 0.
        addDeviceBranch = requireArguments().getInt("add_device_branch")
        addDeviceStep = requireArguments().getInt("add_device_step")
        addDeviceConfig =
            requireArguments().getParcelable("add_device_config")
        needFilter = requireArguments().getBoolean("need_filter")

        if(addDeviceConfig!=null){
            val addDeviceConfig:AddDeviceConfigBean = addDeviceConfig!!
            Logger2.logError(TAG,"目标model: ${addDeviceConfig.model}")
            // Keeps the steps matching both step and group. The loop below leaves the last one, so
            // if there are duplicates the last one wins.
            val list = addDeviceConfig.steps.filter {
                it.step==addDeviceStep && it.group==addDeviceBranch
            }
            for (addDeviceStep in list) {
                currentStep = addDeviceStep
            }
            if(currentStep==null){
                // Calling finish does not leave onCreate, so addWifiDevBean is still built below.
                // Its model is empty when the config is absent.
                AppUtils.getBaseActivity(this)?.finish()
            }
        }else{
            AppUtils.getBaseActivity(this)?.finish()
        }
        // Takes a snapshot of the permission, Bluetooth and WLAN state at creation. The event
        // handler later fills in scanDuration, isSuc and addModelCode just before sending.
        addWifiDevBean = AddWifiDevBean(
            Business.UID,
            "a",
            1,
            AppUtils.hasLocationPermissions(hostContext),
            AppUtils.isWlanConnected,
            mSsid,
            mPassword,
            AppUtils.hasBlePermissions(hostContext),
            BleManager.instance.isBluetoothEnabled,
            addDeviceConfig?.model ?: "",
            0,
            0,
            0
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onStart, so this page stops receiving network-state
        // callbacks.
        NetWorkMonitorManager.getInstance().unregister(this)
        if (dialog != null) {
            // The dialog is dismissed and dropped only when it is showing. A dialog that is not
            // showing stays referenced.
            if (dialog!!.isShowing()) {
                dialog!!.dismiss()
                dialog!!.cancel()
                dialog = null
            }
        }
        // The thread is interrupted and then the reference is cleared.
        checkResultThread?.interrupt()
        checkResultThread = null
    }

    override fun onDestroyView() {
        // The countdown is stopped before the base class tears down the view.
        countDownProgress.stop()
        super.onDestroyView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is handled. It is consumed by returning true and shows a confirmation
        // whose confirm button uses ApDeviceClickHandler. All other keys return false so they pass
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val builder = HintDialog.DialogBuilder(hostContext)
            builder.setConfirmButton(
                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                ApDeviceClickHandler(this, 0)
            )
            builder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))
            dialog = builder.create(false)
            dialog!!.show()
            return true
        }
        return false
    }

    override fun initData() {
        // The presenter is created here and linked to this view. onResume links it again each time
        // the page comes back.
        presenter = GatewayConnector()
        presenter.mView = this
        countDownProgress = requireView().findViewById(R.id.id_add_device_countdownBar)
        btnBack = requireView().findViewById(R.id.id_add_main_device_ap_btn_back)
        tvTitle = requireView().findViewById(R.id.id_add_main_title)
        tvSubTitle = requireView().findViewById(R.id.id_add_main_device_ap_title)
        tvHint = requireView().findViewById(R.id.id_add_main_device_ap_hint)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyImportantIcon()
        tvSubTitle.applyMainTitleFont()
        FontUtils.applyContentFontStyle(tvHint)
        // All four countdown colors use the same theme color.
        countDownProgress.defaultCircleStrokeColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.smallCircleSolidColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.progressColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        countDownProgress.textColor = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        val step = currentStep
        if (step != null) {
            // An empty step title or content falls back to the localized connecting texts. The
            // same defaults are used when no step was found.
            tvSubTitle.text = if (step.title.isEmpty()) {
                LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING)
            } else {
                step.title
            }
            tvHint.text = IconSpanHelper.buildIconText(hostContext, if (step.content.isEmpty()) {
                LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING_HINT)
            } else {
                step.content
            })
        } else {
            tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING)
            tvHint.text = IconSpanHelper.buildIconText(hostContext, LocaleText.getText(StringKey.ADD_DEVICE_CONNECTING_HINT))
        }
        // The countdown is 120 * 1000 = 120000 ms, which is two minutes.
        countDownProgress.countdownTime = (120 * 1000).toLong()
        countDownProgress.countDownListener = FirmwareTask(this, 15)
        val info = SharedState.helper.instance
        // The presenter connects only when the shared count is non-zero. Otherwise no connect call
        // is made from this page.
        if (info.count!=0){
            presenter.connect(mServerIp, mBssid, mSsid, mPassword)
        }
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Events that don't match the "msg"/"multi" key are dropped before the action switch.
        if (!BundleUtils.matches(msg, "msg", "multi")) return
        when(msg.action){
            Action.UPDATE_HOME_FRAGMENT -> {
                if (targetIotId.isNotEmpty()) {
                    // If the target device is not yet in the list, the handler returns without
                    // recording anything, so a later event can try again.
                    val device = Business.deviceList.find {it.iotId==targetIotId} ?: return

                    // 向APP上报添加结果
                    synchronized(addWifiDevBean) {
                        // 防止重复发送，只发送一次
                        if (!addWifiDevBean.isSend) {
                            // The elapsed countdown time becomes the scan duration sent with the
                            // result.
                            addWifiDevBean.scanDuration=countDownProgress.elapsedTime.toInt()
                            addWifiDevBean.isSuc = 1
                            addWifiDevBean.addModelCode = device.modelCode
                            UdpUtils.sendUdpMessage(addWifiDevBean.toString())
                            addWifiDevBean.isSend = true
                        }
                    }

                    // 记录wifi的name-password
                    if (mPassword.isNotEmpty()) {
                        // Assigning to this delegated property stores the password under the key
                        // "wifi_" followed by the SSID.
                        var wifiInfo: String by Preference("wifi_$mSsid", "")
                        wifiInfo = mPassword
                    }

                    if(mainDevice!=null){
                        return
                    }
                    // If the lookup returns null, mainDevice stays null and the next update event
                    // repeats the lookup.
                    mainDevice = Business.getMainDeviceByIotId(device.iotId)
                    if (mainDevice != null) {
                        presenter.disconnect()
                        // The follow-up task is posted only while the fragment is alive. The
                        // presenter is disconnected either way.
                        if (isFragmentAlive) {
                            AppUtils.getBaseActivity(this)?.runOnUiThread(
                                TaskRunnable(
                                    4,
                                    this,
                                    mainDevice!!
                                )
                            )
                        }
                    }
                }
            }

            else -> {}
        }
    }

    // 检测网络状态的变化
    @NetWorkMonitor
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        Logger2.logError("onNetWorkStateChange", netWorkState.name)
        Business.networkState = netWorkState.name
        Logger2.logError(
            TAG,"onNetWorkStateChange"
        )
        // On Wi-Fi, a hotspot check runs first so that polling does not start while the phone is
        // still on the device's own network.
        if ("WIFI" == Business.networkState) {
            val wifiSsid = AppUtils.getWifiSsid(hostContext)
            // 连接上了局域网wifi
            if (wifiSsid.startsWith("RalnoLix_")) {
                val wifiBssid = AppUtils.getWifiBssid(hostContext)

                // For example, the SSID "RalnoLix_ab12" splits into two parts, and the BSSID
                // "11:22:33:44:AB:12" gives "ab12" from its last two octets. These match, so the
                // method returns because the phone is still on the device hotspot.
                val deviceName = wifiSsid.split("_")
                val deviceMacId = wifiBssid.split(":")
                if (deviceName.size == 2 && deviceMacId.size == 6) {
                    val macName = deviceName[1].lowercase(Locale.ENGLISH)
                    val macId =(deviceMacId[4] + deviceMacId[5]).lowercase(Locale.ENGLISH)
                    if (macName == macId) {
                        return
                    }
                }
            }

            // 连上了其他wifi
            if (resultCheckCount==0 && (checkResultThread==null || !checkResultThread!!.isAlive)) {
                Logger2.logError(TAG,"create checkResultThread")

                checkResultThread = PollingThread(
                    this,
                    21
                )
                checkResultThread!!.start()
            }

        } else if ("GPRS" == Business.networkState ||
            "ETHERNET" == Business.networkState) {
            // Mobile and Ethernet networks skip the hotspot check and go straight to the same
            // guarded thread start.
            if (resultCheckCount==0 && (checkResultThread==null || !checkResultThread!!.isAlive)) {
                Logger2.logError(TAG,"create checkResultThread")
                checkResultThread = PollingThread(
                    this,
                    21
                )
                checkResultThread!!.start()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.mView = this
        // 配网超时，进入配网超时界面
        if (navigateToTimeout) {
            val bundle = Bundle()
            bundle.putInt("add_device_branch",addDeviceBranch)
            bundle.putInt("type", 1)
            bundle.putString("ssid", mSsid)
            bundle.putString("password", mPassword)
            bundle.putString("bssid", mBssid)
            bundle.putString("localIP", mLocalIp)
            bundle.putParcelable("add_device_config",addDeviceConfig)
            startFragment(AddMainDeviceTimeoutFragment().apply { arguments = bundle })
        }
    }

    override fun onStart() {
        super.onStart()
        NetWorkMonitorManager.getInstance().register(this)
    }

    /**
     * Posts the task on the main looper after 500 ms, passing MID together with this fragment.
     */
    fun postDelayedMid(MID: String, name: String){
        Handler(Looper.getMainLooper()).postDelayed(
            TaskRunnable(5,
                MID, this),
            500
        )
    }

}
