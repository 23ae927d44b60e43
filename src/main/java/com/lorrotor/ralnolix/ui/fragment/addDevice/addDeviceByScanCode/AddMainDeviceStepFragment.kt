/*
 * Shows one step of an add-device guide, picked from a parcelled AddDeviceConfigBean by the step
 * number and group passed in the arguments. If there is no config or no matching step, the hosting
 * activity is finished. onCreate reads the arguments and posts FINISH_SCAN_CODE on EventBus.
 * onResume fills the title, content, image, Next-button gating and branch link from currentStep.
 * Clicks go to external handlers, each told which control fired by an integer code. When the
 * presenter reports a device event with a null device, the flow moves to
 * AddWiredMainDeviceFragment at the last "scan_config" step.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.listener.DispatchingClickListener
import org.greenrobot.eventbus.EventBus
import app.text.CheckedChangeHandler
import app.text2.ViewUtils
import font.FontUtils
import app.device3.ScanPresenter
import app.base.DeviceCallbackS
import app.util2.AppUtils
import app.util2.IconSpanHelper
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import click.ClickUtils

import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide

import sydaTra.AddMainDeviceStepClickHandler

class AddMainDeviceStepFragment : BaseMvpFragment<ScanPresenter>(),DeviceCallbackS{

    /**
     * addDeviceBranch and addDeviceStep come from the arguments and together select currentStep
     * out of addDeviceConfig.steps.
     */
    var addDeviceBranch = 0
    var addDeviceStep = 0
    var addDeviceConfig : AddDeviceConfigBean ? = null
    var currentStep : AddDeviceStep?=null

    private lateinit var ivDevice : ImageView
    lateinit var btnBack : ImageButton
    lateinit var btnNext : Button
    private lateinit var tvTitle : TextView
    private lateinit var tvSubTitle : TextView
    private lateinit var tvHint : TextView
    private lateinit var tvOtherMode : TextView
    lateinit var cbGuide: CheckBox
    private lateinit var tvGuideHint : TextView
    private lateinit var llCheck : LinearLayout
    var ssid = ""
    var password = ""
    var bssid = ""
    var localIP = ""
    /**
     * needFilter is not read here; it is only forwarded to the wired-device fragment.
     */
    var needFilter = false
    /**
     * Forwarded as "addWiredTimestamp" to the wired fragment; it stays 0 unless something outside
     * this class assigns it.
     */
    var addWiredTimestamp =0L

    companion object {
        const val ZERO_INDEX = 0
    }

    override fun onShareReceived(homeShareInfo: DeviceShareInfo) {
    }
    override fun onShareError(msg: String) {
        AppUtils.showToast(msg)
    }
    override fun getLayoutId()= R.layout.fragment_add_main_device_step
    /**
     * Creates the presenter, binds every lateinit view and applies theme fonts. initView and
     * onResume read these views, so they depend on this having run first.
     */
    override fun initData(){
        presenter = ScanPresenter()
        presenter.setView(this)
        ivDevice = requireView().findViewById(R.id.ivDevice)
        btnBack = requireView().findViewById(R.id.btnBack)
        btnNext = requireView().findViewById(R.id.btnNext)
        tvTitle = requireView().findViewById(R.id.tvTitle)
        tvSubTitle = requireView().findViewById(R.id.tvSubTitle)
        tvHint = requireView().findViewById(R.id.tvHint)
        tvOtherMode = requireView().findViewById(R.id.tvOtherMode)
        cbGuide = requireView().findViewById(R.id.cbGuide)
        tvGuideHint = requireView().findViewById(R.id.tvGuideHint)
        llCheck = requireView().findViewById(R.id.llCheck)

        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        ViewUtils.applyMainTitleFont(tvSubTitle)
        FontUtils.applyContentFontStyle(tvHint)
        ViewUtils.applyLevel5TitleFont(tvOtherMode)
        // Next starts with the disabled style; onResume decides whether it is actually enabled.
        ViewUtils.applyDisabledButtonStyle(btnNext, ViewUtils.getImageTheme())
        FontUtils.applyContentFontStyle(tvGuideHint)
        // Tints the guide checkbox with the configured secondary icon colour.
        val colorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)),
            intArrayOf(
                UiConfigHolder.uiConfig.imageStyle.img_secondary_icon.colorBean.argb
            )
        )
        cbGuide.backgroundTintList = colorStateList


        tvTitle.text = StringResolver.getText(StringKey.ADD_DEVICE)
        btnNext.text = StringResolver.getText(StringKey.BUTTON_NEXT_TEXT)

    }
    /**
     * The integer given to each handler tells it which control fired: 0 is back, 1 is other mode
     * and 2 is next on the click handler, 9 is the checkbox change and 17 is the checkbox row.
     */
    override fun initView(){
        ClickUtils.setOnClickHandler(btnBack, AddMainDeviceStepClickHandler(this, 0))
        ClickUtils.setOnClickHandler(tvOtherMode, AddMainDeviceStepClickHandler(this, 1))
        cbGuide.setOnCheckedChangeListener(CheckedChangeHandler(this, 9))
        llCheck.setOnClickListener(DispatchingClickListener(this, 17))
        ClickUtils.setOnClickHandler(btnNext, AddMainDeviceStepClickHandler(this, 2))
    }
    override fun onConfigReady(addDeviceConfigBean: AddDeviceConfigBean) {

    }
    override fun onDeviceName(msg: String) {

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addDeviceBranch = requireArguments().getInt("add_device_branch")
        addDeviceStep = requireArguments().getInt("add_device_step")
        addDeviceConfig = requireArguments().getParcelable("add_device_config")
        needFilter = requireArguments().getBoolean("need_filter")
        // filter plus forEach leaves the last match in currentStep. For example, two entries with
        // step 1 and group 0 both match, and the second one wins. A null config or no match
        // finishes the activity.
        addDeviceConfig?.let { device ->
            device.steps
                .filter { it.step == addDeviceStep && it.group == addDeviceBranch }
                .forEach { currentStep = it }
            if (currentStep == null) {
                AppUtils.findActivity(this)?.finish()
            }
        } ?:  AppUtils.findActivity(this)?.finish()
        // Missing Wi-Fi values default to empty strings.
        ssid = requireArguments().getString("ssid","")
        password = requireArguments().getString("password","")
        bssid = requireArguments().getString("bssid","")
        localIP = requireArguments().getString("localIP","")
        // Posted on every creation, including recreation after a configuration change.
        val msg = EventMsg()
        msg.action = Action.FINISH_SCAN_CODE
        EventBus.getDefault().post(msg)
    }
    override fun onResume() {
        super.onResume()
        presenter.setView(this)
        // With no step, for example while the activity is finishing, the screen is left unfilled.
        val step = currentStep ?: return
        // When the step has a checkbox, Next follows the checkbox state. Otherwise Next is always
        // enabled.
        if(step.checkbox.enable){
            llCheck.visibility = View.VISIBLE
            btnNext.isEnabled = cbGuide.isChecked
            tvGuideHint.text = step.checkbox.text
        }else{
            llCheck.visibility = View.GONE
            btnNext.isEnabled = true
        }
        tvSubTitle.text = step.title
        tvHint.text = IconSpanHelper.buildIconText(hostContext,step.content)
        hostContext
        if (ivDevice.context != null) {
            Glide.with(hostContext).checkLoad(step.image).dontAnimate().into(ivDevice)
        }
        // A missing branch counts as -1 and hides the link, while index 0 still shows it. The link
        // uses the branch text, or the generic other-mode string when that text is null.
        if((step.branch?.index ?: -1) >= 0){
            tvOtherMode.visibility = View.VISIBLE
            tvOtherMode.text = step.branch?.text?:StringResolver.getText(StringKey.ADD_DEVICE_OTHER_MODE)
        }else{
            tvOtherMode.visibility = View.GONE
        }
    }
    /**
     * Only a null device is handled. The step to jump to is the last one flagged "scan_config",
     * and if there is none nothing happens. The new fragment gets that step's step and group
     * together with the time, the mac as "device_id" and the same config.
     */
    override fun onDeviceEvent(
        time: Int,
        device: MainDevice?,
        mac: String?
    ) {
        if(device == null){
            val step = addDeviceConfig?.steps?.filter {
                it.flag == "scan_config"
            }?.lastOrNull()
            if(step == null)return
            val bundle = Bundle().apply {
                putBoolean("need_filter", needFilter)
                putParcelable("add_device_config", addDeviceConfig)
                putInt("add_device_step", step.step)
                putInt("add_device_branch", step.group)
                putInt("time", time)
                putString("device_id", mac)
                putLong("addWiredTimestamp", this@AddMainDeviceStepFragment.addWiredTimestamp)
            }
            val fragment = AddWiredMainDeviceFragment().apply {
                arguments = bundle
            }
            startFragment(fragment)
        }
    }
}
