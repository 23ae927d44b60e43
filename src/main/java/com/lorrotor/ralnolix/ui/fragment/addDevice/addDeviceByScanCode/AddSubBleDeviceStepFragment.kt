/*
 * Runs one step of a config‑driven guide for adding a Bluetooth sub‑device. onCreate reads the
 * step number, branch and config, finds the main device's model from mid, and picks the step whose
 * step and group both match. If there is no config or no matching step, it finishes the host
 * activity. It also posts a FINISH_SCAN_CODE event. initData creates the presenter, binds and
 * styles the views and starts the proximity animation, and onResume fills in the chosen step's
 * title, text, checkbox row and images. dealEvent moves to the next step of the same branch, but
 * only when a "multi" BLE scan‑success event arrives while waitingMultiResult is set.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import sydaTra.BleStepClickListener
import android.content.res.ColorStateList
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BleDeviceCallback
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide
import app.bundle.BundleUtils
import app.text.UiHelpers
import app.anim.applyContentFontStyle
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.device3.BleAttributeReporter
import theme.applyDisabledButtonStyle
import theme.applyMainTitleFont
import theme.applyNavigationIcon
import theme.applyNavigationTitleFont
import theme.applyThemeIcon
import theme.getImageTheme
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder

class AddSubBleDeviceStepFragment : BaseMvpFragment<BleAttributeReporter>(), BleDeviceCallback {
    private lateinit var ivSubDevice: ImageView
    private lateinit var ivNear: ImageView
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var tvHint: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var btnNext: Button
    private lateinit var ivDevice: ImageView
    private lateinit var llCheck: LinearLayout
    private lateinit var cbGuide: CheckBox
    private lateinit var tvGuideHint: TextView

    /**
     * An empty value hides both the main‑device image and the proximity indicator in initData.
     */
    var mid = ""
    var branch = 0
    var step = 0
    var config: AddDeviceConfigBean? = null
    private var currentStep: AddDeviceStep? = null
    /**
     * "0" selects the ADD_DEVICE title; any other value selects DEVICE_DISPLACEMENT and is
     * forwarded unchanged to the next step.
     */
    var deviceId = "0"
    private var deviceModel: DeviceModel? = null
    var resetDevice = 0
    /**
     * One‑shot gate: only the first matching scan‑success event after this is set can advance the
     * flow.
     */
    var waitingMultiResult = false

    override fun getLayoutId() = R.layout.fragment_add_sub_ble_device_step

    override fun initView() {
        // Index 0 marks back and 1 marks next. The views must already be bound by initData,
        // because they are lateinit.
        ClickUtils.setOnSafeClickListener(btnBack, BleStepClickListener(this, 0))
        ClickUtils.setOnSafeClickListener(btnNext, BleStepClickListener(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        requireArguments().getString("iot_id", "")
        branch = requireArguments().getInt("add_device_branch")
        step = requireArguments().getInt("add_device_step")
        config = requireArguments().getParcelable<AddDeviceConfigBean>("add_device_config")
        deviceId = requireArguments().getString("device_id", "0")
        resetDevice = requireArguments().getInt("resetDevice", 0)
        // If no main device matches mid, deviceModel stays null and onResume skips loading
        // ivDevice.
        val primaryDevice = Business.getMainDevice(mid)
        primaryDevice?.let {
            deviceModel = GlobalModelUtils.findAndBindModelCode(it.modelCode)
        }

        val currentConfig = config
        if (currentConfig != null) {
            // When several steps share the same step and group, the last one wins. Example: with
            // step=1, branch=0 and steps [(1,0,A),(1,0,B)], currentStep is B.
            currentStep = currentConfig.steps.filter { s ->
                s.step == step && s.group == branch
            }.lastOrNull()
            // finish only asks the activity to close; the rest of onCreate still runs. A null
            // currentStep makes onResume fill in nothing.
            if (currentStep == null) AppUtils.getBaseActivity(this)?.finish()
        } else {
            AppUtils.getBaseActivity(this)?.finish()
        }

        val msg = EventMsg()
        // The EventMsg carries the FINISH_SCAN_CODE action and is posted on every creation,
        // including when the activity is being finished.
        UiHelpers.setActionAndPost(msg, Action.FINISH_SCAN_CODE, msg)
    }

    override fun initData() {
        presenter = BleAttributeReporter()
        presenter.setView(this)
        ivSubDevice = requireView().findViewById(R.id.iv_sub_device)
        ivNear = requireView().findViewById(R.id.iv_near)
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvHint = requireView().findViewById(R.id.tv_hint)
        ivDevice = requireView().findViewById(R.id.iv_device)
        tvSubTitle = requireView().findViewById(R.id.tv_sub_title)
        btnNext = requireView().findViewById(R.id.btn_next)
        llCheck = requireView().findViewById(R.id.ll_check)
        cbGuide = requireView().findViewById(R.id.cbGuide)
        tvGuideHint = requireView().findViewById(R.id.tvGuideHint)

        tvTitle.applyNavigationTitleFont()
        btnBack.applyNavigationIcon()
        tvSubTitle.applyMainTitleFont()
        applyContentFontStyle(tvHint)
        applyContentFontStyle(tvGuideHint)
        // The tint covers only the enabled state and takes its color from the configured
        // secondary‑icon ARGB value.
        cbGuide.backgroundTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(
                UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon.colorBean.argb
            )
        )
        applyDisabledButtonStyle(btnNext, getImageTheme())
        ivNear.applyThemeIcon()

        tvTitle.text = if (deviceId == "0") LocaleText.getText(StringKey.ADD_DEVICE) else LocaleText.getText(
            StringKey.DEVICE_DISPLACEMENT
        )
        tvGuideHint.text = LocaleText.getText(StringKey.ALL_STEPS_COMPLETED)
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)

        if (mid.isEmpty()) {
            ivDevice.visibility = View.GONE
            ivNear.visibility = View.GONE
        }

        ivNear.rotation = 180f
        // The cast throws ClassCastException unless ivNear's drawable is an AnimationDrawable.
        // mutate gives this view its own drawable state, so starting it does not affect other
        // users of the same resource.
        val animationDrawable: AnimationDrawable = ivNear.drawable.mutate() as AnimationDrawable
        animationDrawable.start()
    }

    override fun onResume() {
        super.onResume()
        presenter.setView(this)
        currentStep?.let {
            // The confirmation checkbox row appears only when the step's checkbox is enabled.
            if (it.checkbox.enable) llCheck.visibility = View.VISIBLE else llCheck.visibility = View.GONE
            tvSubTitle.text = it.title
            tvHint.text = it.content
            if (ivSubDevice.context != null) {
                Glide.with(mContext).checkLoad(it.image).dontAnimate().into(ivSubDevice)
            }
            if (ivDevice.context != null && deviceModel != null) {
                Glide.with(mContext).checkLoad(deviceModel?.realImage).dontAnimate().into(ivDevice)
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. It acts only when the message's "msg" entry
     * matches "multi" and the action is BLE_RECEIVER_START_SCAN_SUC.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dealEvent(msg: EventMsg) {
        if (BundleUtils.matches(msg, "msg", "multi")) {
            when (msg.action) {
                Action.BLE_RECEIVER_START_SCAN_SUC -> {
                    if (waitingMultiResult) {
                        // The gate is cleared before the next step is looked up, so a repeated
                        // success event cannot open a second fragment, even when no next step is
                        // found.
                        waitingMultiResult = false
                        // The next step is the last config entry with step + 1 in the same group.
                        // Example: step=2 and branch=1 look for step 3, group 1; a null config or
                        // no match yields null and nothing happens.
                        val nextStep = config?.let { c ->
                            c.steps?.filter { it.step == step + 1 && it.group == branch }?.lastOrNull()
                        }
                        nextStep?.let {
                            // The keys match the ones onCreate reads, so the next fragment
                            // receives the same MID, config, branch, device id and reset flag,
                            // along with the new step number.
                            val bundle = Bundle().apply {
                                putString("MID", mid)
                                putParcelable("add_device_config", config)
                                putInt("add_device_step", it.step)
                                putInt("add_device_branch", branch)
                                putString("device_id", deviceId)
                                putInt("resetDevice", resetDevice)
                            }
                            // Only the "bluetooth_sub_device_config" flag opens
                            // AddSubBleDeviceFragment; any other flag leaves the screen unchanged.
                            when (it.flag) {
                                "bluetooth_sub_device_config" -> {
                                    val f = AddSubBleDeviceFragment().apply { arguments = bundle }
                                    startFragment(f)
                                }

                                else -> {}
                            }
                        }
                    }
                }

                else -> {}
            }
        }
    }

    override fun onBleState(state: Boolean) {
    }

    override fun onBleDevice(info: BleDeviceInfo) {
    }

    override fun onBleName(name: String) {
    }

    override fun onBleError(error: String) {
    }

    companion object {
        const val ZERO = 0
    }
}
