/*
 * Shows one step of a sub-device pairing guide and then hands off to the next screen. onCreate
 * reads the launch arguments, looks up the main device's model and picks the matching
 * AddDeviceStep from the parcelled config. If no step matches, or no config was passed, it
 * finishes the host activity. initData binds and styles the views and chooses a title from
 * deviceId and that model, so it depends on the fields onCreate fills. onResume fills in the
 * step's text and images, and onBaseCode opens AddSubDeviceFragment with the step index raised by
 * one.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import sydaTra.SubDeviceStepClickListener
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
import app.base.BaseDeviceCallback
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.text.UiHelpers
import font.FontUtils
import app.device2.ProductModels
import app.device3.AddSubDevicePresenter
import app.text2.ViewUtils

class AddSubDeviceStepFragment : BaseMvpFragment<AddSubDevicePresenter>(), BaseDeviceCallback {
    /**
     * Together with step, selects the config entry whose group equals branch; branch is passed on
     * unchanged to the next fragment.
     */
    var branch = 0
    /**
     * Index of the step shown here; onBaseCode sends step + 1 onward.
     */
    var step = 0
    var addDeviceConfig: AddDeviceConfigBean? = null
    private lateinit var subDeviceImage: ImageView
    private lateinit var nearImage: ImageView
    private lateinit var backButton: ImageButton
    private lateinit var titleText: TextView
    private lateinit var hintText: TextView
    private lateinit var deviceImage: ImageView
    private lateinit var subTitleText: TextView
    private lateinit var nextButton: Button
    var mainId: String = ""
     /**
      * While this stays "0", the title comes from the model checks in initData; any other value
      * gives the displacement title.
      */
     var deviceId = "0"
    private var iotId: String = ""
    /**
     * Stays null until onCreate finds a match; while it is null, onResume leaves the step text,
     * checkbox row and images untouched.
     */
    private var currentStep: AddDeviceStep? = null
    private lateinit var checkLayout: LinearLayout
    private lateinit var guideCheckBox: CheckBox
    private lateinit var guideHintText: TextView
    /**
     * Set only when Business returns a main device for mainId.
     */
    private var deviceModel: DeviceModel? = null

    /**
     * Pairing and event callbacks do nothing here; onBaseCode is the only callback that acts.
     */
    override fun onBasePair(iot_id: String?, did: String?) {

    }

    override fun onBaseEvent() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_sub_step
    }

    override fun initView() {}

    override fun initListener() {
        // Both buttons share one listener class, told apart by the index passed with this
        // fragment: 0 for back, 1 for next.
        ClickUtils.setClickListener(backButton, SubDeviceStepClickListener(this, 0))
        ClickUtils.setClickListener(nextButton, SubDeviceStepClickListener(this, 1))
    }

    override fun initData() {
        // The presenter is created here, and onResume points its view back at this fragment again.
        this.presenter = AddSubDevicePresenter()
        this.presenter.view = this
        this.subDeviceImage = requireView().findViewById(R.id.sub_device_image)
        this.nearImage = requireView().findViewById(R.id.near_image)
        this.backButton = requireView().findViewById(R.id.back_button)
        this.titleText = requireView().findViewById(R.id.title_text)
        this.hintText = requireView().findViewById(R.id.hint_text)
        this.deviceImage = requireView().findViewById(R.id.device_image)
        this.subTitleText = requireView().findViewById(R.id.sub_title_text)
        this.nextButton = requireView().findViewById(R.id.next_button)
        this.checkLayout = requireView().findViewById(R.id.checkbox_layout)
        this.guideCheckBox = requireView().findViewById(R.id.guide_check_box)
        this.guideHintText = requireView().findViewById(R.id.guide_hint_text)
        ViewUtils.applyNavigationTitleFont(this.titleText)
        ViewUtils.applyImportantIcon(this.backButton)
        ViewUtils.applyMainTitleFont(this.subTitleText)
        FontUtils.applyContentFontStyle(this.hintText)
        FontUtils.applyContentFontStyle(this.guideHintText)
        // The tint list has a single entry, for the enabled state, coloured with the configured
        // secondary icon colour.
        this.guideCheckBox.backgroundTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)),
            intArrayOf(UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon.colorBean.argb)
        )
        ViewUtils.applyDisabledButtonStyle(this.nextButton,ViewUtils.getImageTheme())

        ViewUtils.applyThemeIcon(this.nearImage)

        // With deviceId "0", ADD_SENSOR is chosen for the two panel models, for a model whose
        // first default sub-device is one of three sensor models, or for one of three thermostat
        // models; otherwise ADD_CHILD_TITLE is used. For example, deviceId "0" with model
        // thermostatHtv124Lt gives ADD_SENSOR, while deviceId "5" always gives
        // DEVICE_DISPLACEMENT.
        this.titleText.text =
            if (this.deviceId == "0") if (ProductModels.isHic1200LtPanel(this.deviceModel?.modelCode)) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (ProductModels.isHic1200WPanel(this.deviceModel?.modelCode)) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (this.deviceModel?.defaultSubDevice?.isNotEmpty() == true && this.deviceModel?.defaultSubDevice?.get(
                    0
                )?.modelCode == ProductModels.sensorHic801W279.modelCode
            ) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (this.deviceModel?.defaultSubDevice?.isNotEmpty() == true && this.deviceModel?.defaultSubDevice?.get(
                    0
                )?.modelCode == ProductModels.sensorHic801W300.modelCode
            ) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (this.deviceModel?.defaultSubDevice?.isNotEmpty() == true && this.deviceModel?.defaultSubDevice?.get(
                    0
                )?.modelCode == ProductModels.sensorHic801W299.modelCode
            ) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (this.deviceModel?.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (this.deviceModel?.modelCode == ProductModels.thermostatHtv124Lt.modelCode) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else if (this.deviceModel?.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode) {
                LocaleText.getText(StringKey.ADD_SENSOR)
            } else {
                LocaleText.getText(StringKey.ADD_CHILD_TITLE)
            } else {
            LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        }
        guideHintText.text = LocaleText.getText(StringKey.ALL_STEPS_COMPLETED)


        this.nextButton.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)


        // Turns the animated hint image upside down before it starts.
        this.nearImage.rotation = 180f
        // The cast requires the near image's drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        val nearAnim = this.nearImage.drawable as AnimationDrawable
        nearAnim.start()


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys match the ones onBaseCode writes, so each following screen can read the same
        // arguments; missing strings fall back to "" and "0".
        this.mainId = requireArguments().getString("MID", "")
        this.iotId = requireArguments().getString("iot_id", "")
        this.branch = requireArguments().getInt("add_device_branch")
        this.step = requireArguments().getInt("add_device_step")
        this.addDeviceConfig =
            requireArguments().getParcelable<AddDeviceConfigBean>("add_device_config")
        this.deviceId = requireArguments().getString("device_id", "0")
        // If no main device is found, deviceModel and currentStep stay null, the activity is not
        // finished and no event is posted.
        val mainDevice = Business.getMainDevice(this.mainId)
        if (mainDevice != null) {
            this.deviceModel = GlobalModelCache.findDeviceModel(mainDevice.modelCode)
            val config = this.addDeviceConfig
            if (config != null) {
                val step2 = ArrayList<AddDeviceStep>()
                // Keeps every step whose step index and group both match; for example, with step 1
                // and branch 0, only entries with step 1 and group 0 are kept.
                for (currentStep in config.steps) {
                    if (currentStep.step == this.step && currentStep.group == this.branch) {
                        step2.add(currentStep)
                    }
                }
                // the last matching step wins
                for (matchedStep in step2) {
                    this.currentStep = matchedStep
                }
                if (this.currentStep == null) {
                    AppUtils.findActivity(this)?.finish()
                }
            } else {
                AppUtils.findActivity(this)?.finish()
            }
            // The FINISH_SCAN_CODE event is posted whenever a main device exists, even if the
            // activity was just told to finish.
            val anyMessage = EventMsg()
            UiHelpers.setActionAndPost(
                anyMessage,
                Action.FINISH_SCAN_CODE,
                anyMessage
            )
        }
    }

    override fun onResume() {
        super.onResume()
        this.presenter.view = this
        val addDeviceStep = this.currentStep
        if (addDeviceStep != null) {
            // The confirmation checkbox row is shown only when the step's checkbox is enabled.
            if (addDeviceStep.checkbox.enable) {
                checkLayout.visibility = View.VISIBLE
            } else {
                checkLayout.visibility = View.GONE
            }
            this.subTitleText.text = addDeviceStep.title
            this.hintText.text = addDeviceStep.content
            // read the host context before checking the view
            hostContext
            // Loads the step image only if the view has a context; the device image below is
            // guarded the same way.
            if (this.subDeviceImage.context != null) {
                Glide.with(hostContext).checkLoad(
                    addDeviceStep.image
                ).dontAnimate().into(this.subDeviceImage)
            }
            hostContext
            if (this.deviceImage.context != null) {
                // A config with a groupCode shows the model's bigImage; without one, its realImage
                // is shown.
                val bigImage =
                    if (this.addDeviceConfig?.groupCode != null) this.deviceModel?.bigImage else this.deviceModel?.realImage
                Glide.with(hostContext).checkLoad(
                    bigImage
                ).dontAnimate().into(this.deviceImage)
            }
        }
    }

    /**
     * The incoming int is forwarded under "time". The other values are copied unchanged except the
     * step index, so a fragment on step 2 opens the next screen on step 3.
     */
    override fun onBaseCode(int: Int) {
        val bundle = Bundle()
        bundle.putString("MID", this.mainId)
        bundle.putString("iot_id", this.iotId)
        bundle.putInt("time", int)
        bundle.putInt("add_device_step", this.step + 1)
        bundle.putInt("add_device_branch", this.branch)
        bundle.putParcelable("add_device_config", this.addDeviceConfig)
        bundle.putString("device_id", this.deviceId)
        val addSubDeviceFragment = AddSubDeviceFragment()
        addSubDeviceFragment.setArguments(bundle)
        startFragment(addSubDeviceFragment)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
