/*
 * Collects the Wi-Fi name and password an auto-added device should join, then posts them, or a
 * cancel, to the page that opened it over EventBus and closes itself. onCreate reads the slot
 * position, device bean and Wi-Fi list from the arguments and may show a 5G hint. initData binds
 * and styles the views, watches the location setting, and then either opens a Wi-Fi selection
 * dialog (when the device reports networks) or shows the name field. Every pass of
 * showPermissionHint runs the same chain: a permission dialog, then checkLocationAndWifi, then
 * updateWifiInfo. Dialogs are kept in fields so repeated passes do not stack them, and onDestroy
 * dismisses them all.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.Settings
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.TextKeyListener
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import ble.BleManager
import app.util2.CallbackDispatcher
import click.ClickUtils
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.WifiSelectDialog
import com.lorrotor.ralnolix.utils.network.NetWorkMonitor
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.lorrotor.ralnolix.utils.network.NetWorkState
import checks.EventChecks as MsgTextHelper
import compat.PermissionUtils
import contract.PermissionRequestContract
import app.dialog.InfoDialog
import app.dialog.ResultHandler
import app.dialog.WifiConnectingDialog as WifiSelectListDialog
import app.util2.CallbackDispatcher as ActivityResultHandler
import app.util2.AppUtils
import app.util2.DialogDismissListener
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.LocationModeObserver
import app.util2.LocationPermissionCheck
import app.util2.LocationUpdater
import app.log.LogTag
import app.util2.Preference
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.device3.PermissionResultHandler
import result.SettingsResultCallback
import app.util3.ViewUtils
import app.anim.PermissionChecker as PermissionCompat
import text.TextStyles
import app.format.DelayedTask
import app.listener.FragmentCallbackHandler as WifiSelectCallback
import wifi.LocationResultCallback
import addauto.wifi.WifiFragmentTask
import addauto.wifi.WifiPasswordClickAction
import input.PasswordInputFilter as WifiPasswordFilter
import addauto.wifi.WifiPasswordWatcher

class AddAutoWifiFragment : BaseFragment() {

    /**
     * onResume resets this flag to false whenever it finds it set.
     */
    var pendingRefresh = false
    lateinit var tvLink: TextView
    lateinit var btnBack: ImageButton
    lateinit var btnSwitch: ImageButton
    lateinit var btnShow: ImageButton
    lateinit var btnNext: Button
    lateinit var etPassword: EditText
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var tvHint: TextView
    lateinit var etWifiName: EditText
    lateinit var clWifi: ConstraintLayout
    lateinit var btnClearPassword: ImageButton
    lateinit var ivWifi: ImageView
    lateinit var ivPwd: ImageView
    lateinit var tvPwdHint: TextView

    /**
     * initData sets this to true because it starts the password field in plain-text mode.
     */
    var passwordVisible = false
    /**
     * onCreate overwrites this with the "position" argument, which defaults to -2 when absent. The
     * value is echoed back in both outgoing messages so the receiver can tell which slot they
     * belong to.
     */
    var addPosition = -1
    /**
     * Taken from the "data" argument. Its supportWIFIReport flag picks between the
     * selection-dialog mode and the typed-name mode, and its mac filters the reports accepted by
     * dealMsg.
     */
    var bleDevice: BleAutoDeviceBean? = null

    /**
     * Created lazily by updateWifiInfo, and its updates are removed in onDestroy.
     */
    var locationListener: LocationUpdater? = null
    /**
     * Wi-Fi selection dialog, used only when the device reports networks. onResume shows it again
     * while no name has been chosen.
     */
    var dialog: WifiSelectListDialog? = null

    /**
     * Seeded from the "wifi_list" argument and replaced whenever dealMsg accepts a report. It is
     * handed to every new selection dialog.
     */
    var wifiList: ArrayList<WIFIBean> = arrayListOf()
    var selectedWifi: WIFIBean? = null
    /**
     * Set in onCreate when the phone is on 5G but location permission or location services are not
     * ready yet. checkLocationAndWifi consumes it.
     */
    var show5GHint = false

    /**
     * Both launchers are registered in onCreate, because the Activity Result API only allows
     * registration before the fragment is started.
     */
    lateinit var permissionLauncher: ActivityResultLauncher<Any>
    lateinit var settingsLauncher: ActivityResultLauncher<Any>
    /**
     * Each dialog field holds the last dialog of its kind. The isShowing checks use these fields
     * to keep more than one of a kind from opening.
     */
    var hintDialog: InfoDialog? = null
    var permissionDialog: InfoDialog? = null
    var wifi5GDialog: InfoDialog? = null
    var locationDialog: InfoDialog? = null
    var bleDialog: InfoDialog? = null
    /**
     * While this is true, showPermissionHint returns without doing anything.
     */
    var finishing = false
    /**
     * showPermissionHint reads the "WIFI_BLE" entry, and a missing entry counts as false.
     */
    val permissionResults = HashMap<String, Boolean>()

    /**
     * Registered in initData against the location_mode setting and unregistered in onDestroy.
     */
    lateinit var locationObserver: LocationModeObserver

    /**
     * Both callbacks are created once with the fragment, so every updateWifiInfo call passes the
     * same pair to locationListener.
     */
    val onLocationGranted = LocationResultCallback(this, 0)
    val onLocationDenied = LocationResultCallback(this, 1)

    /**
     * Back is consumed and treated like a cancel, so the opener is told the slot was abandoned
     * before the page closes. Other keys return false and go unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendCancelAndExit()
            return true
        }
        return false
    }

    /**
     * Delivered on the main thread. It only reacts to single-target messages with the report
     * action whose device mac equals this fragment's device. data1 must be a BleAutoDeviceBean or
     * the cast throws. A data2 that is not a list becomes an empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealMsg(msg: EventMsg) {
        if (MsgTextHelper.matches(msg, "msg", "single") && msg.action == Action.UPDATE_DEVICE_REPORT_WIFI) {
            if ((msg.data1 as BleAutoDeviceBean).bleDeviceInfo.mac == this.bleDevice?.bleDeviceInfo?.mac) {
                val wifiList = msg.data2 as? ArrayList<WIFIBean> ?: arrayListOf()
                this.wifiList = wifiList
                Logger2.logError(TAG, "wifiList size: " + wifiList.size)
                // The refresh goes through WifiFragmentTask on the UI thread. It is skipped when
                // the fragment has no activity.
                AppUtils.findActivity(this)?.runOnUiThread(WifiFragmentTask(this, 0))
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_add_auto_wifi

    /**
     * All views used here are lateinit fields assigned in initData, so initData must run first.
     * Each WifiPasswordClickAction and WifiPasswordWatcher instance differs only by its code
     * number.
     */
    override fun initView() {
        ClickUtils.setOnClick(btnBack, WifiPasswordClickAction(this, 0))
        ClickUtils.setOnClick(tvLink, WifiPasswordClickAction(this, 5))
        ClickUtils.setOnClick(etWifiName, WifiPasswordClickAction(this, 11))
        ClickUtils.setOnClick(btnSwitch, WifiPasswordClickAction(this, 13))
        ClickUtils.setOnClick(btnShow, WifiPasswordClickAction(this, 14))
        ClickUtils.setOnClick(btnClearPassword, WifiPasswordClickAction(this, 15))
        ClickUtils.setOnClick(btnNext, WifiPasswordClickAction(this, 16))
        etWifiName.addTextChangedListener(WifiPasswordWatcher(this, 0))
        etPassword.addTextChangedListener(WifiPasswordWatcher(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -2 marks a missing argument, distinct from the field's -1 initial value.
        addPosition = requireArguments().getInt("position", -2)
        val parcelable: Parcelable? = requireArguments().getParcelable("data")
        bleDevice = parcelable as? BleAutoDeviceBean
        wifiList = requireArguments().getParcelableArrayList("wifi_list") ?: arrayListOf()
        // Without a position there is nothing to report back to, so the page cancels before
        // registering any launcher.
        if (addPosition == -2) {
            sendCancelAndExit()
            return
        }
        permissionLauncher = registerForActivityResult(
            PermissionRequestContract(1),
            ActivityResultHandler(this, 15)
        )
        settingsLauncher = registerForActivityResult(
            PermissionRequestContract(3),
            SettingsResultCallback(28)
        )
        // The location permission set is chosen by API level and reused below for the 5G check.
        val requiredPermissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> locationPermissionsAndroid12

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> fineLocationPermissions

            else -> coarseLocationPermissions
        }
        // In report mode the network comes from the device's list, so the phone's current band is
        // not checked.
        if (bleDevice?.bleDeviceInfo?.supportWIFIReport == true) {
            return
        }
        val wifiManager =
            hostContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Frequency is in MHz. For example, 5180 lies inside 4901..5899 and continues to the hint,
        // while 2437 returns here.
        val freq = wifiManager.connectionInfo.frequency
        if (freq !in 4901..5899) {
            return
        }

        val context = hostContext
        val allGranted = requiredPermissions.all { PermissionCompat.check(context, it) == 0 }
        // The hint is shown at once only when permissions are granted and location is on.
        // Otherwise show5GHint defers it.
        if (allGranted) {
            if (LocationPermissionCheck.isLocationEnabled(hostContext)) {
                // show 5g hint
                if (wifi5GDialog?.isShowing == true) {
                    return
                }
                if (locationDialog?.isShowing == true) {
                    return
                }
                if (permissionDialog?.isShowing == true) {
                    return
                }
                // The dialog is not cancelable, so one of its two buttons must be pressed.
                val builder = HintDialog.DialogBuilder(hostContext)
                builder.setContent(LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_WIFI_5G_ERR))
                builder.dialog.setCancelable(false)
                builder.setPositiveButton(
                    LocaleText.getText(StringKey.ADD_DEVICE_GO_TO_CONNECT),
                    WifiPasswordClickAction(this, 1)
                )
                builder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                    DialogDismissListener(14)
                )
                wifi5GDialog = builder.create(false)
                wifi5GDialog?.show()
                return
            }
        }
        // 5G wifi, but permission or location not available yet: show the 5g hint once both are available
        show5GHint = true
    }

    /**
     * Undoes the registrations made in onStart and initData and dismisses every dialog the
     * fragment may still hold.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationListener?.removeUpdates()
        locationListener = null
        dialog?.dismiss()
        dialog = null
        permissionDialog?.dismiss()
        locationDialog?.dismiss()
        wifi5GDialog?.dismiss()
        bleDialog?.dismiss()
        hintDialog?.dismiss()
        NetWorkMonitorManager.getInstance().unregister(this)
        locationObserver.context.contentResolver.unregisterContentObserver(locationObserver)
    }

    /**
     * Records the state name in Business.networkState and posts WifiFragmentTask on the UI thread.
     * updateWifiInfo runs only while resumed, so a change in the background starts no location
     * updates; the next onResume reaches it through the permission chain.
     */
    @NetWorkMonitor
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        Logger2.logError(TAG, "onNetWorkStateChange")
        Logger2.logError("onNetWorkStateChange", netWorkState.name)
        Business.networkState = netWorkState.name
        AppUtils.findActivity(this)?.runOnUiThread(WifiFragmentTask(this, 1))
        if (isResumed) {
            updateWifiInfo()
        }
    }

    /**
     * If the device reports networks, the selection dialog exists but is hidden, and no name was
     * picked, the dialog is reopened. A null dialog is left alone. The permission chain then runs
     * again to pick up anything granted in system settings.
     */
    override fun onResume() {
        super.onResume()
        if (bleDevice?.bleDeviceInfo?.supportWIFIReport == true) {
            if (etWifiName.text.isEmpty() && dialog?.isShowing == false) {
                dialog?.show()
            }
        }
        if (pendingRefresh) {
            pendingRefresh = false
        }
        showPermissionHint()
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with the unregister in onDestroy.
        NetWorkMonitorManager.getInstance().register(this)
    }

    /**
     * Binds the views, applies fonts, image styles and localized texts, configures both fields,
     * starts the location observer, and picks the page mode before running the permission chain.
     */
    override fun initData() {
        tvLink = requireView().findViewById<TextView>(R.id.tvLink)
        btnBack = requireView().findViewById<ImageButton>(R.id.btnBack)
        btnSwitch = requireView().findViewById<ImageButton>(R.id.btnSwitch)
        btnShow = requireView().findViewById<ImageButton>(R.id.btnShow)
        btnNext = requireView().findViewById<Button>(R.id.btnNext)
        etPassword = requireView().findViewById<EditText>(R.id.etPassword)
        tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvSubTitle = requireView().findViewById<TextView>(R.id.tvSubTitle)
        tvHint = requireView().findViewById<TextView>(R.id.tvHint)
        etWifiName = requireView().findViewById<EditText>(R.id.etWifiName)
        clWifi = requireView().findViewById<ConstraintLayout>(R.id.clWifi)
        btnClearPassword = requireView().findViewById<ImageButton>(R.id.btnClearPassword)
        ivWifi = requireView().findViewById<ImageView>(R.id.ivWifi)
        ivPwd = requireView().findViewById<ImageView>(R.id.ivPwd)
        tvPwdHint = requireView().findViewById<TextView>(R.id.tvPwdHint)

        ViewUtils.applyLevel4TitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvSubTitle)
        TextStyles.applyContentFontStyle(tvHint)
        UiConfigUtils.applyFontStyle(tvLink, UiConfigHolder.getConfig().fontStyle.text_information_t3)
        UiConfigUtils.applyImageStyle(ivWifi, UiConfigHolder.getConfig().imageStyle.img_secondary_icon)
        UiConfigUtils.applyImageStyle(ivPwd, UiConfigHolder.getConfig().imageStyle.img_secondary_icon)
        UiConfigUtils.applyFontStyle(etWifiName, UiConfigHolder.getConfig().fontStyle.level_2_title)
        UiConfigUtils.applyHintFontStyle(etWifiName, UiConfigHolder.getConfig().fontStyle.level_2_content)
        UiConfigUtils.applyFontStyle(etPassword, UiConfigHolder.getConfig().fontStyle.level_2_title)
        UiConfigUtils.applyHintFontStyle(etPassword, UiConfigHolder.getConfig().fontStyle.level_2_content)
        UiConfigUtils.applyImageStyle(btnSwitch, UiConfigHolder.getConfig().imageStyle.img_secondary_icon)
        UiConfigUtils.applyImageStyle(btnShow, UiConfigHolder.getConfig().imageStyle.img_secondary_icon)
        UiConfigUtils.applyImageStyle(btnClearPassword, UiConfigHolder.getConfig().imageStyle.img_auxiliary_icon)
        ViewUtils.applyDisabledButtonStyle(
            btnNext,
            ViewUtils.defaultButtonStyle()
        )
        UiConfigUtils.applyFontStyle(tvPwdHint, UiConfigHolder.getConfig().fontStyle.level_5_content_alarm)

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE)
        tvLink.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_HINT_HYPER_LINK)
        etWifiName.hint = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_NAME)
        etPassword.hint = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_PASSWORD)
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
        tvPwdHint.text = LocaleText.getText(StringKey.WIFI_PWD_LENGTH_HINT)
        // Removing the key listener and focus makes the name read-only. The SSID can then only
        // arrive through fillWifiFields or the selection flow.
        etWifiName.keyListener = null
        etWifiName.isFocusable = false
        // Length is capped at 63, the WPA passphrase maximum. fillWifiFields enforces the lower
        // bound of 8.
        val wifiPasswordFilter = WifiPasswordFilter(0)
        etPassword.filters =
            arrayOf<InputFilter>(wifiPasswordFilter, InputFilter.LengthFilter(63))

        val text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_HINT)
        // The link text is shown separately in tvLink, so the placeholder is dropped from the
        // hint.
        tvHint.text = text.replace("[hyper_link]", "")

        // HideReturnsTransformationMethod renders characters as typed, so the password starts
        // visible. This matches the ic_show icon and passwordVisible = true.
        etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        etPassword.setSelection(etPassword.text.length)
        btnShow.setImageResource(R.drawable.ic_show)
        passwordVisible = true

        // The clear button appears only when there is text to clear.
        if (etPassword.text.toString().isNotEmpty()) {
            btnClearPassword.visibility = View.VISIBLE
        } else {
            btnClearPassword.visibility = View.INVISIBLE
        }

        // Watching Settings.Secure "location_mode" lets the fragment react when location is
        // toggled. Handler() binds to the current thread's looper.
        locationObserver = LocationModeObserver(this, hostContext, Handler(), 1)
        val uriFor = Settings.Secure.getUriFor("location_mode")
        locationObserver.context.contentResolver.registerContentObserver(uriFor, false, locationObserver)

        // Three modes. If the device reports networks, the name row is hidden and a selection
        // dialog opens with nothing preselected. If AppUtils.shouldHideWifiName is true, the name
        // row is hidden and the subtitle asks only for the password. Otherwise the name row is
        // shown.
        if (bleDevice?.bleDeviceInfo?.supportWIFIReport == true) {
            clWifi.visibility = View.GONE
            val builder = WifiSelectDialog.DialogBuilder(hostContext)
            builder.wifiList = wifiList
            builder.selectedSsid = null
            builder.support5G = bleDevice?.bleDeviceInfo?.support5G ?: false
            builder.listener = WifiSelectCallback(this, 2)
            // The builder only gathers the values, which are passed straight into the list
            // dialog's constructor. The listener is cast to the dialog's tip-listener type.
            val selectDialog = WifiSelectListDialog(
                builder.context,
                builder.wifiList,
                builder.selectedSsid ?: "",
                builder.support5G
            )
            selectDialog.tipListener = builder.listener as app.dialog.AccountDeleteObserver?
            dialog = selectDialog
            selectDialog.show()
        } else if (AppUtils.shouldHideWifiName(hostContext)) {
            // In password-only mode, a 5G dialog opened in onCreate is closed.
            if (wifi5GDialog?.isShowing == true) {
                wifi5GDialog?.dismiss()
                wifi5GDialog = null
            }
            clWifi.visibility = View.GONE
            tvSubTitle.text = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace(
                "[name]",
                LocaleText.getText(StringKey.ADD_DEVICE_WIFI_PASSWORD)
            )
        } else if (AppUtils.isWifiConnected(hostContext)) {
            clWifi.visibility = View.VISIBLE
            tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE)
        } else {
            clWifi.visibility = View.VISIBLE
            tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE)
        }
        // Runs last so that every view and dialog field the chain touches is ready.
        showPermissionHint()
    }

    /**
     * Posts the position and device to the main add page with the cancel action, then closes. Both
     * sendCancelAndExit and sendWifiInfo post before closePage.
     */
    fun sendCancelAndExit() {
        val msg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("AddAutoMainFragment")
        msg.action = Action.AUTO_RECEIVE_CANCEL_ADD
        msg.data1 = addPosition
        msg.data2 = bleDevice
        EventBus.getDefault().post(msg)
        closePage()
    }

    /**
     * Sends name, password and position. An empty password is allowed here, which fillWifiFields
     * permits for open networks.
     */
    fun sendWifiInfo() {
        val password = etPassword.text.toString()
        val msg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("AddAutoMainFragment")
        msg.action = Action.AUTO_RECEIVE_WIFI_INFO
        msg.data1 = etWifiName.text.toString()
        msg.data2 = password
        msg.data3 = addPosition
        EventBus.getDefault().post(msg)
        closePage()
    }

    /**
     * Runs action immediately in report mode. Otherwise the permission set for the API level must
     * be granted, or the permission dialog is shown and action does not run. If Bluetooth is
     * unavailable, a dialog offers settings, and its cancel button gets a ResultHandler holding
     * action. Below API S only location permissions are checked.
     */
    fun checkBlePermissionThen(action: () -> Unit) {
        if (bleDevice?.bleDeviceInfo?.supportWIFIReport == true) {
            action.invoke()
            return
        }
        val context = hostContext
        val blePermissionOk = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> blePermissions

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> fineLocationPermissions

            else -> coarseLocationPermissions
        }.all { PermissionCompat.check(context, it) == 0 }
        if (!blePermissionOk) {
            showPermissionHint()
        } else if (!BleManager.instance.isAvailable()) {
            if (bleDialog?.isShowing == true) {
                bleDialog?.dismiss()
                bleDialog = null
            }
            val builder = HintDialog.DialogBuilder(hostContext)
            builder.setContent(LocaleText.getText(StringKey.ANDROID_OPEN_BLE_HINT))
            builder.setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                WifiPasswordClickAction(this, 10)
            )
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), ResultHandler(action, 4))
            bleDialog = builder.create(false)
            bleDialog?.show()
        } else {
            action.invoke()
        }
    }

    /**
     * If location services are off, a non-cancelable settings dialog replaces any earlier one and
     * the method stops. The 5G hint and updateWifiInfo then wait for a later pass.
     */
    fun checkLocationAndWifi() {
        if (!LocationPermissionCheck.isLocationEnabled(hostContext)) {
            if (locationDialog?.isShowing == true) {
                locationDialog?.dismiss()
                locationDialog = null
            }
            val builder = HintDialog.DialogBuilder(hostContext)
            builder.setContent(LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_WIFI_LOCATION))
            builder.dialog.setCancelable(false)
            builder.setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                WifiPasswordClickAction(this, 8)
            )
            builder.setNegativeButton(
                LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT),
                WifiPasswordClickAction(this, 9)
            )
            locationDialog = builder.create(false)
            locationDialog?.show()
            return
        }
        // The flag is cleared before the checks, so the hint is tried only once. Example: onCreate
        // saw 5 GHz before permission was granted; after the grant, the first pass here shows the
        // hint. If another dialog is showing at that moment, the hint is dropped.
        if (show5GHint) {
            show5GHint = false
            if (bleDevice?.bleDeviceInfo?.supportWIFIReport != true) {
                val wifiManager =
                    hostContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val freq = wifiManager.connectionInfo.frequency
                if (freq in 4901..5899) {
                    if (wifi5GDialog?.isShowing != true && locationDialog?.isShowing != true && permissionDialog?.isShowing != true) {
                        val builder = HintDialog.DialogBuilder(hostContext)
                        builder.setContent(LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_WIFI_5G_ERR))
                        builder.dialog.setCancelable(false)
                        builder.setPositiveButton(
                            LocaleText.getText(StringKey.ADD_DEVICE_GO_TO_CONNECT),
                            WifiPasswordClickAction(this, 7)
                        )
                        builder.setNegativeButton(
                            LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                            DialogDismissListener(17)
                        )
                        wifi5GDialog = builder.create(false)
                        wifi5GDialog?.show()
                    }
                }
            }
        }
        // Reached only when location services are on.
        updateWifiInfo()
    }

    /**
     * First link of the chain. If a needed permission is missing, it shows a permission dialog and
     * stops. Otherwise it moves on to checkLocationAndWifi.
     */
    fun showPermissionHint() {
        if (finishing) {
            return
        }
        val hasWifi = permissionResults["WIFI_BLE"] ?: false
        var hint = LocaleText.getText(StringKey.GET_WIFI_PERM_HINT)

        // On API S and above, the hint text and request set follow which group is missing.
        // Example: location granted but Bluetooth not gives GET_BLE_PERM_HINT with blePermissions.
        // When both groups are granted, nothing below counts as missing and the chain moves on.
        // Below S only location permissions are checked, and the hint stays GET_WIFI_PERM_HINT.
        val permissions: Array<String> = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                val hasWifiPermission =
                    locationPermissionsAndroid12.all { PermissionCompat.check(hostContext, it) == 0 }
                val hasBlePermission =
                    blePermissions.all { PermissionCompat.check(hostContext, it) == 0 }
                if (!hasWifiPermission && !hasBlePermission) {
                    hint = LocaleText.getText(StringKey.ANDROID_GET_WIFI_BLE_PERM_HINT)
                    locationPermissionsAndroid12 + blePermissions
                } else if (!hasBlePermission) {
                    hint = LocaleText.getText(StringKey.GET_BLE_PERM_HINT)
                    blePermissions
                } else if (!hasWifiPermission) {
                    hint = LocaleText.getText(StringKey.GET_WIFI_PERM_HINT)
                    locationPermissionsAndroid12
                } else {
                    hint = LocaleText.getText(StringKey.ANDROID_GET_WIFI_BLE_PERM_HINT)
                    locationPermissionsAndroid12 + blePermissions
                }
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> fineLocationPermissions
            else -> coarseLocationPermissions
        }

        // set when a missing permission can no longer be requested by the system dialog
        val denied = Ref.BooleanRef()
        val permissionsDenied = ArrayList<String>()
        permissions.forEach { permission ->
            if (PermissionCompat.check(hostContext, permission) != 0) {
                permissionsDenied.add(permission)
            }
        }
        // shouldShowRationale is false both for a permission never asked and for one the system
        // will no longer prompt for. Any such missing permission sets denied.
        permissionsDenied.forEach { permission ->
            if (!PermissionUtils.shouldShowRationale(
                    requireActivity(),
                    permission
                )
            ) {
                denied.element = true
            }
        }
        var btnHint = LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT)
        // Only when an earlier request is recorded under "WIFI_BLE" does a false rationale count
        // as a lasting denial, and then the denied hint is shown.
        if (hasWifi && denied.element) {
            hint = LocaleText.getText(StringKey.ANDROID_PERM_DENIED_HINT)
            btnHint = LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT)
        }
        val context = hostContext
        // If any permission is missing, a non-cancelable dialog appears unless one is already up.
        // The method returns either way, so the rest of the chain waits. PermissionResultHandler
        // gets hasWifi, denied and the permission set to decide what the positive button does.
        if (permissions.any { PermissionCompat.check(context, it) != 0 }) {
            if (permissionDialog?.isShowing == true) {
                return
            }
            val builder = HintDialog.DialogBuilder(hostContext)
            builder.setContent(hint)
            val builderDialog = builder.dialog
            builderDialog.setCancelable(false)
            builderDialog.setCanceledOnTouchOutside(false)
            builder.setPositiveButton(btnHint, PermissionResultHandler(hasWifi, denied, this, permissions, 2))
            builder.setNegativeButton(
                LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT),
                WifiPasswordClickAction(this, 2)
            )
            permissionDialog = builder.create(false)
            permissionDialog?.show()
            return
        }
        checkLocationAndWifi()
    }

    /**
     * In report mode, any open selection dialog is replaced by a new one built from the latest
     * wifiList, with the current name preselected. Otherwise the system Wi-Fi settings open in a
     * new task.
     */
    fun showWifiSelectDialog() {
        if (bleDevice != null && bleDevice?.bleDeviceInfo?.supportWIFIReport == true) {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
                dialog = null
            }
            val builder = WifiSelectDialog.DialogBuilder(hostContext)
            builder.wifiList = wifiList
            builder.selectedSsid = etWifiName.text.toString()
            builder.support5G = bleDevice?.bleDeviceInfo?.support5G ?: false
            builder.listener = WifiSelectCallback(this, 7)
            val selectDialog = WifiSelectListDialog(
                builder.context,
                builder.wifiList,
                builder.selectedSsid ?: "",
                builder.support5G
            )
            selectDialog.tipListener = builder.listener as app.dialog.AccountDeleteObserver?
            dialog = selectDialog
            selectDialog.show()
            return
        }

        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun updateWifiInfo() {
        // Below API O the list is empty, so hasPermission is true.
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> locationPermissionsAndroid12

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> fineLocationPermissions

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> coarseLocationPermissions

            else -> arrayOf<String>()
        }
        val context = hostContext
        val hasPermission =
            permissions.all { PermissionCompat.check(context, it) == 0 }
        // Location updates start only when location is on and the home is not marked as a formal
        // location. A null home counts as not formal.
        if (LocationPermissionCheck.isLocationEnabled(hostContext)) {
            if (Business.mHome?.isFormalLocation != true) {
                if (locationListener == null) {
                    locationListener = LocationUpdater()
                }
                locationListener?.requestUpdates(onLocationGranted, onLocationDenied)
            }
        }

        // In report mode the phone's own Wi-Fi link does not matter, so the scan is skipped.
        if (bleDevice?.bleDeviceInfo?.supportWIFIReport == true) {
            return
        }
        Logger2.logError(TAG, "updateWifiInfo")
        // A mutable box lets the result be handed to DelayedTask.
        val wifiConnected = Ref.BooleanRef()
        val connectivityManager =
            RalnolixApp.instance.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Scanning stops at the first network that has Wi-Fi transport on interface "wlan0".
        // Without such a network, the flag stays false.
        for (network in connectivityManager.allNetworks) {
            val linkProperties = connectivityManager.getLinkProperties(network)
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                && linkProperties?.interfaceName == "wlan0"
            ) {
                wifiConnected.element = true
                break
            }
        }
        AppUtils.findActivity(this)?.runOnUiThread(
            DelayedTask(wifiConnected, hasPermission, this)
        )
    }

    companion object {

        @JvmStatic
        fun fillWifiFields(fragment: AddAutoWifiFragment, bean: WIFIBean) {
            fragment.selectedWifi = bean
            fragment.etWifiName.setText(bean.ssid)
            // saved password for this ssid, "|" when none was saved
            val wifiInfo: String by Preference("wifi_" + bean.ssid, "|")
            if (wifiInfo != "|") {
                fragment.etPassword.setText(wifiInfo)
                fragment.etPassword.setSelection(wifiInfo.length)
            } else {
                fragment.etPassword.editableText.clear()
            }
            val encryptType = bean.encryptType
            if (encryptType != null) {
                if (encryptType == 0) {
                    fragment.etPassword.text.clear()
                    fragment.etPassword.hint =
                        LocaleText.getText(StringKey.WIFI_NO_PWD_HINT)
                    fragment.etPassword.keyListener = null
                    fragment.etPassword.isFocusable = false
                    fragment.btnNext.isEnabled = true
                    fragment.tvPwdHint.visibility = View.GONE
                    return
                }
                // Focus and the key listener are restored here because an earlier open-network
                // selection may have removed them.
                fragment.etPassword.isFocusable = true
                fragment.etPassword.isFocusableInTouchMode = true
                fragment.etPassword.isClickable = true
                fragment.etPassword.keyListener = TextKeyListener.getInstance()
                fragment.etPassword.hint =
                    LocaleText.getText(StringKey.ADD_DEVICE_WIFI_PASSWORD)
                fragment.btnNext.isEnabled = fragment.etPassword.length() >= 8
                if (fragment.btnNext.isEnabled) {
                    fragment.tvPwdHint.visibility = View.GONE
                } else {
                    fragment.tvPwdHint.visibility = View.VISIBLE
                }
                return
            }
            fragment.etPassword.isFocusable = true
            fragment.etPassword.isFocusableInTouchMode = true
            fragment.etPassword.isClickable = true
            fragment.etPassword.keyListener = TextKeyListener.getInstance()
            fragment.etPassword.hint =
                LocaleText.getText(StringKey.ADD_DEVICE_WIFI_PASSWORD)
            fragment.btnNext.isEnabled = if (fragment.etPassword.text.isEmpty()) {
                true
            } else {
                fragment.etPassword.text.length >= 8
            }
            if (fragment.btnNext.isEnabled) {
                fragment.tvPwdHint.visibility = View.GONE
            } else {
                fragment.tvPwdHint.visibility = View.VISIBLE
            }
        }

        /**
         * The permission arrays below are picked by API level in onCreate, checkBlePermissionThen,
         * showPermissionHint and updateWifiInfo.
         */
        @JvmField
        val coarseLocationPermissions = arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION"
        )

        @JvmField
        val fineLocationPermissions = arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
        )

        /**
         * Holds the same two permissions as fineLocationPermissions and is used in the API S and
         * above branches.
         */
        @JvmField
        val locationPermissionsAndroid12 = arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
        )

        /**
         * These Bluetooth runtime permissions are checked only on API S and above.
         */
        @JvmField
        val blePermissions = arrayOf(
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE"
        )
    }
}
