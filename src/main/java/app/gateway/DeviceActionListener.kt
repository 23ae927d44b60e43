/*
 * Handles confirmations coming from gateway settings dialogs, and the constructor used decides
 * which behaviour runs. The primary constructor leaves action at 0. invoke then treats its
 * argument as an InfoDialog, dismisses it and sends a JSON delete request carrying the device's
 * mid through the presenter's client, storing the subscription on the fragment. The secondary
 * constructor takes the same arguments in reverse order and sets action to 1. invoke then treats
 * its argument as an Int and, when it differs from the device's recich, shows a non-cancelable
 * hint whose confirm button hands that value to a CallbackDispatcher.
 */
package app.gateway

import app.dialog.InfoDialog
import app.device3.GatewaySettingsCallback
import app.device3.GatewaySettingsCallback2
import app.device3.GatewaySettingsPresenter
import app.device3.ResultConsumer
import app.ralnolix.callbacks.CallbackDispatcher
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class DeviceActionListener(
    fragment: GatewaySettingsFragment, device: MainDevice
) : Function1<Any?, Unit> {
    private val fragment: GatewaySettingsFragment = fragment
    /**
     * Selects the branch in invoke; only the secondary constructor changes it from its initial 0.
     */
    private var action: Int = 0
    private val device: MainDevice = device

    /**
     * Only the argument order separates this constructor from the primary one, so swapping the
     * arguments at a call site switches invoke to the other behaviour.
     */
    constructor(device: MainDevice, fragment: GatewaySettingsFragment) : this(fragment, device) {
        this.action = 1
    }

    override fun invoke(p1: Any?) {
        val kind = action
        val f = fragment
        val d = device

        when (kind) {
            0 -> {
                // The argument must be an InfoDialog here; anything else makes this cast throw.
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                val presenter = f.presenter as GatewaySettingsPresenter
                val id = d.mid
                val view = presenter.view
                if (view != null) {
                    (view as BaseMvpFragment<*>).showLoading(true)
                }
                val body = JSONObject().apply {
                    put("mid", id)
                }.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                f.disposable = presenter.client.deleteDevice(body).configuration()
                    .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                    .subscribe(
                        ResultConsumer(8, GatewaySettingsCallback2(presenter, id, 0)),
                        ResultConsumer(9, GatewaySettingsCallback(presenter, 4))
                    )
            }
            1 -> {
                val value = p1 as Int
                // Picking the level the device already has does nothing; with recich 3 and a
                // chosen value of 3, no hint dialog appears.
                if (value != d.recich) {
                    HintDialog.DialogBuilder(f.hostContext).apply {
                        setMessage(LocaleText.getText(StringKey.DEVICE_CHANNEL_HINT))
                        setConfirmButton(LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                            CallbackDispatcher(f, d, value, 2))
                        setCancelable(false).show()
                    }
                }
            }
        }
    }
}
