package actions

import app.device3.GatewayUpdateCallback2
import app.util2.AppUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The choice of the power-on state picker on the HWG004WRF settings page (0 off, 1 on): it is
 * written as the sub-device's port 1 param ("00"/"01"), sent to the server, kept locally once
 * accepted and shown again.
 */
class FragmentAction(val kind: Int, val subDevice: SubDevice, val fragment: HWG004WRFSettingsFragment) : (Int) -> Unit {
    override fun invoke(state: Int) {
        val edited = subDevice.copy()
        edited.setPortParam(String.format("%02X", state), 1)
        val presenter = fragment.presenter
        fragment.showLoadingDialog(true)
        val body = JSONObject().put("mid", edited.mid).put("sid", edited.sid).put("param", edited.param).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        fragment.disposable = presenter.client.setSubDevice(body).configuration().`as`(fragment.bindAutoDispose())
            .subscribe({
                fragment.hideLoading()
                Business.getMainDevice(fragment.mid)?.let {
                    it.setSubDevice(edited)
                    AppUtils.saveMainDevice(it)
                    Business.updateMainDevice(it)
                }
                fragment.subDevice = edited
                fragment.refreshUi()
            }, { GatewayUpdateCallback2(presenter, 1).invoke(it) })
    }
}
