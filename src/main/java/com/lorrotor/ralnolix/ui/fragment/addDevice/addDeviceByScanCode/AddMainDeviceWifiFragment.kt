/*
 * Runs the Wi-Fi step of an add-device flow: it gathers the network name and password, gates
 * progress on location and Bluetooth permissions, location services and the Bluetooth radio, warns
 * about 5 GHz connections, and hands the credentials to the next configured step page. onCreate
 * reads the flow position from the arguments, registers the result launchers and either shows the
 * 5 GHz warning or defers it through pending5GCheck. initData binds and styles the views, watches
 * the system location mode and calls checkPermissions, which onResume calls again. When everything
 * is granted, checkPermissions leads to checkLocationState, then updateWifiInfo, which posts its
 * result to the UI thread. onStart registers the network monitor, and onDestroy releases it
 * together with the observer, the location updates and every dialog.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import sydaTra.GpsLocationListener
import sydaTra.PasswordTextWatcher
import sydaTra.WifiFragmentCallback
import sydaTra.WifiSetupActions
import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import ble.BleManager
import org.greenrobot.eventbus.EventBus
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.BaseFragmentActivity
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.utils.network.NetWorkMonitor
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.lorrotor.ralnolix.utils.network.NetWorkState
import app.util2.AppUtils
import app.util2.CallbackDispatcher
import app.util2.CallbackDispatcher2
import app.util2.LocaleText
import app.util2.LocationModeObserver
import app.util2.LocationPermissionCheck
import app.util2.LocationUpdater
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import compat.PermissionUtils
import contract.PermissionRequestContract
import app.dialog.InfoDialog
import app.bundle.BundleUtils
import input.PasswordInputFilter
import androidx.activity.result.ActivityResultLauncher
import logging.LogHelper
import app.device3.PermissionResultHandler
import app.splash.SwitchRunnable
import theme.applyDisabledButtonStyle
import theme.applyImportantIcon
import theme.applyNavigationTitleFont as applyNavigationBarFont
import theme.applyMainTitleFont
import app.anim.PermissionChecker
import theme.styleHintText as applyHintFont
import app.async.TaskRunnable
import app.util3.ViewUtils
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class AddMainDeviceWifiFragment : BaseFragment() {
    /**
     * Position in the configured flow, read from the arguments; goNext looks for a step numbered
     * step + 1 whose group equals branch.
     */
    var branch = 0
    var step = 0
    /**
     * When the arguments carry no config, onCreate finishes the host activity, and goNext then
     * finds zero steps and does nothing.
     */
    var deviceConfig: AddDeviceConfigBean? = null
    var needFilter = false
    /**
     * Set from the "fromLANTimeOut" argument; it switches handleBack from a plain pop to the
     * unwind of activities and the router event.
     */
    var fromLanTimeout = false
    /**
     * Registered in onCreate with PermissionRequestContract(1) and CallbackDispatcher(this, 18);
     * result launchers have to be registered while the fragment is being created, not later.
     */
    lateinit var enableLauncher : ActivityResultLauncher<Any>
    /**
     * Each dialog is kept in a field so the checks can see whether one is already showing, replace
     * it, and dismiss all of them in onDestroy.
     */
    var permissionDialog: InfoDialog? = null
    var locationDialog: InfoDialog? = null
    var bleDialog: InfoDialog? = null
    var fiveGHintDialog: InfoDialog? = null
    var hintDialog: InfoDialog? = null
    /**
     * Set in onCreate when the phone is on 5 GHz but the permissions are not yet granted;
     * checkLocationState clears it the first time location permission is present, so each deferral
     * yields at most one warning.
     */
    var pending5GCheck = false
    lateinit var linkText: TextView
    lateinit var switchButton: ImageButton
    lateinit var wifiNameEdit: EditText
    lateinit var showButton: ImageButton
    lateinit var passwordEdit: EditText
    lateinit var clearPasswordButton: ImageButton
    lateinit var nextButton: Button
    /**
     * Set to true in initData together with the closed-eye icon.
     */
    var passwordHidden = false
    lateinit var backButton: ImageButton
    lateinit var titleText: TextView
    lateinit var subTitleText: TextView
    lateinit var hintText: TextView
    lateinit var wifiLayout: ConstraintLayout
    lateinit var wifiIcon: ImageView
    lateinit var passwordIcon: ImageView
    lateinit var passwordHintText: TextView
    /**
     * checkPermissions reads the "WIFI_BLE" key, and a missing key counts as false.
     */
    val stateCache = hashMapOf<String, Boolean>()
    val primaryCallback = WifiFragmentCallback(this, 0)
    val secondaryCallback = WifiFragmentCallback(this, 1)
    /** The GPS and network listeners of the scan location updates (scanTask). */
    val locationListener = GpsLocationListener(this, 0)
    val locationFailListener = GpsLocationListener(this, 1)

    /**
     * With location permission, it first shows any deferred 5 GHz warning and then refreshes the
     * Wi-Fi info, whether or not the warning appeared; without it, it shows a non-cancelable
     * dialog whose buttons lead to settings or cancel.
     */
    fun checkLocationState() {
        val activity = getHostContext()
        if (LocationPermissionCheck.hasPermission(activity)) {
            if (pending5GCheck) {
                pending5GCheck = false
                val wifiInfo = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // The frequency is in MHz, so a channel at 5180 falls inside 4901..5899 and
                // triggers the warning, while 2437 (a 2.4 GHz channel) does not.
                val frequency = wifiInfo.connectionInfo.frequency
                // Connected to a 5 GHz network and no other dialog is showing
                if (frequency in 4901..5899 && (fiveGHintDialog == null || (fiveGHintDialog?.isShowing == false)) &&
                    (locationDialog == null || (locationDialog?.isShowing == false)) && (permissionDialog == null || (permissionDialog?.isShowing == false))) {
                    val builder = HintDialog.DialogBuilder(activity)
                    builder.setMessage(LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_WIFI_5G_ERR))
                    // Non-cancelable, so back and outside taps cannot close it and one of the two
                    // buttons has to be chosen.
                    builder.dialog.setCancelable(false)
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.ADD_DEVICE_GO_TO_CONNECT),
                        WifiSetupActions(this, 5)
                    )
                    builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_OK_TEXT), CallbackDispatcher2(23))
                    fiveGHintDialog = builder.create(false)
                    fiveGHintDialog?.show()
                }
            }
            this@AddMainDeviceWifiFragment.updateWifiInfo()
        } else {
            // Any location dialog still showing is dismissed before a new one is built, so
            // repeated calls (for example from each onResume) leave one on screen, not a stack.
            if (locationDialog != null && locationDialog?.isShowing == true) {
                locationDialog?.dismiss()
                locationDialog = null
            }
            val builder = HintDialog.DialogBuilder(activity)
            builder.setMessage(LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_WIFI_LOCATION))
            builder.dialog.setCancelable(false)
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT), WifiSetupActions(this, 6))
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), WifiSetupActions(this, 7))
            locationDialog = builder.create(false)
            locationDialog?.show()
        }
    }

    /**
     * Looks for a connected network that uses the Wi-Fi transport on interface "wlan0" and passes
     * the yes/no result to TaskRunnable(7) on the UI thread.
     */
    fun updateWifiInfo() {
        Logger2.logError(logTag, "updateWifiInfo")
        // A BooleanRef starts as false, so an empty network list or no match reports false; it is
        // a holder so that the runnable receives the value set inside the loop.
        val hasWlan = Ref.BooleanRef()
        val app = RalnolixApp.mContext.applicationContext
        val connectivityManager =
            app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = connectivityManager.allNetworks
        val networkCount = networks.size
        var index = 0
        while (true) {
            if (index >= networkCount) {
                break
            }
            val network = networks[index]
            val linkProperties: LinkProperties? = connectivityManager.getLinkProperties(network)
            val networkCapabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
            // A null capability object is treated as not Wi-Fi; a null LinkProperties gives a null
            // name, which never equals "wlan0".
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                val interFaceAddrName = linkProperties?.interfaceName
                if (interFaceAddrName == "wlan0") {
                    hasWlan.element = true
                    break
                }
            }
            ++index
        }

        // The safe call means nothing is posted when no base activity is returned.
        val activity: Activity? = AppUtils.getBaseActivity(this)
        activity?.runOnUiThread(TaskRunnable(7, hasWlan, this))
    }


    companion object {
        /** A new page; the caller sets its arguments. */
        val instance get() = AddMainDeviceWifiFragment()
        // Permission arrays for different Android API levels
        // Below Android 9 (API 28), only coarse location is needed
        @JvmField
        val locationPermsPre28 = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // For Android 28-30 (Pie to R), both coarse and fine location are needed
        @JvmField
        val locationPermsPre31 = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        // For Android 31+ (S and above), coarse and fine location are needed
        @JvmField
        val locationPerms31 = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        // Bluetooth permissions required for Android 31+ (S and above)
        @JvmField
        val bluetoothPerms = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE
        )

    }

    /**
     * Registered in onCreate with PermissionRequestContract(3) and CallbackDispatcher(this, 3).
     */
    lateinit var permissionLauncher : ActivityResultLauncher<Any>
    /**
     * Picks the permission set for the running SDK, works out the hint text, and shows one
     * permission dialog at the first permission that is not granted; only when all are granted
     * does it continue to checkLocationState.
     */
    fun checkPermissions() {
        val wifiBle = stateCache["WIFI_BLE"] ?: false

        var sDesc_NearBy = LocaleText.getText(StringKey.GET_WIFI_PERM_HINT)
        // Get the appropriate permissions based on Android version
        val perms: Array<String> = if (Build.VERSION.SDK_INT in Build.VERSION_CODES.P until Build.VERSION_CODES.S) {
            locationPermsPre31
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            locationPermsPre28
        } else {
            // On API 31+, location and Bluetooth are checked as two groups so the request and its
            // message can name only what is missing.
            var permsOld = locationPerms31
            var coarseLocationGranted = true
            for (p in permsOld) {
                if (PermissionChecker.checkSelfPermission(this.getHostContext(), p) != PackageManager.PERMISSION_GRANTED) {
                    coarseLocationGranted = false
                    break
                }
            }

            var coarseLocationGranted2 = true
            for (i in bluetoothPerms) {
                if (PermissionChecker.checkSelfPermission(this.getHostContext(), i) != PackageManager.PERMISSION_GRANTED) {
                    coarseLocationGranted2 = false
                    break
                }
            }
            // For example, with location granted but BLUETOOTH_SCAN denied, the first flag stays
            // true and the second becomes false, so the second branch asks for the three Bluetooth
            // permissions with the BLE hint; with both groups missing, all five are asked for
            // together.
            if (!coarseLocationGranted && !coarseLocationGranted2) {
                sDesc_NearBy = LocaleText.getText(StringKey.ANDROID_GET_WIFI_BLE_PERM_HINT)
                permsOld = permsOld + bluetoothPerms
            } else if (!coarseLocationGranted2) {
                sDesc_NearBy = LocaleText.getText(StringKey.GET_BLE_PERM_HINT)
                permsOld = bluetoothPerms
            } else if (!coarseLocationGranted) {
                sDesc_NearBy = LocaleText.getText(StringKey.GET_WIFI_PERM_HINT)
            } else {
                sDesc_NearBy = LocaleText.getText(StringKey.ANDROID_GET_WIFI_BLE_PERM_HINT)
                permsOld = permsOld + bluetoothPerms
            }

            permsOld
        }

        // Passed by reference into PermissionResultHandler, so the handler sees the value computed
        // by the loop below.
        val shouldShowRationale = Ref.BooleanRef()


        // 遍历所有的权限
        val permissionNames: MutableList<String> = java.util.ArrayList()
        // Builds the list of permissions still missing; it is used only to decide the rationale
        // flag.
        for (i in 0 until perms.size) {
            val names = arrayOfNulls<String>(1)
            names[0] = perms[i]

            // 表示这个权限还没有允许
            if (PermissionChecker.checkSelfPermission(this.getHostContext(), names[0]!!) != PackageManager.PERMISSION_GRANTED) {
                permissionNames.add(names[0]!!)
            }

        }


        val iterator: Iterator<String> = permissionNames.iterator()
        while (iterator.hasNext()) {
            val permission = iterator.next()
            // shouldShowRequestPermissionRationale returns false both before the first request and
            // after the user picks "don't ask again", so the flag is true when any missing
            // permission falls into one of those two states.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this.requireActivity(), permission)) {
                shouldShowRationale.element = true
            }
        }


        var sureStr = LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT)
        // Only when the cached "WIFI_BLE" flag is true is the message switched to the denied hint;
        // the button label stays the settings text either way.
        if (wifiBle && shouldShowRationale.element) {
            sDesc_NearBy = LocaleText.getText(StringKey.ANDROID_PERM_DENIED_HINT)
            sureStr = LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT)
        }



        val permsToCheck: Array<out String> = perms
        var index = 0
        val count = perms.size

        // Goes through the chosen set in order; the first missing permission decides the outcome,
        // so at most one dialog is built per call.
        while (index < count) {
            val p = permsToCheck[index]
            if (PermissionChecker.checkSelfPermission(this.getHostContext(), p) != PackageManager.PERMISSION_GRANTED) {
                // A permission dialog that is already showing is kept, and the method returns
                // without reaching checkLocationState.
                if (this.permissionDialog != null && this.permissionDialog!!.isShowing) {
                    return
                }
                val builder: HintDialog.DialogBuilder = HintDialog.DialogBuilder(this.getHostContext())
                builder.setMessage(sDesc_NearBy)
                val dialog: Dialog = builder.dialog
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                // The handler receives the permission set, the cached flag and the rationale
                // holder to act on the positive tap.
                builder.setPositiveButton(sureStr, PermissionResultHandler(wifiBle, shouldShowRationale, this, perms, 3))
                builder.setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT),
                    WifiSetupActions(this, 12)
                )
                permissionDialog = builder.create(false)
                permissionDialog!!.show()
                return
            }
            ++index
        }

        checkLocationState()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_device_by_scan_code_wifi
    }


    /**
     * Uses the lateinit views bound in initData, so initData has to run first; every button goes
     * through a safe-click wrapper with its own WifiSetupActions code, and both text fields get a
     * PasswordTextWatcher.
     */
    override fun initView() {
        ViewUtils.setSafeClickListener(
            backButton,
            WifiSetupActions(this, 14)
        )
        ViewUtils.setSafeClickListener(
            linkText,
            WifiSetupActions(this, 15)
        )
        ViewUtils.setSafeClickListener(
            switchButton,
            WifiSetupActions(this, 0)
        )
        ViewUtils.setSafeClickListener(
            showButton,
            WifiSetupActions(this, 1)
        )
        ViewUtils.setSafeClickListener(
            clearPasswordButton,
            WifiSetupActions(this, 2)
        )
        ViewUtils.setSafeClickListener(
            nextButton,
            WifiSetupActions(this, 3)
        )
        wifiNameEdit.addTextChangedListener(PasswordTextWatcher(this, 0))
        passwordEdit.addTextChangedListener(PasswordTextWatcher(this, 1))
    }

    /**
     * Registered in initData on the system location-mode setting and unregistered in onDestroy.
     */
    lateinit var locationObserver: LocationModeObserver
    /**
     * Binds and styles the views, sets the localized texts and password rules, starts watching
     * location mode, picks the layout from the current Wi-Fi band, and ends with a permission
     * check.
     */
    override fun initData() {
        linkText = requireView().findViewById(R.id.tvWifiSwitch)
        backButton = requireView().findViewById(R.id.btnBack)
        switchButton = requireView().findViewById(R.id.btnSwitch)
        showButton = requireView().findViewById(R.id.btnShowPassword)
        nextButton = requireView().findViewById(R.id.btnNext)
        passwordEdit = requireView().findViewById(R.id.editWifiPassword)
        titleText = requireView().findViewById(R.id.tvTitle)
        subTitleText = requireView().findViewById(R.id.tvSubTitle)
        hintText = requireView().findViewById(R.id.tvWifiInstruction)
        wifiNameEdit = requireView().findViewById(R.id.editWifiName)
        wifiLayout = requireView().findViewById(R.id.clWifiNamePasswordLayout)
        clearPasswordButton = requireView().findViewById(R.id.btnClearWifiPwd)
        wifiIcon = requireView().findViewById(R.id.ivWifiSsid)
        passwordIcon = requireView().findViewById(R.id.ivWifiPwd)
        passwordHintText = requireView().findViewById(R.id.tvWifiPwdHint)

        titleText.applyNavigationBarFont()
        backButton.applyImportantIcon()
        subTitleText.applyMainTitleFont()
        hintText.applyHintFont()
        UiConfigUtils.applyFontStyle(
            linkText,
            UiConfigHolder.getUiConfig().fontStyle.text_information_t3
        )
        UiConfigUtils.applyColorFilter(
            wifiIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyColorFilter(
            passwordIcon,
            UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyFontStyle(
            wifiNameEdit,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyHintColor(
            wifiNameEdit,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content
        )
        UiConfigUtils.applyFontStyle(
            passwordEdit,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        UiConfigUtils.applyHintColor(
            passwordEdit,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content
        )
        UiConfigUtils.applyColorFilter(
            switchButton,
            UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyColorFilter(
            showButton,
            UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
        )
        UiConfigUtils.applyColorFilter(
            clearPasswordButton,
            UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon
        )
        applyDisabledButtonStyle(nextButton, ViewUtils.defaultButtonStyle())
        UiConfigUtils.applyFontStyle(
            passwordHintText,
            UiConfigHolder.getUiConfig().fontStyle.level_5_content_alarm
        )

        titleText.text = LocaleText.getText(StringKey.ADD_DEVICE)
        subTitleText.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE)
        linkText.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_HINT_HYPER_LINK)
        wifiNameEdit.hint = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_NAME)
        passwordEdit.hint = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_PASSWORD)
        nextButton.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
        passwordHintText.text = LocaleText.getText(StringKey.WIFI_PWD_LENGTH_HINT)

        // The length filter caps input at 63 characters, the maximum length of a WPA passphrase,
        // and is combined with PasswordInputFilter(1).
        passwordEdit.setFilters(
            arrayOf<InputFilter>(
                PasswordInputFilter(1), InputFilter.LengthFilter(63)
            )
        )

        var hintString = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_HINT)
        // The "[hyper_link]" placeholder is removed because the link text is shown separately in
        // linkText.
        hintString = hintString.replace("[hyper_link]", "")
        hintText.text = hintString

        // HideReturnsTransformationMethod displays the characters as typed; this is set together
        // with the closed-eye icon and passwordHidden = true.
        passwordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
        // Places the cursor after any existing text.
        passwordEdit.setSelection(passwordEdit.text.length)
        showButton.setImageResource(R.mipmap.ic_eye_close)
        passwordHidden = true
        // The clear button is INVISIBLE rather than GONE, so it keeps its space in the layout when
        // the field is empty.
        if (passwordEdit.text.toString().isNotEmpty()) {
            clearPasswordButton.visibility = View.VISIBLE
        } else {
            clearPasswordButton.visibility = View.INVISIBLE
        }

        locationObserver = LocationModeObserver(this, this.getHostContext(), Handler(), 2)
        val contentResolver = locationObserver.context.contentResolver
        // With notifyForDescendants false, only changes to the LOCATION_MODE URI itself reach the
        // observer, for example when location services are switched off while this page is open.
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE),false, locationObserver)

        // On 2.4 GHz, the name/password layout is hidden, any 5 GHz warning is closed, and the
        // subtitle becomes the "enter value" hint with "[name]" replaced by the password label;
        // the 5 GHz and unknown cases both show the layout with the default title.
        if (AppUtils.is24GHzWifi(this.getHostContext())) {
            if (fiveGHintDialog != null && fiveGHintDialog!!.isShowing) {
                fiveGHintDialog!!.dismiss()
                fiveGHintDialog = null
            }
            wifiLayout.visibility = View.GONE
            val passwordLabel = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_PASSWORD)
            BundleUtils.setFormattedText(StringKey.ENTER_VALUE_HINT, "[name]", passwordLabel, subTitleText)
        } else if (AppUtils.is5GHzWifi(this.getHostContext())) {
            wifiLayout.visibility = View.VISIBLE
            subTitleText.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE)
        } else {
            wifiLayout.visibility = View.VISIBLE
            subTitleText.text = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE)
        }
        this.checkPermissions()
    }

    /**
     * Normally pops one page. After a LAN timeout, it returns to the connection-choice page in
     * this activity when present; otherwise it finishes same-class activities from the top until
     * one holds that page, then posts a router event naming it.
     */
    fun handleBack() {
        if (fromLanTimeout) {
            val activity: RalnoLixBaseActivity? = AppUtils.getBaseActivity(this)
            val baseActivity = activity as? BaseFragmentActivity
            if (baseActivity != null && baseActivity.hasFragment("AddMainDeviceConnectionChooseFragment")) {
                popBackStack(AddMainDeviceConnectionChooseFragment::class.java)
                return
            }
            val app = RalnolixApp.instance
            val hostActivity: FragmentActivity = requireActivity()
            val activities = app.findActivitiesOfSameClass(hostActivity)
            // Close activities from the top until the one holding the connection choice page
            for (index in activities.size - 1 downTo 0) {
                val stackActivity = (activities[index] as WeakReference<*>).get() as BaseFragmentActivity
                if (stackActivity.hasFragment("AddMainDeviceConnectionChooseFragment")) {
                    break
                }
                stackActivity.finish()
            }
            // A FRAGMENT_ROUTER event with the page name in data1 is posted on the default
            // EventBus for the stack left behind.
            val msg: EventMsg = GatewayHelper.createEventMsg("SmartConfigActivity")
            msg.action = Action.FRAGMENT_ROUTER
            msg.data1 = "AddMainDeviceConnectionChooseFragment"
            EventBus.getDefault().post(msg)
            return
        }
        popBackStack()
    }

    /**
     * Collects the SSID, password, BSSID and local IP, finds the next step in the current branch,
     * and starts the page that matches the step's flag, passing on the config, branch and
     * need_filter.
     */
    fun goNext() {
        val bssid = AppUtils.getBssid(getHostContext())
        val password = passwordEdit.text.toString()
        val localIp = AppUtils.localIp
        val stepCount = deviceConfig?.steps?.size ?: 0
        // For example, with three configured steps, step 2 passes the check and step 3 does not,
        // so on the last step nothing happens.
        if (stepCount > step) {
            // The last configured step that follows the current one in this branch
            val nextStep: AddDeviceStep? = deviceConfig?.steps
                ?.filter { it.step == step + 1 && it.group == branch }
                ?.lastOrNull()
            if (nextStep != null) {
                val bundle = Bundle()
                bundle.putString("ssid", wifiNameEdit.text.toString())
                bundle.putString("password", password)
                bundle.putString("bssid", bssid)
                bundle.putString("localIP", localIp)
                bundle.putParcelable("add_device_config", deviceConfig)
                bundle.putInt("add_device_step", nextStep.step)
                bundle.putInt("add_device_branch", branch)
                bundle.putBoolean("need_filter", needFilter)
                // An unknown flag gives null, so no page starts and jumpPending stays unchanged.
                // For example, step 1, branch 0 and a step {step 2, group 0, "ap_wifi"} open
                // AddMainDeviceApWifiFragment with add_device_step = 2.
                val fragment: BaseFragment? = when (nextStep.flag) {
                    "normal" -> AddMainDeviceStepFragment().apply { arguments = bundle }
                    "ap_wifi" -> AddMainDeviceApWifiFragment().apply { arguments = bundle }
                    "smart_config" -> AddMainDeviceFragment().apply { arguments = bundle }
                    "ap_config" -> AddMainDeviceApFragment().apply { arguments = bundle }
                    else -> null
                }
                if (fragment != null) {
                    startFragment(fragment)
                    // Set after the new page starts; onResume clears it when this page comes back.
                    jumpPending = true
                }
            }
        }
    }

    /**
     * Runs action only when the SDK's permission set is granted and Bluetooth is on. Otherwise it
     * starts the permission check or shows a settings dialog, and the action is not stored, so it
     * is not run later by this code.
     */
    fun checkBleState(action: () -> Unit) {
        // API 31+ checks only the Bluetooth permissions, while older versions check the location
        // set for their level.
        val perms: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothPerms
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationPermsPre31
        } else {
            locationPermsPre28
        }
        val context = getHostContext()
        for (p in perms) {
            if (PermissionChecker.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                checkPermissions()
                return
            }
        }
        if (!BleManager.instance.isBluetoothEnabled) {
            // Any Bluetooth dialog still showing is replaced rather than stacked.
            if (bleDialog != null && bleDialog!!.isShowing) {
                bleDialog?.dismiss()
                bleDialog = null
            }
            val builder = HintDialog.DialogBuilder(getHostContext())
            builder.setMessage(LocaleText.getText(StringKey.ANDROID_OPEN_BLE_HINT))
            builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT), WifiSetupActions(this, 10))
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), CallbackDispatcher2(25))
            bleDialog = builder.create(false)
            bleDialog!!.show()
            return
        }
        action()
    }

    override fun onPause() {
        super.onPause()
        Logger2.logError(logTag, "onPause")
    }

    /**
     * Back presses are consumed and routed through handleBack, so the LAN-timeout unwind applies;
     * other keys return false and are not consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.handleBack()
            return true
        } else {
            return false
        }
    }

    /**
     * Stores the state name in Business.networkState, posts SwitchRunnable(this, 15) to the UI
     * thread, and re-reads the Wi-Fi interface only while resumed; changes made while paused are
     * picked up by the permission check that onResume runs.
     */
    @NetWorkMonitor
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        Logger2.logError(logTag, "onNetWorkStateChange")
        Logger2.logError("onNetWorkStateChange", netWorkState.name)
        Business.networkState = netWorkState.name
        val activity: Activity? = AppUtils.getBaseActivity(this)
        activity?.runOnUiThread(SwitchRunnable(this, 15))
        if (this.isResumed) {
            this.updateWifiInfo()
        }

    }

    /**
     * Clears jumpPending and reruns the whole permission → location → Wi-Fi chain, so returning
     * from system settings or from a dialog rechecks everything.
     */
    override fun onResume() {
        super.onResume()

        jumpPending = false
        if (pendingResume) {
            pendingResume = false

        }
        this.checkPermissions()

    }

    /**
     * Stops any running location updates, drops the task, closes every dialog, and unregisters the
     * network monitor and the location-mode observer registered in onStart and initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (scanTask != null) {
            (scanTask as LocationUpdater?)!!.removeUpdates()
        }
        scanTask = null
        permissionDialog?.dismiss()
        locationDialog?.dismiss()
        bleDialog?.dismiss()
        fiveGHintDialog?.dismiss()
        hintDialog?.dismiss()
        NetWorkMonitorManager.getInstance().unregister(this)
        locationObserver.context.contentResolver.unregisterContentObserver(locationObserver)

    }

    /**
     * Registration happens in onStart but is undone in onDestroy, so the page keeps receiving
     * network changes while stopped.
     */
    override fun onStart() {
        super.onStart()
        NetWorkMonitorManager.getInstance().register(this)
    }

    /**
     * Reads the flow arguments, which requireArguments needs to be present; registers both result
     * launchers; and, if the phone is already on 5 GHz, shows the warning now or defers it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.fromLanTimeout = requireArguments().getBoolean("fromLANTimeOut")
        this.branch = requireArguments().getInt("add_device_branch")
        this.step = requireArguments().getInt("add_device_step")
        this.deviceConfig = requireArguments().getParcelable("add_device_config")
        this.needFilter = requireArguments().getBoolean("need_filter")
        // A missing config only finishes the host activity; the rest of this method still runs.
        if (this.deviceConfig != null) {
            LogHelper.logJoined("目标model: ", this.deviceConfig!!.model, Logger2, logTag)
        } else {
            val activity: Activity? = AppUtils.getBaseActivity(this)
            activity?.finish()
        }

        this.enableLauncher = this.registerForActivityResult(
            PermissionRequestContract(1),
            CallbackDispatcher(this,18)
        )
        this.permissionLauncher = this.registerForActivityResult(PermissionRequestContract(3),CallbackDispatcher(this, 3))

        // This set decides whether the warning can be shown now; on API 31+ it is the location
        // pair only, not the Bluetooth permissions.
        val perms: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            locationPerms31
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationPermsPre31
        } else {
            locationPermsPre28
        }

        val wifiInfo = getHostContext().applicationContext.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager

        val frequency = wifiInfo.connectionInfo.frequency


        // Connected to a 5 GHz network
        if (frequency in 4901..5899) {
            var hasPermission = true


            val permsToCheck: Array<out String> = perms
            var index = 0
            val count = perms.size

            while (index < count) {
                val p = permsToCheck[index]
                if (PermissionChecker.checkSelfPermission(getHostContext(), p) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false
                    break
                }
                ++index
            }

            // The warning needs both the SDK set and LocationPermissionCheck to pass, and it is
            // skipped while any of the three dialogs is showing.
            if (hasPermission && LocationPermissionCheck.hasPermission(getHostContext())) {
                if (fiveGHintDialog == null || (!fiveGHintDialog!!.isShowing)) {
                    if (locationDialog == null || (!locationDialog!!.isShowing)) {
                        if ((permissionDialog == null || (!permissionDialog!!.isShowing))) {
                            val builder: HintDialog.DialogBuilder =
                                HintDialog.DialogBuilder(getHostContext())
                            builder.setMessage(LocaleText.getText(StringKey.ANDROID_ADD_DEVICE_WIFI_5G_ERR))
                            builder.dialog.setCancelable(false)
                            builder.setPositiveButton(
                                LocaleText.getText(StringKey.ADD_DEVICE_GO_TO_CONNECT),
                                WifiSetupActions(this, 13)
                            )
                            builder.setNegativeButton(
                                LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                                CallbackDispatcher2(26)
                            )
                            fiveGHintDialog = builder.create(false)
                            fiveGHintDialog!!.show()
                        }
                    }
                }
            } else {
                // Deferred: checkLocationState shows the warning once location permission is
                // present.
                pending5GCheck = true
            }

        }

    }

    /**
     * True from the moment goNext starts the next page until onResume runs again.
     */
    var jumpPending = false
    var pendingResume = false

    /**
     * onDestroy calls removeUpdates on it when set and then clears it.
     */
    var scanTask: LocationUpdater? = null
}
