package app.widget

import app.device3.GatewayUpdateCallback2
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Confirm button of the receive-channel prompt on the HWG004WRF settings page: sends the chosen
 * channel as the gateway's recich and, once the server accepts it, keeps it on the device and
 * refreshes the page.
 */
class ConfirmAction(
    val fragment: HWG004WRFSettingsFragment,
    val device: MainDevice,
    val recich: Int,
    val kind: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(dialog: Any?, view: Any?) {
        val presenter = fragment.presenter
        fragment.showLoadingDialog(true)
        val body = JSONObject().put("mid", device.mid).put("recich", recich).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        fragment.disposable = presenter.client.setDevice(body).configuration().`as`(fragment.bindAutoDispose())
            .subscribe({
                fragment.hideLoading()
                device.recich = recich
                Business.getMainDevice(device.mid)?.let {
                    it.recich = recich
                    AppUtils.saveMainDevice(it)
                    Business.updateMainDevice(it)
                }
                fragment.refreshUi()
            }, { GatewayUpdateCallback2(presenter, 1).invoke(it) })
    }
}
