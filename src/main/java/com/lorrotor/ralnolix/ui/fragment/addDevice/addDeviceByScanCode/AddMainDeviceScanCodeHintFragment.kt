/*
 * Shows a hint for scanning a device code and, when the scan button is tapped, moves the
 * add-device flow past the current step. onCreate finds the current step in the argument config by
 * step number and group, closing the host activity if none matches, and reads scanType from the
 * step's custom JSON param. initData then picks the subtitle, hint, button text and illustration
 * for that scanType. goToStep looks up and routes steps as the connection-choose screen does,
 * except that a "skip" param stops navigation and a "scan_config" next step opens
 * AddDeviceScanCodeActivity instead of a fragment.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import android.content.Intent
import android.os.Bundle
import com.lorrotor.ralnolix.ui.activity.AddDeviceScanCodeActivity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.StepBranch
import font.FontUtils
import app.gateway.ViewHelpers
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject
import app.util3.ViewUtils as TextViewUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

class AddMainDeviceScanCodeHintFragment : BaseFragment() {

    /**
     * Group and step number from the arguments; in this class they are only used in onCreate to
     * select currentStep.
     */
    var addDeviceBranch = DEFAULT_FLAG
    var addDeviceStep = DEFAULT_FLAG
    /**
     * Holds the full step list; forwarded unchanged to the next screen or to the scan activity.
     */
    var addDeviceConfig: AddDeviceConfigBean? = null
    /**
     * Last matching step. The scan button dereferences it with !!, and onCreate finishes the
     * activity when it stays null.
     */
    private var currentStep: AddDeviceStep? = null
    /**
     * Only forwarded into the next screen's arguments or the scan activity's data bundle.
     */
    var needFilter = false
    /**
     * Always 0, 1 or 2 after onCreate. It chooses the texts and image in initData and is sent as
     * the scan activity's "type" extra.
     */
    var scanType = 0

    private lateinit var btnBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var tvHint: TextView
    private lateinit var btnScan: Button
    private lateinit var ivCode: ImageView


    override fun getLayoutId() = R.layout.fragment_add_main_device_scan_code_hint

    override fun initView() {
        ClickUtils.setOnClick(btnBack) {
            AppUtils.getBaseActivity(this)?.finish()
        }
        // This screen calls goToStep only with useBranch false, so it always moves to the
        // following step in the same group.
        ClickUtils.setOnClick(btnScan) {
            goToStep(false, currentStep!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addDeviceBranch = requireArguments().getInt("add_device_branch")
        addDeviceStep = requireArguments().getInt("add_device_step")
        addDeviceConfig = requireArguments().getParcelable("add_device_config")
        needFilter = requireArguments().getBoolean("need_filter")
        requireArguments().getBoolean("isScan")

        val config = addDeviceConfig
        if (config != null) {
            val steps = config.steps
            val filteredSteps = mutableListOf<AddDeviceStep>()

            for (step in steps) {
                if (step.step == addDeviceStep && step.group == addDeviceBranch) {
                    filteredSteps.add(step)
                }
            }

            // Each matching step overwrites currentStep, and also scanType if it carries a custom
            // param, so currentStep is the last match and scanType comes from the last match that
            // has a param.
            for (step in filteredSteps) {
                currentStep = step
                if (step != null) {
                    if (step.hasCustomParam) {
                        try {
                            val jsonStr = step.customParam
                            if (jsonStr != null) {
                                val json = JSONObject(jsonStr)
                                val type: Int = json.getInt("scanType")
                                // Values outside 0..2 fall back to 0; for example, -1 or 3 gives
                                // 0, while 2 stays 2.
                                if (type < 0 || type >= 3) {
                                    scanType = 0
                                } else {
                                    scanType = type
                                }
                            }
                        } catch (e: JSONException) {
                            // A missing "scanType" key or malformed JSON also gives 0.
                            scanType = 0
                        }
                    }
                }
            }

            if (currentStep == null) {
                AppUtils.getBaseActivity(this)?.finish()
            }
        }else{
            AppUtils.getBaseActivity(this)?.finish()
        }
    }

    /**
     * Binds the lateinit views. initView registers clicks on btnBack and btnScan, so it needs this
     * to have run first.
     */
    override fun initData() {

        btnBack = requireView().findViewById(R.id.btnBack)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvSubTitle = requireView().findViewById(R.id.tvSubTitle)
        tvHint = requireView().findViewById(R.id.tvHint)
        btnScan = requireView().findViewById(R.id.btnScan)
        ivCode = requireView().findViewById(R.id.ivCode)

        TextViewUtils.applyNavigationTitleFont(tvTitle)
        ViewHelpers.applyImportantIcon(btnBack)
        TextViewUtils.applyMainTitleFont(tvSubTitle)
        FontUtils.applyContentFontStyle(tvHint)
        TextViewUtils.applyButtonStyle(btnScan, TextViewUtils.defaultButtonStyle())

        //localText
        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)


        // scanType is kept within 0..2 by onCreate, so exactly one of these branches runs.
        when(scanType){
            0->{
                tvSubTitle.text = LocaleText.getText(StringKey.SCAN_DEVICE_CODE_ALL_HINT)
                tvHint.text = LocaleText.getText(StringKey.DEVICE_CODE_HINT)
                btnScan.text = LocaleText.getText(StringKey.BUTTON_SCAN_CODE_TEXT)
                ivCode.setImageResource(R.mipmap.scan_devicecode)
            }
            1->{
                tvSubTitle.text = LocaleText.getText(StringKey.SCAN_DEVICE_BARCODE_ALL_HINT)
                tvHint.text = LocaleText.getText(StringKey.DEVICE_BARCODE_HINT)
                btnScan.text = LocaleText.getText(StringKey.BUTTON_SCAN_BARCODE_TEXT)
                ivCode.setImageResource(R.mipmap.scan_barcode)
            }
            2->{
                tvSubTitle.text = LocaleText.getText(StringKey.SCAN_DEVICE_QRCODE_ALL_HINT)
                tvHint.text = LocaleText.getText(StringKey.DEVICE_QRCODE_HINT)
                btnScan.text = LocaleText.getText(StringKey.BUTTON_SCAN_QRCODE_TEXT)
                ivCode.setImageResource(R.mipmap.scan_qrcode)
            }
        }

    }

    /**
     * Picks the next step the same way as the connection-choose screen: without a branch, the last
     * step numbered step.step + 1 in the same group, provided the list is longer than step.step;
     * with a branch, the entry whose list position equals step.branch.index.
     */
    private fun goToStep(useBranch: Boolean, step: AddDeviceStep) {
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
            // A true "skip" param ends the tap here with nothing opened. A missing key or
            // malformed JSON is ignored, and routing continues.
            if (nextStep!!.hasCustomParam) {
                val jsonStr: String? = nextStep!!.customParam
                try {
                    if (jsonStr != null) {
                        val json = JSONObject(jsonStr)
                        if (json.getBoolean("skip")) {
                            return
                        }
                    }
                } catch (e: JSONException) {
                    // ignore
                }
            }
            // A next step flagged "scan_config" is reached through the scanner: it gets this step and
            // adds the gateway of the code it reads (AddDeviceScanCodeActivity.onConfigReady).
            if (nextStep!!.flag.equals("scan_config")) {
                val data = Bundle()
                data.putBoolean("need_filter", needFilter)
                data.putParcelable("add_device_config", addDeviceConfig)
                data.putInt("add_device_step", step.step)
                data.putInt("add_device_branch", step.group)
                // hostContext starts AddDeviceScanCodeActivity; scanType goes in the "type" extra
                // so the scanner matches the hint shown, and the bundle goes in "data".
                startActivity(Intent(hostContext, AddDeviceScanCodeActivity::class.java).putExtra("type", scanType).putExtra("data", data))
            } else {
                // Other known flags map to a fragment that receives the next step's number and
                // group; an unknown flag leaves addDeviceFragment null and nothing opens.
                var addDeviceFragment: BaseFragment? = null
                val bundle = Bundle()
                bundle.putBoolean("need_filter", needFilter)
                bundle.putParcelable("add_device_config", addDeviceConfig)
                bundle.putInt("add_device_step", nextStep!!.step)
                bundle.putInt("add_device_branch", nextStep!!.group)
                when (nextStep!!.flag) {
                    "scan_config" -> {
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
                        // "scan_select" opens a new instance of this screen for the next step,
                        // which reads its own scanType.
                        addDeviceFragment = AddMainDeviceScanCodeHintFragment()
                        addDeviceFragment.setArguments(bundle)
                    }
                    "lan_wifi_select" -> {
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
