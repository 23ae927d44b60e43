/*
 * Shows a screen where the user types a device code or serial number, then steers the add-device
 * flow from the configuration the presenter delivers. Arguments read in onCreate decide whether a
 * configuration was passed in (hasConfig) or must be resolved from the entered code. initData
 * creates the presenter and binds the views, and initView then attaches listeners to them.
 * onConfigReady either advances to the next configured step or, for a fresh lookup, sends main
 * devices through routeToStep and child devices to a gateway. Most exits start a
 * SmartConfigActivity that hosts the target fragment and finish the current activity.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import sydaTra.InputCodeClickHandler
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.base.DeviceCallbackS
import click.ClickUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.widget.dialog.BleDeviceAddTypeDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import selection.GatewayChooseCallback
import app.device3.ScanPresenter
import app.dialog.InfoDialog
import font.FontUtils
import app.gateway.ViewHelpers
import org.json.JSONException
import org.json.JSONObject
import app.text2.ViewUtils
import app.util2.AppUtils
import app.util2.CallbackDispatcher2
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import app.widget.MultiTextWatcher

/**
 * Implements DeviceCallbackS, and ScanPresenter holds this fragment as its view (set in initData
 * and onResume), so share, name, config and device events arrive through the overrides below.
 */
class AddDeviceInputCodeFragment : BaseMvpFragment<ScanPresenter>(), DeviceCallbackS {
    /**
     * Screen mode from the "type" argument. An absent value becomes ZERO. In initData, 1 switches
     * the texts to serial-number wording and any other value shows the generic code wording.
     */
    private var type = 0
    /**
     * Step number of the current step, from "add_device_step". onConfigReady looks for step
     * stepIndex + 1 in branch, so stepIndex 2 and branch 0 pick the last step numbered 3 in group
     * 0.
     */
    private var stepIndex = 0
    /**
     * Configuration passed in through "add_device_config" when a type was given. onConfigReady
     * copies the looked-up sn into it, and onDeviceEvent forwards it to the wired-device screen.
     */
    var deviceConfig: AddDeviceConfigBean? = null
    /**
     * Group of steps being followed. It is matched against AddDeviceStep.group when onConfigReady
     * picks the next step.
     */
    private var branch = 0
    /**
     * Carried through unchanged to the next screen as "need_filter".
     */
    private var needFilter = false
    /**
     * Set to true in onCreate whenever a "type" argument exists, and selects which half of
     * onConfigReady runs. It stays true even if the config parcelable is absent, in which case
     * that half finds a null deviceConfig and opens nothing.
     */
    private var hasConfig = false
    /**
     * Server-adjusted start time of a wired add, set just before addDeviceByCode as
     * System.currentTimeMillis() plus Business.apiTimeDiff. For example, 1000 ms local time with a
     * 250 ms offset gives 1250. It stays 0 until that branch runs.
     */
    private var addWiredTimestamp: Long = 0
    /**
     * Main device id from the "MID" argument, empty when none was given. When it is empty, child
     * routing searches every device for a fitting gateway instead of checking only this one.
     */
    var mid: String
    /**
     * Dialog last shown by onShareError. It is kept so that a dialog still showing can be
     * dismissed before a new one replaces it.
     */
    private var hintDialog: InfoDialog? = null
    /**
     * All view fields are lateinit and assigned from requireView() in initData. Reading any of
     * them before initData has run throws UninitializedPropertyAccessException, and that includes
     * the use in initView.
     */
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var tvHint: TextView
    lateinit var etVerifyCode: EditText
    lateinit var btnNext: Button

    init {
        // mid is declared without an initializer, so it gets a value at construction. onCreate
        // overwrites it from the arguments.
        mid = ""
    }

    override fun onShareReceived(homeShareInfo: DeviceShareInfo) {
    }

    override fun onShareError(msg: String) {
        // Dismisses and drops any hint dialog still on screen first, so two dialogs never stack
        // and the older one is not left without a reference.
        if (hintDialog != null && hintDialog!!.isShowing) {
            hintDialog!!.dismiss()
            hintDialog = null
        }
        val builder = HintDialog.DialogBuilder(hostContext)
        builder.setMessage(msg)
        // The dialog cannot be closed by tapping outside it, so the user has to press confirm.
        builder.dialog.setCanceledOnTouchOutside(false)
        builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), CallbackDispatcher2(20))
        // The created dialog is stored in hintDialog so the next error can dismiss it.
        hintDialog = builder.create(false)
        hintDialog!!.show()
    }

    /**
     * Acts only when no MainDevice is passed. It opens AddWiredMainDeviceFragment in a new
     * SmartConfigActivity at the last "scan_config" step, then finishes this activity. A null
     * deviceConfig, or one with no such step, makes it do nothing. The mid parameter shadows the
     * field, so "device_id" gets the value passed in here, not the argument read in onCreate.
     */
    override fun onDeviceEvent(time: Int, mDevice: MainDevice?, mid: String?) {
        if (mDevice != null) return
        val config = deviceConfig
        // the last "scan_config" step of the configuration
        val step = config?.steps?.filter { it.flag == "scan_config" }?.lastOrNull()
        step?.let {
            val bundle = Bundle()
            bundle.putBoolean("need_filter", needFilter)
            bundle.putParcelable("add_device_config", deviceConfig)
            bundle.putInt("add_device_step", step.step)
            // The branch comes from the step's own group, not from the branch field, so it can
            // differ from the group this screen was opened with.
            bundle.putInt("add_device_branch", step.group)
            bundle.putInt("time", time)
            bundle.putString("device_id", mid)
            // This is the timestamp recorded in onConfigReady before addDeviceByCode. It is 0 if
            // that branch never ran in this fragment.
            bundle.putLong("addWiredTimestamp", addWiredTimestamp)
            startActivity(
                QMUIFragmentActivity.intentOf(
                    hostContext,
                    SmartConfigActivity::class.java,
                    AddWiredMainDeviceFragment::class.java,
                    bundle
                )
            )
            // Finishing after startActivity takes this screen off the back stack, so back
            // navigation from the wired screen does not return to code entry.
            AppUtils.getBaseActivity(this)?.finish()
        }

    }

    override fun onDeviceName(msg: String) {
        AppUtils.showToast(msg)
    }

    /**
     * Two paths are chosen by hasConfig. When a config was passed in, only the new sn is taken and
     * the flow advances to the next step of the current branch. On a fresh lookup the returned
     * config drives routing: main-device models go through routeToStep, and child models are
     * routed by the flag of the obtained step. Results with no steps, an unknown model code, or an
     * unlisted child flag open nothing.
     */
    override fun onConfigReady(addDeviceConfig: AddDeviceConfigBean) {
        if (hasConfig) {
            // Only sn is taken from the new result. The passed-in config keeps its own steps and
            // every other field.
            deviceConfig?.sn = addDeviceConfig.sn
            val config = deviceConfig
            if (config != null) {
                // Guard before searching. With 4 steps and stepIndex 4 the search is skipped,
                // because a step numbered 5 would be past the list's size.
                if (config.steps.size > stepIndex) {
                    val step: AddDeviceStep? =
                        config.steps.filter { it.step == stepIndex + 1 && it.group == branch }.lastOrNull()
                    if (step != null) {
                        // A "scan_config" next step opens no screen here. Instead it clears
                        // Business.addWiredDeviceMap, records the start time, and asks the
                        // presenter to add the device by its sn. The wired screen is opened from
                        // onDeviceEvent.
                        if (step.flag == "scan_config") {
                            // Cleared so this attempt starts with an empty map.
                            Business.addWiredDeviceMap.clear()
                            addWiredTimestamp = System.currentTimeMillis() + Business.apiTimeDiff
                            val sn = config.sn
                            // Without an sn, nothing is sent and the screen stays as it is.
                            if (sn != null) {
                                presenter.addDeviceByCode(sn)
                            }
                        } else {
                            // Every other flag pushes its fragment inside the current activity
                            // with startFragment, whereas the fresh-lookup path starts a new
                            // activity. The pushed screen's step becomes step.step, and the branch
                            // is carried over unchanged.
                            val bundle = Bundle()
                            bundle.putBoolean("need_filter", needFilter)
                            bundle.putParcelable("add_device_config", config)
                            bundle.putInt("add_device_step", step.step)
                            bundle.putInt("add_device_branch", branch)
                            var fragment: BaseFragment? = null
                            // A flag not listed here leaves fragment null, so nothing is pushed.
                            when (step.flag) {
                                "smart_config" -> {
                                    fragment = AddMainDeviceFragment()
                                    fragment.setArguments(bundle)
                                }

                                "wifi" -> {
                                    fragment = AddMainDeviceWifiFragment()
                                    fragment.setArguments(bundle)
                                }

                                "scan_select" -> {
                                    fragment = AddMainDeviceScanCodeHintFragment()
                                    fragment.setArguments(bundle)
                                }

                                "normal" -> {
                                    fragment = AddMainDeviceStepFragment()
                                    fragment.setArguments(bundle)
                                }

                                "ap_wifi" -> {
                                    fragment = AddMainDeviceApWifiFragment()
                                    fragment.setArguments(bundle)
                                }

                                "lan_wifi_select" -> {
                                    fragment = AddMainDeviceConnectionChooseFragment()
                                    fragment.setArguments(bundle)
                                }

                                "ap_config" -> {
                                    fragment = AddMainDeviceApFragment()
                                    fragment.setArguments(bundle)
                                }

                                "scan_config" -> {
                                    fragment = AddWiredMainDeviceFragment()
                                    fragment.setArguments(bundle)
                                }
                            }
                            if (fragment != null) {
                                startFragment(fragment)
                            }
                        }
                    }
                }
            }
        } else {
            // An empty step list ends the method without any message.
            if (addDeviceConfig.steps.isNotEmpty()) {
                val model = addDeviceConfig.modelCode
                // Resolves model info for the returned model code. A null result skips all routing
                // silently.
                val model2 = GlobalModelCache.findAndBindModelCode(model)
                // The step obtained here alone decides the route for both main and child devices.
                // The cast throws if the returned value is not an AddDeviceStep.
                val step = GatewayHelper.configStepAt(addDeviceConfig, "get(...)", 0) as AddDeviceStep
                if (model2 != null) {
                    // Main devices need no gateway, so they go straight to routeToStep, which may
                    // skip steps flagged in their custom parameters.
                    if (model2.isMainDevice) {
                        routeToStep(step, addDeviceConfig)
                    } else {
                        when (step.flag) {
                            "bluetooth_normal" -> {
                                try {
                                    if (mid.isNotEmpty()) {
                                        // If mid names no known main device, mainDevice is null
                                        // and the method ends without any message. A null gateway
                                        // model does the same.
                                        val mainDevice = Business.getMainDevice(mid)
                                        mainDevice?.let {
                                            val gateway =
                                                GlobalModelCache.findAndBindModelCode(mainDevice.modelCode)
                                            if (gateway != null) {
                                                // A null childRange falls through to the unsupported
                                                // toast below. A childRange that lacks the model
                                                // shows the same toast after the loop.
                                                gateway.childRange?.let {
                                                    // Linear search over the gateway's supported models.
                                                    // With childRange [A, B] and model B, the second
                                                    // pass matches and opens the sub-device screen.
                                                    for (code in it) {
                                                        if (code == addDeviceConfig.modelCode) {
                                                            val bundle = Bundle()
                                                            // Child flows always use branch 1, whatever the
                                                            // branch field holds.
                                                            bundle.putInt(
                                                                "add_device_branch", 1
                                                            )
                                                            bundle.putInt(
                                                                "add_device_step",
                                                                step.step
                                                            )
                                                            bundle.putParcelable(
                                                                "add_device_config",
                                                                addDeviceConfig
                                                            )
                                                            // The gateway's mid and iotId are passed so the next
                                                            // screen receives the parent device's identity.
                                                            bundle.putString("MID", mainDevice.mid)
                                                            bundle.putString(
                                                                "iot_id",
                                                                mainDevice.iotId
                                                            )
                                                            startActivity(
                                                                QMUIFragmentActivity.intentOf(
                                                                    hostContext,
                                                                    SmartConfigActivity::class.java,
                                                                    AddSubDeviceStepFragment::class.java,
                                                                    bundle
                                                                )
                                                            )
                                                            AppUtils.getBaseActivity(this)?.finish()
                                                            // Returning here ends the loop and skips the
                                                            // unsupported toast that follows it.
                                                            return
                                                        }
                                                    }
                                                    AppUtils.showToast(
                                                        LocaleText.getText(StringKey.ADD_DEVICE_UNSUPPORT_HINT)
                                                    )
                                                    return
                                                }
                                                AppUtils.showToast(
                                                    LocaleText.getText(StringKey.ADD_DEVICE_UNSUPPORT_HINT)
                                                )
                                                return
                                            }
                                        }
                                    } else {
                                        // Works on a clone so that removing unfit gateways leaves
                                        // Business.deviceList itself unchanged. The clone is
                                        // shallow, so the MainDevice objects are still shared.
                                        var gateways = Business.deviceList.clone() as ArrayList<MainDevice>
                                        var i = 0
                                        // The index only advances when nothing is removed, because
                                        // removeAt shifts the next element into slot i. For
                                        // example, [G1 unfit, G2 fit] removes G1, then checks G2,
                                        // which is now at index 0, and keeps it.
                                        while (i < gateways.size) {
                                            val deviceInfo = gateways[i]
                                            if (!GlobalModelCache.canAddChild(
                                                    deviceInfo, model2
                                                )
                                            ) {
                                                gateways.removeAt(i)
                                            } else {
                                                i++
                                            }
                                        }
                                        // At least one fitting gateway: a BleDeviceAddTypeDialog
                                        // wired with GatewayChooseCallback is shown, and this
                                        // screen stays open until the user acts.
                                        if (gateways.isNotEmpty()) {
                                            val builder =
                                                BleDeviceAddTypeDialog.DialogBuilder(hostContext)
                                            val listener =
                                                GatewayChooseCallback(
                                                    this,
                                                    gateways,
                                                    step,
                                                    addDeviceConfig,
                                                    14
                                                )
                                            builder.setListeners(listener)
                                            builder.dialog.show()
                                        } else {
                                            val bundle = Bundle()
                                            bundle.putInt("add_device_branch", 1)
                                            bundle.putInt("add_device_step", step.step)
                                            bundle.putParcelable("add_device_config", addDeviceConfig)
                                            bundle.putString("MID", mid)
                                            startActivity(
                                                QMUIFragmentActivity.intentOf(
                                                    hostContext,
                                                    SmartConfigActivity::class.java,
                                                    AddSubBleDeviceStepFragment::class.java,
                                                    bundle
                                                )
                                            )
                                            AppUtils.getBaseActivity(this)?.finish()
                                        }
                                    }
                                } catch (e: IndexOutOfBoundsException) {
                                    e.printStackTrace()
                                }
                            }

                            "normal" -> {
                                if (mid.isNotEmpty()) {
                                    val mainDevice = Business.getMainDevice(mid)
                                    mainDevice?.let {
                                        val gateway =
                                            GlobalModelCache.findAndBindModelCode(mainDevice.modelCode)
                                        if (gateway != null) {
                                            gateway.childRange?.let {
                                                for (code in it) {
                                                    if (code == addDeviceConfig.modelCode) {
                                                        val bundle =
                                                            ViewHelpers.newIntBundle(
                                                                1,
                                                                "add_device_branch"
                                                            )
                                                        GatewayHelper.putStepAndConfig(
                                                            step,
                                                            bundle,
                                                            "add_device_step",
                                                            "add_device_config",
                                                            addDeviceConfig
                                                        )
                                                        bundle.putString(
                                                            "MID", mainDevice.mid
                                                        )
                                                        bundle.putString(
                                                            "iot_id", mainDevice.iotId
                                                        )
                                                        startActivity(
                                                            QMUIFragmentActivity.intentOf(
                                                                hostContext,
                                                                SmartConfigActivity::class.java,
                                                                AddSubDeviceStepFragment::class.java,
                                                                bundle
                                                            )
                                                        )
                                                        AppUtils.getBaseActivity(this)?.finish()
                                                        return
                                                    }
                                                }
                                                AppUtils.showToast(
                                                    LocaleText.getText(StringKey.ADD_DEVICE_UNSUPPORT_HINT),
                                                )
                                                return
                                            }
                                            AppUtils.showToast(
                                                LocaleText.getText(StringKey.ADD_DEVICE_UNSUPPORT_HINT),
                                            )
                                            return
                                        }
                                    }
                                } else {
                                    var gateways: ArrayList<MainDevice> =
                                        Business.deviceList.clone() as ArrayList<MainDevice>
                                    var i = 0
                                    // Same in-place filter as in the bluetooth branch, keeping
                                    // only devices for which canAddChild holds.
                                    while (i < gateways.size) {
                                        val deviceInfo = gateways[i]
                                        if (!GlobalModelCache.canAddChild(deviceInfo, model2)) {
                                            gateways.removeAt(i)
                                        } else
                                            i++
                                    }
                                    // No gateway can take this child, so a hint dialog is shown
                                    // and the screen stays open.
                                    if (gateways.isEmpty()) {
                                        val builder =
                                            HintDialog.DialogBuilder(hostContext)
                                        builder.setMessage(
                                            LocaleText.getText(StringKey.ADD_CHILD_NO_GATEWAY_HINT),
                                        )
                                        builder.setConfirmButton(
                                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                            CallbackDispatcher2(21)
                                        )
                                        builder.build(false).show()
                                    } else if (gateways.size == 1) {
                                        val gateway = gateways[0]
                                        // A null enabled value counts as enabled. Only an explicit
                                        // 0 blocks the flow with the disabled-gateway hint.
                                        val enable = gateway.enabled
                                        if (enable == null || enable != 0) {
                                            // The panel is looked up in the filtered list by the
                                            // gateway's mid. Only a panel that reports isTakeOn
                                            // lets the flow continue. A missing panel or one not
                                            // taken on shows the offline toast.
                                            val devicePanel =
                                                Business.getMainDevicePanel(
                                                    gateways,
                                                    gateway.mid
                                                )
                                            if ((devicePanel != null) && devicePanel.isTakeOn) {
                                                try {
                                                    val bundle = Bundle()
                                                    bundle.putInt("add_device_branch", 1)
                                                    bundle.putInt("add_device_step", step.step)
                                                    bundle.putParcelable(
                                                        "add_device_config", addDeviceConfig
                                                    )
                                                    bundle.putString("MID", gateway.mid)
                                                    bundle.putString(
                                                        "iot_id", gateway.iotId
                                                    )
                                                    startActivity(
                                                        QMUIFragmentActivity.intentOf(
                                                            hostContext,
                                                            SmartConfigActivity::class.java,
                                                            AddSubDeviceStepFragment::class.java,
                                                            bundle
                                                        )
                                                    )
                                                    AppUtils.getBaseActivity(this)?.finish()
                                                } catch (e: IndexOutOfBoundsException) {
                                                    e.printStackTrace()
                                                }
                                            } else {
                                                AppUtils.showHintToast(
                                                    LocaleText.getText(
                                                        StringKey.DEVICE_OFFLINE
                                                    ),
                                                )
                                            }
                                        } else {
                                            AppUtils.showHintToast(
                                                LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT),
                                            )
                                        }
                                    } else {
                                        // With several candidates the choice is left to
                                        // ChooseMainDeviceFragment. It receives the config and
                                        // step but no MID.
                                        val bundle = ViewHelpers.newIntBundle(1, "add_device_branch")
                                        GatewayHelper.putStepAndConfig(
                                            step,
                                            bundle,
                                            "add_device_step",
                                            "add_device_config",
                                            addDeviceConfig
                                        )
                                        startActivity(
                                            QMUIFragmentActivity.intentOf(
                                                hostContext,
                                                SmartConfigActivity::class.java,
                                                ChooseMainDeviceFragment::class.java,
                                                bundle
                                            )
                                        )
                                        AppUtils.getBaseActivity(this)?.finish()
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    override fun getLayoutId(): Int =
        R.layout.frag_add_device_input_code

    /**
     * Attaches listeners to the views bound in initData. The two InputCodeClickHandler instances
     * differ only in the number 0 or 1 they are built with, and the code field gets a
     * MultiTextWatcher.
     */
    override fun initView() {

        ClickUtils.setOnClickSafe(btnBack, InputCodeClickHandler(this, 0))

        etVerifyCode.addTextChangedListener(MultiTextWatcher(this, 20))

        ClickUtils.setOnClickSafe(btnNext, InputCodeClickHandler(this, 1))

    }

    /**
     * Reads the arguments before any view exists, and requireArguments throws
     * IllegalStateException when none were supplied. A missing "type" (read as -1) means a fresh
     * lookup with hasConfig false. Any supplied type, even 0, sets hasConfig and loads the config.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        type = requireArguments().getInt("type", -1)
        if (type == -1) {
            type = ZERO
        } else {
            hasConfig = true
            deviceConfig = requireArguments().getParcelable("add_device_config")
            // branch, stepIndex and needFilter are read only when the config parcelable is
            // present. Otherwise they keep their defaults of 0 and false.
            deviceConfig?.let {
                branch = requireArguments().getInt("add_device_branch")
                stepIndex = requireArguments().getInt("add_device_step")
                needFilter = requireArguments().getBoolean("need_filter")
                requireArguments().getBoolean("isScan")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets this fragment as the presenter's view again on every resume, so callbacks keep
        // reaching this instance.
        presenter.view = this
    }

    /**
     * Creates the presenter, binds every view, and applies fonts, colors and localized texts. It
     * must come before initView, which uses the views bound here. The next button starts with the
     * disabled style.
     */
    override fun initData() {
        presenter = ScanPresenter()
        presenter.view = this
        btnBack = requireView().findViewById(R.id.tv_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvSubTitle = requireView().findViewById(R.id.tv_sub_title)
        tvHint = requireView().findViewById(R.id.tv_hint)
        etVerifyCode = requireView().findViewById(R.id.verify_et)
        btnNext = requireView().findViewById(R.id.btn_next)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvSubTitle)
        FontUtils.applyContentFontStyle(tvHint)
        TextStyleUtils.applyFontStyle(
            etVerifyCode,
            UiConfigHolder.getUiConfig().fontStyle.level_2_title
        )
        TextStyleUtils.applyHintColor(
            etVerifyCode,
            UiConfigHolder.getUiConfig().fontStyle.level_2_content
        )
        ViewUtils.applyDisabledButtonStyle(btnNext, ViewUtils.getImageTheme())
        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_INPUT_CODE)
        // type 1 shows serial-number wording. Every other value, including ZERO from a missing
        // type, shows the device-code wording.
        if (type == 1) {
            tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_INPUT_SN_TITLE)
            tvHint.text = LocaleText.getText(StringKey.ADD_DEVICE_INPUT_SN_HINT)
            etVerifyCode.hint = LocaleText.getText(StringKey.ENTER_DEVICE_SN_CODE_HINT)
        } else {
            tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_INPUT_TITLE)
            tvHint.text = LocaleText.getText(StringKey.ADD_DEVICE_INPUT_HINT)
            etVerifyCode.hint = LocaleText.getText(StringKey.ENTER_DEVICE_CODE_HINT)
        }
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
    }

    /**
     * Opens the screen for step in a new SmartConfigActivity and finishes this one. A step whose
     * customParam JSON holds "skip": true is passed over for the next step of the same group,
     * recursively, so a run of skipped steps ends at the first one that is not skipped. Malformed
     * JSON, a missing key, or a non-boolean value counts as not skipped.
     */
    fun routeToStep(step: AddDeviceStep, addDeviceConfig: AddDeviceConfigBean) {
        val skip = if (step.hasCustomParam) {
            try {
                val customParam = step.customParam
                if (customParam != null) {
                    JSONObject(customParam).getBoolean("skip")
                } else {
                    false
                }
            } catch (e: JSONException) {
                false
            }
        } else false
        //                一些需要跳过的步骤
        if (skip) {
            var nextStep: AddDeviceStep? = null
            // For example, with 5 steps and step 3 skipped, it looks for step 4 in group
            // step.group. If step.step is already the size or more, or nothing matches, no screen
            // opens and this one stays.
            if (addDeviceConfig.steps.size > step.step) {
                nextStep = addDeviceConfig.steps.filter { it.step == step.step + 1 && it.group == step.group }.lastOrNull()
            }
            if (nextStep != null) {
                routeToStep(nextStep, addDeviceConfig)
            }
        } else {
            // An unknown flag leaves className null, so nothing opens and this activity is not
            // finished.
            var className: Class<out com.qmuiteam.qmui.arch.QMUIFragment>? = null
            when (step.flag) {
                "smart_config" -> className = AddMainDeviceFragment::class.java

                "wifi" -> className = AddMainDeviceWifiFragment::class.java

                "scan_select" -> className =
                    AddMainDeviceScanCodeHintFragment::class.java

                "ap_config" -> className = AddMainDeviceApFragment::class.java

                "ap_wifi" -> className = AddMainDeviceApWifiFragment::class.java

                "lan_wifi_select" -> className =
                    AddMainDeviceConnectionChooseFragment::class.java

                "scan_config" -> className = AddWiredMainDeviceFragment::class.java

                "bluetooth_normal" -> className =
                    AddSubBleDeviceStepFragment::class.java

                "normal" -> className = AddMainDeviceStepFragment::class.java
            }
            if (className != null) {
                // The branch is always 1 and need_filter always false here, whatever step.group
                // is. isScan is set to true for the next screen.
                val bundle = ViewHelpers.newIntBundle(1, "add_device_branch")
                GatewayHelper.putStepAndConfig(
                    step,
                    bundle,
                    "add_device_step",
                    "add_device_config",
                    addDeviceConfig
                )
                bundle.putBoolean("need_filter", false)
                bundle.putBoolean("isScan", true)
                startActivity(
                    QMUIFragmentActivity.intentOf(
                        hostContext, SmartConfigActivity::class.java, className, bundle
                    )
                )
                AppUtils.getBaseActivity(this)?.finish()
            }
        }
    }

    companion object {
        /**
         * Type used when the "type" argument is absent, which selects the device-code wording in
         * initData.
         */
        const val ZERO = 0
    }
}
