/*
 * Shows a choice between a Wi-Fi and a wired LAN connection for one step of an add-device flow,
 * then routes to the screen for the next step. onCreate finds the current step in the
 * AddDeviceConfigBean argument by step number and group, and closes the host activity if no step
 * matches. Each option row calls goToStep, which picks a branch child from Business.childSteps or
 * else the following step in the same group. A next step flagged "scan_config" is not opened
 * directly: goToStep starts presenter.addDeviceByCode, and onDeviceEvent later opens
 * AddWiredMainDeviceFragment with the timestamp taken at that moment.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.DeviceCallbackS
import org.greenrobot.eventbus.Subscribe
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.StepBranch
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.device3.ScanPresenter
import font.FontUtils
import app.gateway.ViewHelpers
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject
import app.text2.ViewUtils as TextViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder

class AddMainDeviceConnectionChooseFragment : BaseMvpFragment<ScanPresenter>(), DeviceCallbackS {

    /**
     * Group and step number from the arguments, read in onCreate; together they select currentStep
     * from the config.
     */
    private var addDeviceBranch = DEFAULT_FLAG
    var addDeviceStep = DEFAULT_FLAG
    /**
     * Holds the full steps list and the sn passed to addDeviceByCode; if it is null, onCreate
     * closes the activity.
     */
    private var addDeviceConfig: AddDeviceConfigBean? = null
    /**
     * Last config step whose step and group match the arguments. Both option rows dereference it
     * with !!, so it must be set before a click; onCreate finishes the activity when nothing
     * matches.
     */
    var currentStep: AddDeviceStep? = null
    /**
     * Only forwarded unchanged into the arguments of whichever screen opens next.
     */
    private var needFilter = false
    /**
     * Read from the arguments, but both option rows reset it to false before calling goToStep;
     * goToStep honours a next step's "skip" param only while it is true.
     */
    private var isScan = false
    /**
     * Local clock plus Business.apiTimeDiff, recorded when a scan_config step starts
     * addDeviceByCode and forwarded by onDeviceEvent; it stays 0 until then.
     */
    private var addWiredTimestamp:Long = 0L

    private lateinit var btnBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var tvHint: TextView
    private lateinit var llWiFi: LinearLayout
    private lateinit var ivWiFi: ImageView
    private lateinit var tvWiFI: TextView
    private lateinit var llLAN: LinearLayout
    private lateinit var ivLAN: ImageView
    private lateinit var tvLAN: TextView
    private lateinit var ivChevron1: ImageView
    private lateinit var ivChevron2: ImageView

    override fun getLayoutId() = R.layout.fragment_add_main_device_connection_choose

    override fun initView() {
        ClickUtils.setOnClick(btnBack) {
            AppUtils.getBaseActivity(this)?.finish()
        }
        // Wi-Fi row: if Business.childSteps holds a step whose branch index is 0, goToStep follows
        // that branch; otherwise it moves to the step after currentStep in the same group.
        ClickUtils.setOnClick(llWiFi) {
            isScan = false
            val childSteps = Business.childSteps
            if (childSteps.size != 0) {
                childSteps.forEach { it ->
                    if (it.branch?.index == 0) {
                        goToStep(true, it)
                        // Returns from the whole click lambda, not just from forEach, so the first
                        // matching child wins and the fallback below is skipped.
                        return@setOnClick Unit
                    }
                }
            }
            goToStep(false, currentStep!!)
        }
        // LAN row: works the same way as the Wi-Fi row but looks for branch index 1.
        ClickUtils.setOnClick(llLAN) {
            isScan = false
            val childSteps = Business.childSteps
            if (childSteps.size != 0) {
                childSteps.forEach { it ->
                    if (it.branch?.index == 1) {
                        goToStep(true, it)
                        return@setOnClick Unit
                    }
                }
            }
            goToStep(false, currentStep!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addDeviceBranch = requireArguments().getInt("add_device_branch")
        addDeviceStep = requireArguments().getInt("add_device_step")
        addDeviceConfig = requireArguments().getParcelable("add_device_config")
        needFilter = requireArguments().getBoolean("need_filter")
        isScan = requireArguments().getBoolean("isScan")

        val config = addDeviceConfig
        if (config != null) {
            val steps = config.steps
            val filteredSteps = mutableListOf<AddDeviceStep>()

            // With several matches, the next loop keeps the last one; for example, group 0 and
            // step 2 with steps (group, step) = (0,1), (0,2), (1,2) select (0,2).
            for (step in steps) {
                if (step.step == addDeviceStep && step.group == addDeviceBranch) {
                    filteredSteps.add(step)
                }
            }

            for (step in filteredSteps) {
                currentStep = step
            }

            // Without a matching step there is nothing to route from, so the host activity is
            // closed.
            if (currentStep == null) {
                AppUtils.getBaseActivity(this)?.finish()
            }
        }else{
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-binds the presenter's view on each resume so its callbacks reach this instance.
        presenter.view = this
    }

    /**
     * Creates the presenter and binds the lateinit views. initView registers clicks on btnBack,
     * llWiFi and llLAN, so it must run after this or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun initData() {
        presenter = ScanPresenter()
        presenter.view = this


        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvSubTitle = requireView().findViewById(R.id.tvSubTitle)
        tvHint = requireView().findViewById(R.id.tvHint)
        llWiFi = requireView().findViewById(R.id.llWiFi)
        ivWiFi = requireView().findViewById(R.id.ivWiFi)
        tvWiFI = requireView().findViewById(R.id.tvWiFI)
        llLAN = requireView().findViewById(R.id.llLAN)
        ivLAN = requireView().findViewById(R.id.ivLAN)
        tvLAN = requireView().findViewById(R.id.tvLAN)
        ivChevron1 = requireView().findViewById(R.id.ivChevron1)
        ivChevron2 = requireView().findViewById(R.id.ivChevron2)

        TextViewUtils.applyNavigationTitleFont(tvTitle)
        ViewHelpers.applyImportantIcon(btnBack)
        TextViewUtils.applyMainTitleFont(tvSubTitle)
        FontUtils.applyContentFontStyle(tvHint)
        TextViewUtils.applyThemeIcon(ivWiFi)
        TextStyleUtils.applyFontStyle(tvWiFI, UiConfigHolder.getConfig().fontStyle.text_information_t1)
        TextViewUtils.applyThemeIcon(ivLAN)
        TextStyleUtils.applyFontStyle(tvLAN, UiConfigHolder.getConfig().fontStyle.text_information_t1)
        TextViewUtils.applyAuxiliaryIcon(ivChevron1)
        TextViewUtils.applyAuxiliaryIcon(ivChevron2)

        //localText
        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        // All visible texts come from LocaleText by key rather than from layout strings.
        tvSubTitle.text = LocaleText.getText(StringKey.DEVICE_CONNECTION_METHOD)
        tvHint.text = LocaleText.getText(StringKey.CONNECTION_METHOD_HINT)
        tvWiFI.text = LocaleText.getText(StringKey.CONNECTION_METHOD_WIFI)
        tvLAN.text = LocaleText.getText(StringKey.CONNECTION_METHOD_LAN)

    }

    override fun onShareReceived(bean: DeviceShareInfo) {

    }

    /**
     * Shows the error text as a toast and leaves the screen as it is, so an option can be tapped
     * again.
     */
    override fun onShareError(error: String) {
        AppUtils.showToast(error)
    }

    /**
     * Opens AddWiredMainDeviceFragment at the last config step flagged "scan_config"; if the
     * config has no such step, nothing happens. productId travels under the "time" key and
     * modelCode under "device_id", together with the addWiredTimestamp taken in goToStep.
     */
    override fun onDeviceEvent(productId: Int, mainDevice: MainDevice?, modelCode: String?) {
        var step: AddDeviceStep? = null
        val addDeviceConfig: AddDeviceConfigBean? = addDeviceConfig
        if (addDeviceConfig != null) {
            val steps: List<AddDeviceStep>? = addDeviceConfig.steps
            if (steps != null) {
                val srcList: MutableList<AddDeviceStep?> = ArrayList<AddDeviceStep?>()
                for (s in steps) {
                    if (s.flag.equals("scan_config")) {
                        srcList.add(s)
                    }
                }
                for (c in srcList) {
                    step = c
                }
            }
        }
        if (step != null) {
            val bundle = Bundle()
            bundle.putBoolean("need_filter", needFilter)
            bundle.putParcelable("add_device_config", addDeviceConfig)
            bundle.putInt("add_device_step", step.step)
            bundle.putInt("add_device_branch", step.group)
            bundle.putInt("time", productId)
            bundle.putString("device_id", modelCode)
            bundle.putLong("addWiredTimestamp", addWiredTimestamp)
            val fragment = AddWiredMainDeviceFragment()
            fragment.arguments = bundle
            startFragment(fragment)
        }
    }

    override fun onDeviceName(nickName: String) {
        AppUtils.showToast(nickName)
    }

    override fun onConfigReady(config: AddDeviceConfigBean) {

    }

    /**
     * EventBus subscriber: a FRAGMENT_ROUTER message targeted at this class with data1
     * "AddMainDeviceWifiFragment" replays a tap on the Wi-Fi row. data1 must be a String,
     * otherwise the cast throws.
     */
    @Subscribe
    fun dealMsg(eventMsg: EventMsg) {
        if (eventMsg.target.equals("AddMainDeviceConnectionChooseFragment") && eventMsg.action == Action.FRAGMENT_ROUTER) {
            val targetPage: String = eventMsg.data1 as String
            if (targetPage.equals("AddMainDeviceWifiFragment")) {
                // performClick touches a view, so it is posted to the UI thread; the click handler
                // then resets isScan and routes the same way a user tap would.
                runOnUi {
                    llWiFi.performClick()
                }
            }
        }
    }

    /**
     * Finds the step to show after step and opens it. Without a branch, it takes the last step in
     * the same group numbered step.step + 1, provided the list holds more than step.step entries;
     * for example, step 1 in group 0 of a 4-step config looks for step 2 in group 0.
     */
    fun goToStep(useBranch: Boolean, step: AddDeviceStep) {
        var nextStep: AddDeviceStep? = null
        if (!useBranch) {
            val addDeviceConfig: AddDeviceConfigBean? = addDeviceConfig
            val stepCount = if (addDeviceConfig != null) {
                val steps: List<AddDeviceStep>? = addDeviceConfig.steps
                steps?.size ?: 0
            } else {
                0
            }
            val addDeviceConfig2: AddDeviceConfigBean? = addDeviceConfig
            if (stepCount > step.step && addDeviceConfig2 != null) {
                val steps2: List<AddDeviceStep>? = addDeviceConfig2.steps
                if (steps2 != null) {
                    val srcList: MutableList<AddDeviceStep?> = java.util.ArrayList()
                    for (c in steps2) {
                        val index = c?.step
                        if (index == step.step + 1 && c!!.group == step.group) {
                            srcList.add(c)
                        }
                    }
                    for (c in srcList) {
                        nextStep = c
                    }
                }
            }
        } else {
            // With a branch, it walks the list by position: an entry qualifies when its number
            // equals step.step and its list position equals step.branch.index. For example, branch
            // index 3 with step-1 entries at positions 2 and 3 selects position 3. A null branch
            // selects nothing.
            val addDeviceConfig: AddDeviceConfigBean? = addDeviceConfig
            if (addDeviceConfig != null) {
                val steps: List<AddDeviceStep>? = addDeviceConfig.steps
                if (steps != null) {
                    val srcList: MutableList<AddDeviceStep?> = ArrayList<AddDeviceStep?>()
                    var index: Int = 0
                    for (s in steps) {
                        if (s.step == step.step) {
                            val branch: StepBranch? = step.branch
                            if (branch != null && branch.index == index) {
                                srcList.add(s)
                            }
                        }
                        index++
                    }
                    for (c in srcList) {
                        nextStep = c
                    }
                }
            }
        }
        if (nextStep != null) {
            if (nextStep.hasCustomParam) {
                try {
                    val jsonStr: String? = nextStep.customParam
                    // A true "skip" takes effect only while isScan is true; the step is then
                    // passed over by recursing to the one after it. A missing "skip" key or
                    // malformed JSON throws JSONException, which is swallowed, so the step is
                    // shown normally.
                    if (jsonStr != null && JSONObject(jsonStr).getBoolean("skip") && isScan) {
                        goToStep(false, nextStep)
                        return
                    }
                } catch (e: JSONException) {
                    // ignore
                }
            }
            // Starts device addition by the config's sn instead of opening a screen. The wired
            // device map is emptied first, and the timestamp is taken so onDeviceEvent can forward
            // it. With a null sn, nothing happens.
            if (nextStep.flag.equals("scan_config")) {
                val code = addDeviceConfig?.sn
                if (code != null) {
                    Business.addWiredDeviceMap.clear()
                    addWiredTimestamp = System.currentTimeMillis() +Business.apiTimeDiff
                    presenter.addDeviceByCode(code)
                }
            } else {
                // Each known flag maps to one screen that receives the next step's number and
                // group; an unrecognised flag leaves addDeviceFragment null and nothing opens.
                var addDeviceFragment: BaseFragment? = null
                val bundle = Bundle()
                bundle.putBoolean("need_filter", needFilter)
                bundle.putParcelable("add_device_config", addDeviceConfig)
                bundle.putInt("add_device_step", nextStep.step)
                bundle.putInt("add_device_branch", nextStep.group)
                when (nextStep.flag) {
                    "scan_config" -> {
                        addDeviceFragment = AddWiredMainDeviceFragment()
                        addDeviceFragment.setArguments(bundle)
                    }
                    "normal" -> {
                        addDeviceFragment = AddMainDeviceStepFragment()
                        addDeviceFragment.setArguments(bundle)
                    }
                    "smart_config" -> {
                        addDeviceFragment = AddMainDeviceFragment.Companion.getInstance()
                        addDeviceFragment.setArguments(bundle)
                    }
                    "ap_config" -> {
                        addDeviceFragment = AddMainDeviceApFragment.Companion.instance
                        addDeviceFragment.setArguments(bundle)
                    }
                    "ap_wifi" -> {
                        addDeviceFragment = AddMainDeviceApWifiFragment()
                        addDeviceFragment.setArguments(bundle)
                    }
                    "wifi" -> {
                        addDeviceFragment = AddMainDeviceWifiFragment.Companion.instance
                        addDeviceFragment.setArguments(bundle)
                    }
                    "scan_select" -> {
                        addDeviceFragment = AddMainDeviceScanCodeHintFragment()
                        addDeviceFragment.setArguments(bundle)
                    }
                    "lan_wifi_select" -> {
                        // "lan_wifi_select" opens a new instance of this screen for the next step.
                        addDeviceFragment = AddMainDeviceConnectionChooseFragment()
                        addDeviceFragment.setArguments(bundle)
                    }
                }
                if (addDeviceFragment != null) {
                    startFragment(addDeviceFragment)
                }
            }
        }
    }

    companion object {
        /**
         * Initial step and group values, used until onCreate reads the arguments.
         */
        const val DEFAULT_FLAG = 0
    }
}
