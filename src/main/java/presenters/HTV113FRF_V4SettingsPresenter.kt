package presenters

import android.os.Bundle
import app.database.ResponseHandler
import app.dialog.InputDialog
import app.presenter.BasePresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.google.gson.Gson
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.bean.FlushBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerInformationFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4FlowMeterFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4StyleFragment
import com.qmuiteam.qmui.arch.QMUIFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus

/**
 * Presenter of HTV113FRF_V4SettingsFragment: its rows edit the fragment's copy of the sub-device
 * (name, port 1 description) or open the sub-pages with "MID" and "addr"; save and delete go to
 * the server. Everything acts on port 1, as the fragment shows it.
 */
class HTV113FRF_V4SettingsPresenter : BasePresenter<HTV113FRF_V4SettingsFragment>() {

    val service: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    private fun open(page: QMUIFragment, args: Bundle.(HTV113FRF_V4SettingsFragment) -> Unit = {}) {
        val fragment = view ?: return
        page.arguments = Bundle().apply {
            putString("MID", fragment.mid)
            putInt("addr", fragment.address)
            args(fragment)
        }
        fragment.startFragment(page)
    }

    /** An input dialog preset with text; an empty (blank) entry is refused with a hint. */
    private fun edit(text: String?, apply: (SubDevice, String) -> Unit) {
        val fragment = view ?: return
        val dialog = InputDialog(fragment.requireContext())
        dialog.inputField.setText(text ?: "")
        dialog.confirmButton.setOnClickListener {
            val value = dialog.inputField.text.toString()
            if (value.trim().isEmpty()) {
                AppUtils.showToast(LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace("[name]", LocaleText.getText(StringKey.DEVICE_NAME)))
                return@setOnClickListener
            }
            fragment.editedSubDevice?.let { apply(it, value) }
            fragment.updateFlushUi()
            dialog.dismiss()
        }
        dialog.show()
    }

    fun onNameEdit() = edit(view?.editedSubDevice?.name) { device, value -> device.name = value }

    fun onDescEdit() = edit(view?.editedSubDevice?.getDescByPort(1)) { device, value -> device.setDescByPort(value, 1) }

    fun onCustomization() = open(HTV113FRF_V4StyleFragment())

    fun onInfo() = open(ControllerInformationFragment())

    fun onCalibration() = open(DisplacementDeviceFragment()) { putString("iot_id", it.mainDevice?.iotId ?: "") }

    fun onSelectFlowMeter() = open(HTV113FRF_V4FlowMeterFragment()) {
        putInt("port", 1)
        putString("device_id", it.editedSubDevice?.did ?: "")
        putInt("data", (FlushBean.getFlushParam(it.editedSubDevice?.getWaterFlushParamByPort(1) ?: "") ?: FlushBean()).flowDevice)
    }

    fun onAutoFlushing() = open(HTV113FRF_V4AutoFlushingFragment()) {
        putInt("port", 1)
        putString("data", it.editedSubDevice?.getWaterFlushParamByPort(1) ?: "")
    }

    /** Deletes the sub-device at addr; ResponseHandler kind 10 updates the home and closes the page. */
    fun onDeleteSubDevice(iotId: String?, addr: Int) {
        val fragment = view ?: return
        val mid = fragment.mid
        val info = Business.getSubDeviceDeleteSubRequest(Business.mHome?.hid, mid, iotId, addr, 1) ?: return
        fragment.showLoadingDialog(true)
        val body = Gson().toJson(info.request).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        service.deleteSubDevice(body).configuration()
            .`as`(fragment.bindAutoDispose())
            .subscribe({ ResponseHandler(this, mid, info, addr, 10).invoke(it) }, { onRequestFailed(it) })
    }

    /** The server took the edits: the edited copy replaces the device's sub-device and the page closes. */
    fun onSubDeviceSaved(response: Optional<ParamVerResponse>, edited: SubDevice, original: SubDevice) {
        val fragment = view ?: return
        fragment.hideLoading()
        val device = Business.getMainDevice(original.mid ?: "")
        if (device != null) {
            device.setSubDevice(edited)
            Business.updateMainDevice(device)
        }
        Business.updateCurrentHomeParamVer(response.getIncludeNull()?.homeVersion)
        EventBus.getDefault().post(EventMsg().apply { mode = EventMsg.Multi_MODE; action = Action.UPDATE_HOME_FRAGMENT })
        fragment.popBackStack()
    }

    fun onRequestFailed(error: Throwable) {
        view?.hideLoading()
        AppUtils.showToast(if (error is ApiException) error.displayMessage else LocaleText.getText(StringKey.UNKNOWN_ERROR))
    }
}
