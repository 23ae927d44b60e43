/*
 * Shows the failure screen for a wired main device that timed out while being added, with buttons
 * to go back, retry or switch method. onCreate reads the arguments and finishes the host activity
 * when no device config was passed. initData binds and styles the views, then builds the hint from
 * the config step for the current branch flagged "timeout", falling back to a default hint for the
 * add type and model. It also parses that step's custom JSON to decide whether the switch button
 * shows and what it says. Last, it asks the presenter for a customer service email; onNameEntered
 * appends a non-empty email to the hint.
 */
package com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode

import android.view.View
import app.base.NameCallback
import display.DensityUtils
import click.ClickUtils
import app.device3.CustomerServicePresenter
import logging.LogHelper
import app.text2.ViewUtils
import app.util2.AppLogger
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.IconSpanHelper
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import sydaTra.WiredMainDeviceTimeoutAction
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import org.json.JSONObject

class AddWiredMainDeviceTimeoutFragment : BaseMvpFragment<CustomerServicePresenter>(), NameCallback {
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var tvHint: TextView
    lateinit var btnRetry: Button
    lateinit var btnSwitch: Button
    /**
     * Stays -1 when no branch argument is given; it is matched against each step's group to find
     * the timeout step.
     */
    var addDeviceBranch: Int = -1
    var deviceConfig: AddDeviceConfigBean? = null
    var addType: Int = 0

    /**
     * Keeps "wifi" unless the step's custom JSON has a non-null switch.step.
     */
    var switchStep: String = "wifi"
    /**
     * -1 hides the retry button and makes Back call goBack() instead of finishing the activity.
     */
    var elapsedTime: Int = 120
    /**
     * Holds the hint text so onNameEntered can rebuild the hint with the email added.
     */
    var stepContent: String = ""

    companion object {
        const val ZERO_VALUE: Int = 0
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
    }

    override fun getLayoutId(): Int = R.layout.fragment_add_wired_main_device_timeout

    override fun initView() {
        // Each button gets the same action type with its own index (0, 1, 2), which tells the
        // handler which button was pressed.
        ClickUtils.setOnClick(btnBack, WiredMainDeviceTimeoutAction(this, 0))
        ClickUtils.setOnClick(btnRetry, WiredMainDeviceTimeoutAction(this, 1))
        ClickUtils.setOnClick(btnSwitch, WiredMainDeviceTimeoutAction(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addDeviceBranch = requireArguments().getInt("add_device_branch", -1)
        addType = requireArguments().getInt("type")
        requireArguments().getInt("errCode", 0)
        elapsedTime = requireArguments().getInt("elapsedTime", 120)
        val foundDevices = requireArguments().getParcelableArrayList<Parcelable>("scanDevs")
        if (foundDevices != null) {
            foundDevices.toCollection(ArrayList())
        }
        requireArguments().getBoolean("need_filter")
        // With a config present, the method logs its model and returns early; the finish call
        // below runs only when the config is null.
        deviceConfig = requireArguments().getParcelable("add_device_config")
        val config = deviceConfig
        if (config != null) {
            LogHelper.logJoined("\u76ee\u6807model: ", config.model, AppLogger, logTag)
            return
        }
        AppUtils.findActivity(this)?.finish()
    }

    override fun initData() {
        // The presenter is created and given this view here, before loadCustomerServiceEmail runs
        // at the end of this method.
        presenter = CustomerServicePresenter()
        presenter.view = this
        btnBack = requireView().findViewById(R.id.back_button)
        btnSwitch = requireView().findViewById(R.id.button_switch)
        tvTitle = requireView().findViewById(R.id.text_title)
        tvSubTitle = requireView().findViewById(R.id.text_sub_title)
        tvHint = requireView().findViewById(R.id.text_hint)
        btnRetry = requireView().findViewById(R.id.button_refresh)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)

        ViewUtils.applyMainTitleFont(tvSubTitle)
        ViewUtils.applyLevel3TitleFont(tvHint)
        ViewUtils.applyDisabledButtonStyle(btnSwitch, ViewUtils.getImageTheme())

        // mutate() makes the stroke change apply only to this button's drawable; the cast needs
        // the layout's background to be a GradientDrawable.
        val strokeDrawable = btnRetry.background.mutate() as GradientDrawable
        strokeDrawable.setStroke(DensityUtils.dp(1), UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb)

        UiConfigUtils.applyFontStyle(btnRetry, UiConfigHolder.getUiConfig().fontStyle.text_information_t3)

        tvTitle.text = LocaleText.getText(StringKey.ADD_DEVICE)
        tvSubTitle.text = LocaleText.getText(StringKey.CONNECTION_FAILED)

        // 取当前分支的超时步骤文案及其自定义参数
        var customParam = ""
        // Takes the first step with this branch's group and the "timeout" flag; with none,
        // stepContent and customParam stay empty.
        deviceConfig?.steps?.find { it.group == addDeviceBranch && it.flag == "timeout" }?.let { currentStep ->
            stepContent = currentStep.content
            customParam = currentStep.customParam ?: ""
        }

        if (stepContent.isEmpty()) {
            // 没有配置文案时按型号取默认提示
            var defaultModelName: String = GlobalModelCache.findModelByCode(deviceConfig?.modelCode)?.code ?: ""
            stepContent = LocaleText.getAddDeviceTimeoutHint(addType, defaultModelName)
        }

        tvHint.text = IconSpanHelper.buildIconText(getHostContext(), stepContent)
        btnRetry.text = LocaleText.getText(StringKey.BUTTON_RETRY)

        // For example, {"switch":{"step":"x","name":"@key"}} sets switchStep to "x" and labels the
        // button with the text for "key"; a name without "@" keeps the Wi-Fi label.
        if (customParam.isNotEmpty()) {
            try {
                val switchConfig = JSONObject(customParam)
                if (!switchConfig.isNull("switch")) {
                    val switchData = switchConfig.getJSONObject("switch")
                    if (!switchData.isNull("step")) {
                        switchStep = switchData.getString("step")
                    }
                    var buttonLabel = LocaleText.getText(StringKey.CONNECTION_METHOD_WIFI)
                    if (!switchData.isNull("name")) {
                        var customName = switchData.getString("name")
                        if (customName.isNotEmpty() && customName.startsWith("@")) {
                            customName = customName.substring(1)
                            val customNameKey = customName
                            buttonLabel = LocaleText.getTextByKey(customNameKey)
                        }
                    }
                    btnSwitch.text = buttonLabel
                } else {
                    // A missing or null "switch" entry hides the button.
                    btnSwitch.visibility = View.GONE
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else {
            btnSwitch.visibility = View.GONE
        }
        if (elapsedTime == -1) {
            btnRetry.visibility = View.GONE
        }
        presenter.loadCustomerServiceEmail()
    }

    override fun onNameEntered(email: String?) {
        // A null or empty email leaves the hint as it is; the text is rebuilt from stepContent, so
        // repeated calls do not stack emails.
        if (!email.isNullOrEmpty()) {
            val displayText = "$stepContent\n\n Email: $email"
            tvHint.text = IconSpanHelper.buildIconText(getHostContext(), displayText)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Other keys return false so they are handled elsewhere; Back is always consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (elapsedTime == -1) {
            goBack()
        } else {
            AppUtils.findActivity(this)?.finish()
        }
        return true
    }
}
