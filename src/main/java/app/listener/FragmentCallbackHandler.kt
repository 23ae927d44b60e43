/*
 * Routes callbacks from dialogs, adapters and input widgets to the fragment that owns them. owner
 * is held as Any, and each callback casts it to the one fragment type it serves. An instance must
 * therefore only be registered where its owner matches, or the cast throws ClassCastException. The
 * handlers start follow-up fragments with argument bundles, show hint or event dialogs, or send a
 * bind verify request when a code is complete. kind is read only by toString.
 */
package app.listener

import addauto.wifi.WifiResultCallback
import app.device3.ActionConsumer3
import app.device3.DeviceUpdateCallback
import app.device3.ResultCallback
import app.device3.VerifyCodePresenter
import app.dialog.AccountDeleteObserver
import app.ui.adapter.InputListener
import app.ui.adapter.PanelListener
import app.ui.layout.LayoutCallback
import app.util2.CallbackDispatcher2
import app.util2.LocaleText
import app.util2.StringKey
import app.input.InputCompleteListener
import android.os.Bundle
import android.util.Patterns
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.ui.fragment.account.BindVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EventShowDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.manager.SupportRequestManagerFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class FragmentCallbackHandler(val owner: Any, val kind: Int) :
    InputCompleteListener,
    AccountDeleteObserver,
    InputListener,
    PanelListener {

    override fun onNameChanged(param: String) {
        val fragment = owner as HCC018FRFSettingsFragment
        fragment.updateParamAt(2, param)
    }

    override fun onPanelSelected(
        position: Int,
        panel: DevicePanel?
    ) {
        // subDevice must be set or the !! throws before navigation. addr and port are only put
        // when panel is non-null, while type is always 1.
        val fragment = owner as HCC018FRFSettingsFragment
        val bundle = Bundle()
        bundle.putString(
            "MID",
            fragment.mainDeviceId
        )
        bundle.putString(
            "device_id",
            fragment.subDevice!!.did
        )
        bundle.putInt(
            "type",
            1
        )
        if (panel != null) {
            bundle.putInt(
                "addr",
                panel.addr
            )
            bundle.putInt(
                "port",
                panel.port
            )
        }
        bundle.putInt(
            "position",
            position
        )
        bundle.putString(
            "param",
            fragment.sensorParam
        )
        fragment.startFragment(
            HCC018FRFDeviceSelectFragment().apply {
                arguments = bundle
            }
        )
    }

    override fun openSydaTia() {
        // Starts the router hint fragment first, then dismisses the dialog if one is open; the
        // dialog field itself is not cleared here.
        val act = owner as AddAutoWifiFragment
        act.startFragment(RouterSettingsHintFragment())
        val dialog = act.dialog
        dialog?.dismiss()
    }

    override fun onWifiSelected(selectedWifi: WIFIBean) {
        val fragment = owner as AddAutoWifiFragment
        // A strength of -80 shows the non-cancelable warning and returns, leaving Continue to
        // WifiResultCallback. A strength of exactly -75 skips straight to filling the fields.
        if (selectedWifi.strength < -75) {
            val builder = HintDialog.DialogBuilder(fragment.hostContext)
            builder.dialog.setCancelable(false)
            builder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_WEAK_WIFI_HINT))
            builder.setNegativeButton(LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT), CallbackDispatcher2(18))
            builder.setPositiveButton(
                LocaleText.getText(StringKey.BUTTON_CONTINUE_TEXT),
                WifiResultCallback(fragment, selectedWifi, 0)
            )
            builder.build(false).show()
            return
        }
        // On the direct path the selected network fills the form, then the dialog is dismissed and
        // cleared so later checks find null.
        AddAutoWifiFragment.fillWifiFields(fragment, selectedWifi)
        fragment.dialog?.dismiss()
        fragment.dialog = null
    }

    override fun onInput(message: CharSequence?, title: String) {
        val fragment = owner as DeviceEventFragment
        // Shows the title and message in an event dialog with the confirm label from LocaleText.
        val builder = EventShowDialog.DialogBuilder(fragment.hostContext)
        builder.setText(title, message)
        builder.setConfirmText(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT))
        // build() lines the text up once it is laid out.
        builder.build().show()
    }

    override fun onInputComplete() {
        val fragment = owner as BindVerifyCodeFragment
        // Only verify again when the entered code differs from the last one sent
        if (fragment.pendingCode != fragment.codeView.editContent) {
            // Type 4 is used when changing an existing binding and also adds tmpSign to the body;
            // type 3 is sent without it.
            val bindType = if (fragment.isChangeBindAccount) 4 else 3
            val presenter = fragment.presenter as VerifyCodePresenter
            val code = fragment.codeView.editContent
            val account = fragment.account
            val tmpSign = fragment.tmpSign
            // A new service is created from the current Business.mToken on each call instead of
            // using the presenter's.
            val client = ServiceGenerator.createRalnolixService(Business.mToken)
            presenter.mView?.showLoadingDialog(true)
            val json = JSONObject()
            json.put("areaCode", Business.lastAreaCode)
            json.put("isocode", Business.mUser?.isocode)
            val phonePattern = Patterns.PHONE
            // An account matching Patterns.PHONE is sent as phone and goes to bindSmsVerify; any
            // other account is sent as email to bindEmailVerify. The same match is repeated at the
            // subscribe step, so the body and endpoint agree.
            if (phonePattern.matcher(account).matches()) {
                json.put("phone", account)
            } else {
                json.put("email", account)
            }
            if (bindType == 4) {
                json.put("tmpSign", tmpSign)
            }
            json.put("type", bindType)
            json.put("code", code)
            val body = json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // mView must be non-null here or the !! throws; in both branches the first
            // ActionConsumer3 takes the result and the second takes errors.
            val disposable: Disposable = if (phonePattern.matcher(account).matches()) {
                client.bindSmsVerify(body).configuration()
                    .`as`(presenter.mView!!.bindAutoDispose())
                    .subscribe(
                        ActionConsumer3(19, ResultCallback(presenter, code, 1)),
                        ActionConsumer3(12, DeviceUpdateCallback(presenter, 1))
                    )
            } else {
                client.bindEmailVerify(body).configuration()
                    .`as`(presenter.mView!!.bindAutoDispose())
                    .subscribe(
                        ActionConsumer3(13, ResultCallback(presenter, code, 0)),
                        ActionConsumer3(14, DeviceUpdateCallback(presenter, 2))
                    )
            }
            fragment.disposable = disposable
        }
        // Recorded whether or not a request went out. Completing 123456, editing, then completing
        // 123456 again sends only one request.
        fragment.pendingCode = fragment.codeView.editContent
    }

    override fun onInputIncomplete() {
        // No-op
    }

    override fun toString(): String {
        return when (kind) {
            // With kind 4 the owner must be a SupportRequestManagerFragment or the cast throws;
            // other kinds return the default text.
            4 -> super.toString() + "{fragment=" + owner as SupportRequestManagerFragment + "}"
            else -> super.toString()
        }
    }


}
