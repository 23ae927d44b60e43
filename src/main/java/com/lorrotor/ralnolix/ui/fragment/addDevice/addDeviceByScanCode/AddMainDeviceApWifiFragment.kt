/*
 * Guides the user through joining a device's own access-point Wi-Fi during scan-code device setup,
 * then lets them continue once the phone is on that network. onCreate reads the setup arguments
 * and sets Business.isApMode. initData binds and styles the views, fills in localized text and
 * decides whether the failure hyperlink shows. initView must run after initData, because the
 * lateinit views it touches are only assigned there. onStart registers for network callbacks; both
 * onResume and onNetWorkStateChange call updateNextButton, which sets connectState. That field
 * decides whether Next opens Wi-Fi settings or goes on to the following step.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import sydaTra.ApWifiClickHandler
import sydaTra.ApWifiTimeoutSpan
import app.device2.ProductModels
import ext.setThrottledClickListener
import app.util2.TextStyleUtils
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.LocationPermissionCheck
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.navigation.Navigation

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.utils.network.NetWorkMonitor
import com.lorrotor.ralnolix.utils.network.NetWorkMonitorManager
import com.lorrotor.ralnolix.utils.network.NetWorkState

@Suppress(
        "UNUSED_VARIABLE",
        "UNUSED_PARAMETER",
        "unused",
        "LocalVariableName",
        "SpellCheckingInspection",
        "DEPRECATION",
        "FieldCanBeLocal"
)
class AddMainDeviceApWifiFragment : BaseFragment() {

    /**
     * Connection values read in onCreate from the "ssid", "password", "bssid" and "localIP"
     * arguments. Each defaults to an empty string and is copied back into the bundle built when
     * Next is pressed.
     */
    var ssid = ""
    var password = ""
    var bssid = ""
    var localIp = ""


    /**
     * Setup progress copied from the arguments. getInt and getBoolean yield 0 and false for
     * missing keys. A null config makes onCreate finish the hosting activity.
     */
    var addDeviceStep: Int = 0
    var addDeviceConfig: AddDeviceConfigBean? = null
    var addDeviceBranch: Int = 0
    var needFilter = false
    /**
     * Views are assigned only in initData. Reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var tvHint1: TextView
    lateinit var ivDevice: ImageView
    lateinit var tvHint2: TextView
    lateinit var tvHyperLink: TextView
    lateinit var btnNext: Button
    lateinit var llCheckView: LinearLayout
    lateinit var llCheck: LinearLayout
    lateinit var cbGuide: CheckBox
    lateinit var tvGuideHint: TextView
    lateinit var btnBack: ImageButton
    /**
     * Only updateNextButton writes this. 0 means the phone is not on the device access point, so
     * Next opens Wi-Fi settings; 1 means it is, so Next moves on.
     */
    var connectState = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_main_device_ap_wifi
    }

    /**
     * Uses btnBack, cbGuide, llCheck and btnNext, so it depends on initData having bound them
     * first.
     */
    override fun initView() {
        btnBack.setThrottledClickListener { v: View ->
            val baseActivity = AppUtils.getBaseActivity(this@AddMainDeviceApWifiFragment)
            baseActivity?.onBackPressed()
        }

        // A checked guide box hides the permission/check panel and an unchecked one shows it
        // again.
        cbGuide.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                llCheckView.visibility = View.GONE
            } else {
                llCheckView.visibility = View.VISIBLE
            }
        }

        // Tapping the row flips the checkbox, which fires the listener above, so the panel's
        // visibility follows the row tap.
        llCheck.setOnClickListener { view: View ->
            if (cbGuide.isChecked) {
                cbGuide.isChecked = false
            } else {
                cbGuide.isChecked = true
            }
        }

        // With connectState 0 the user is sent to the system Wi-Fi list, and onResume re-evaluates
        // the state when they come back.
        btnNext.setThrottledClickListener { view: View ->
            if (connectState == 0) {
                requireContext().startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            } else {
                val bundle = Bundle()
                bundle.putString("ssid", ssid)
                bundle.putString("password", password)
                bundle.putString("bssid", bssid)
                bundle.putString("localIP", localIp)
                bundle.putInt("add_device_step", addDeviceStep)
                bundle.putInt("add_device_branch", addDeviceBranch)
                bundle.putParcelable("add_device_config", addDeviceConfig)
                bundle.putBoolean("need_filter", needFilter)
                // No navigation graph hosts these pages: the next step opens as the step list routes it.
                ApWifiClickHandler(this@AddMainDeviceApWifiFragment, 1).invoke(view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The two-argument getString returns "" instead of null when the key is absent.
        ssid = requireArguments().getString("ssid", "")
        password = requireArguments().getString("password", "")
        bssid = requireArguments().getString("bssid", "")
        localIp = requireArguments().getString("localIP", "")
        addDeviceStep = requireArguments().getInt("add_device_step")
        addDeviceConfig = requireArguments().getParcelable("add_device_config")
        addDeviceBranch = requireArguments().getInt("add_device_branch")
        needFilter = requireArguments().getBoolean("need_filter")


        // Without a config the activity is finished, but the rest of onCreate still runs and sets
        // the AP-mode flag.
        if (addDeviceConfig != null) {
            val code = addDeviceConfig!!.model
            Logger2.logError(TAG, "目标model: $code")
        } else {
            val baseActivity = AppUtils.getBaseActivity(this)
            baseActivity?.finish()
        }
        // 标记是 ap模式
        Business.isApMode = true

    }

    /**
     * Undoes onCreate and onStart: leaves the network monitor and clears the AP-mode flag.
     */
    override fun onDestroy() {
        super.onDestroy()
        NetWorkMonitorManager.getInstance().unregister(this)
        Business.isApMode = false
    }

    /**
     * Every state change is stored in Business.networkState. The button is refreshed only while
     * resumed, because onResume refreshes it anyway when the fragment returns.
     */
    @NetWorkMonitor
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        Logger2.logError("onNetWorkStateChange", netWorkState.name)
        Business.networkState = netWorkState.name
        Logger2.logError(TAG, "onNetWorkStateChange")
        if (isResumed) {
            updateNextButton()
        }
    }


    /**
     * Picks the permission set by API level: 31 and up use locationPermissionsApi31, 28 to 30 use
     * locationPermissions, and older versions use coarse location only.
     */
    override fun onResume() {
        super.onResume()

        val application = hostContext
        val requiredPermission: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AppUtils.locationPermissionsApi31
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AppUtils.locationPermissions
        } else {
            AppUtils.coarseLocationPermissions
        }

        // Location permission and an enabled location service are both required. If either is
        // missing, the check panel stays visible.
        val bool = AppUtils.hasPermissions(
                application,
                *requiredPermission
        ) && LocationPermissionCheck.locationServiceEnabled(hostContext)
        if (bool) {
            llCheckView.visibility = View.GONE
            // 更新按钮
            updateNextButton()

        } else {
            llCheckView.visibility = View.VISIBLE
            updateNextButton()

        }

    }

    override fun onStart() {
        super.onStart()
        // Registration happens on each start but is undone only in onDestroy.
        NetWorkMonitorManager.getInstance().register(this)
    }


    override fun initData() {
        btnBack = requireView().findViewById<ImageButton>(R.id.iv_back)
        btnNext = requireView().findViewById<Button>(R.id.btn_bottom)

        tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvSubTitle = requireView().findViewById<TextView>(R.id.tv_subtitle)
        tvHint1 = requireView().findViewById<TextView>(R.id.tv_hint1)
        tvHint2 = requireView().findViewById<TextView>(R.id.tv_hint2)
        tvHyperLink = requireView().findViewById<TextView>(R.id.tv_hyperlink)

        ivDevice = requireView().findViewById<ImageView>(R.id.iv_image)

        cbGuide = requireView().findViewById<CheckBox>(R.id.cb_to_guide)
        tvGuideHint = requireView().findViewById<TextView>(R.id.tv_guide_hint)
        llCheck = requireView().findViewById<LinearLayout>(R.id.ll_check)
        llCheckView = requireView().findViewById<LinearLayout>(R.id.ll_check_view)

        // The device image is a fixed drawable and does not depend on the model.
        ivDevice.setImageResource(R.drawable.tab7)

        // 应用字体和按钮样式
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvSubTitle)

        TextStyleUtils.applyContentFontStyle(tvHint1)
        TextStyleUtils.applyContentFontStyle(tvHint2)
        TextStyleUtils.applyContentFontStyle(tvGuideHint)
        // A single-state tint taking the secondary icon colour from the UI config, applied to the
        // checkbox background.
        val colorStateList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled)),
                intArrayOf(
                        (UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon.colorBean.argb)
                )
        )
        // 应用设置到 Checkbox
        cbGuide.backgroundTintList = colorStateList
        // Next starts in the disabled style. Only its label is changed later by updateNextButton.
        ViewUtils.applyDisabledButtonStyle(
                btnNext,
                ViewUtils.getImageTheme()
        )


        // 应用国际化
        val text: String? = LocaleText.getText(
                StringKey.ADD_DEVICE
        )
        tvTitle.text = text
        val text3: String? = LocaleText.getText(
                StringKey.ADD_DEVICE_CONNECT_AP
        )
        tvSubTitle.text = text3
        val text5: String? = LocaleText.getText(
                StringKey.ADD_DEVICE_CONNECT_AP_HINT_1
        )
        tvHint1.text = text5
        val text53: String? = LocaleText.getText(
                StringKey.ADD_DEVICE_CONNECT_AP_HINT_2
        )
        tvHint2.text = text53
        val text53333: String? = LocaleText.getText(
                StringKey.BUTTON_GO_CONNECT
        )
        btnNext.text = text53333
        // Declared as var because it is reused below for the failure text.
        var text4: String? = LocaleText.getText(
                StringKey.ALL_STEPS_COMPLETED
        )
        tvGuideHint.text = text4


        val config = addDeviceConfig
        // A missing config falls back to model code 0. If no model is found, subDeviceCount is
        // null and the default branch shows the link.
        val model = GlobalModelCache.findModelByCode(if (config != null) config.modelCode else 0)
        val subDeviceCount = model?.defaultSubDevice?.size
        if (subDeviceCount != null) {
            // The link shows for 0 or 1 default sub-devices and is hidden for 2 or more. With
            // exactly one sub-device, both branches of the model check below set VISIBLE, so the
            // result is the same either way.
            when (subDeviceCount) {
                0 -> {
                    tvHyperLink.visibility = View.VISIBLE
                }

                1 -> {
                    // 获取 defaultSubDevice[0].modelCode
                    val defaultDeviceModelCode = model?.defaultSubDevice?.get(0)?.modelCode
                    val isAllowTimeoutClick =
                            (defaultDeviceModelCode == ProductModels.switchHws388WrfV7Alt.modelCode || defaultDeviceModelCode == ProductModels.sensorHws019WrfV2.modelCode)
                    if (isAllowTimeoutClick) {
                        tvHyperLink.visibility = View.VISIBLE
                    } else {
                        tvHyperLink.visibility = View.VISIBLE
                    }
                }

                else -> {
                    // 不显示超时文案
                    tvHyperLink.visibility = View.GONE
                }
            }
        } else {
            // 默认：显示超时文案
            tvHyperLink.visibility = View.VISIBLE
        }
        // The whole failure text becomes one clickable span handled by ApWifiTimeoutSpan.
        // LinkMovementMethod is what delivers taps to the span. text4!! throws if no localized
        // text exists for ADD_DEVICE_AP_FAILED.
        if (tvHyperLink.visibility == View.VISIBLE) {
            text4 = LocaleText.getText(
                    StringKey.ADD_DEVICE_AP_FAILED
            )
            val spannable = SpannableStringBuilder()
            spannable.append(text4)
            val hyperLinkSpan = ApWifiTimeoutSpan(this)
            spannable.setSpan(hyperLinkSpan, 0, text4!!.length, 0)
            tvHyperLink.movementMethod = LinkMovementMethod.getInstance()
            tvHyperLink.setText(spannable, TextView.BufferType.SPANNABLE)
        }

    }

    /**
     * Repeats the permission and location-service gate from onResume. If the gate fails, nothing
     * changes, so connectState and the label keep their previous values: 0 and "go connect" on
     * first entry.
     */
    fun updateNextButton() {
        val application = hostContext
        val requiredPermission: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AppUtils.locationPermissionsApi31
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AppUtils.locationPermissions
        } else {
            AppUtils.coarseLocationPermissions
        }

        if (AppUtils.hasPermissions(
                        application, *requiredPermission
                ) && LocationPermissionCheck.locationServiceEnabled(hostContext)
        ) {
            // 如果wifi未开启
            val wifiManager: WifiManager =
                    hostContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // A null connection info counts as not connected, so Next keeps offering the Wi-Fi
            // settings screen.
            if (wifiManager.connectionInfo == null) {
                connectState = 0
                btnNext.text = LocaleText.getText(
                        StringKey.BUTTON_GO_CONNECT
                )

            } else {
                // State 1 is reached only when permissions are granted, location is on, connection
                // info exists and AppUtils reports the current network as the device access point.
                if (AppUtils.isDeviceApWifi(hostContext)) {
                    connectState = 1
                    btnNext.text = LocaleText.getText(
                            StringKey.BUTTON_NEXT_TEXT
                    )
                    // Logs the phone's local IP after joining the device network.
                    Logger2.logError(TAG, "local ip:${AppUtils.localIp}")
                } else {
                    connectState = 0
                    btnNext.text = LocaleText.getText(
                            StringKey.BUTTON_GO_CONNECT
                    )
                }
            }
        }
    }
}
