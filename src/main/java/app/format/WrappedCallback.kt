/*
 * Serves three listener interfaces from one class, each method casting target to the fragment it
 * expects. Slider progress updates a StopWateringHumidityFragment label. Verification-code input
 * on a GuestCompleteVerifyCodeFragment sends a guest verification request. onDismiss hides
 * MainFragment's guide view. kind is stored but not read by any method here, so the caller must
 * register each instance only where its target matches the cast, or a ClassCastException follows.
 */
package app.format

import android.app.Dialog
import android.util.Patterns
import android.view.View





import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.device.StopWateringHumidityFragment
import com.lorrotor.ralnolix.ui.fragment.device.WaterCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.widget.QMUISlider

import app.util2.LocaleText
import app.util2.StringKey as TextKey


import app.home.DismissCallback




import app.util2.ConsumerAdapter
import app.device3.FragmentResultHandler
import app.device3.RalnolixPresenterTwo





import app.input.InputCompleteListener



import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

class WrappedCallback: DismissCallback, QMUISlider.Callback,
    InputCompleteListener {
    // Selects which of the wrapped behaviours this instance serves.
    val kind: Int
    val target: Any?

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun onTouchDown(slider: QMUISlider, progress: Int, tickCount: Int, hitThumb: Boolean) {
    }

    override fun onTouchUp(slider: QMUISlider, progress: Int, tickCount: Int) {
    }

    override fun onStartMoving(slider: QMUISlider, progress: Int, tickCount: Int) {
    }

    /**
     * A value of 0 shows the disabled text instead of a percentage. For example, 45 shows "45%"
     * and 0 shows the DEVICE_DISABLE string.
     */
    override fun onProgressChange(slider: QMUISlider, value: Int, tickCount: Int, fromUser: Boolean) {
        val fragment = target as StopWateringHumidityFragment
        val tvHumidityValue = fragment.tvValue
        if (value != 0) {
            tvHumidityValue.text = "$value%"
        }
        else {
            tvHumidityValue.text = LocaleText.getText(TextKey.DEVICE_DISABLE)
        }
    }

    override fun onInputComplete() {
        val fragment = target as GuestCompleteVerifyCodeFragment
        // Sends only when the entered code differs from lastCode. onInputIncomplete also writes
        // lastCode, so a code recorded there is not sent here.
        if (fragment.lastCode != fragment.codeView.editContent) {
            // lastCode is updated before the request, so another completion with the same code
            // does not send it again.
            fragment.lastCode = fragment.codeView.editContent
            val iPresenter = fragment.requirePresenter() as RalnolixPresenterTwo
            val code = fragment.codeView.editContent
            val account = fragment.account
            val httpClient = iPresenter.ralnolixClient

            // The presenter's view may be null, in which case no loading indicator is shown.
            val requester = iPresenter.view as BaseMvpFragment<*>?
            requester?.showLoading(true)

            val body = JSONObject()
            body.put("areaCode", Business.lastAreaCode)
            // The phone pattern picks the body field here and the endpoint below. Both tests run
            // on the same account, so they always agree: a phone number goes to guestVerifySms and
            // anything else is treated as an email.
            if (Patterns.PHONE.matcher(account).matches()) {
                body.put("phone", account)
            }
            else {
                body.put("email", account)
            }
            body.put("type", 5)
            body.put("code", code)
            body.put("appCode", "2")

            val requestBody = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.jsonRequestBody(body, "toString(...)",
                RequestBody.Companion, "application/json; charset=utf-8".toMediaTypeOrNull())
            val call = if (Patterns.PHONE.matcher(account).matches()) httpClient.guestVerifySms(requestBody)
                else httpClient.guestVerifyEmail(requestBody)

            // The first consumer receives results and the second receives errors. The disposable
            // is stored on the fragment so the pending request can be disposed with it.
            val disposable = call.configuration()
                .subscribe(ConsumerAdapter(23, FragmentResultHandler(iPresenter, 0)),
                    ConsumerAdapter(24, FragmentResultHandler(iPresenter, 1)))
            fragment.disposable = disposable
        }
    }

    override fun onInputIncomplete() {
        val fragment = target as GuestCompleteVerifyCodeFragment
        fragment.lastCode = fragment.codeView.editContent
    }

    override fun onStopMoving(slider: QMUISlider, progress: Int, tickCount: Int) {
    }

    override fun onLongTouch(slider: QMUISlider, progress: Int, tickCount: Int) {
    }

    /**
     * Hides the add-device guide on MainFragment when the dismiss callback fires.
     */
    override fun onDismiss() {
        val fragment = target as MainFragment

        val bar = fragment.addGuideView
        bar.visibility = View.GONE
    }
}
