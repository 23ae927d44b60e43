/*
 * Each kind fixes the types of target and argument, and each branch casts both, so a mismatch
 * throws ClassCastException when invoke runs. The branches open the mist mode settings page from a
 * valve duration dialog, pass a delay duration or a scene list to the presenter's view, or request
 * a language URL. Others post a BLE disconnect event before reconnecting, call a delayed check on
 * an add-device fragment by mid, or show a dialog for a sub-device being transferred.
 */
package app.controller.settings

import android.os.Bundle
import org.greenrobot.eventbus.EventBus
import app.base.ShareListCallback
import app.base.LocationCallback
import app.dialog.ValveDurationDialog
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog.DelayDuration
import app.device.DialogRequestHelper
import app.device.handler.SubDeviceItem
import app.device.handler.NavigateBackHandler
import app.device3.HomePresenter
import app.device3.LanguageUpdatePresenter
import app.device3.SubDeviceCommandPresenter
import app.callback.Callback2
import app.util2.BleConnectController
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.LanguageBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.MistModeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment

/**
 * Runs one of several deferred actions, selected by [kind], on [target] with [argument].
 */
class DeferredAction(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Callback2 {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val fragment = target as ControllerPortFragment
                val dialog = argument as ValveDurationDialog
                // When the fragment has no sub-device nothing opens, but the dialog is still
                // dismissed.
                fragment.subDevice?.let { subd ->
                    val bundle = Bundle()
                    // The port's parameter string from the sub-device is handed over under data,
                    // with launcher_type 1.
                    bundle.putString("data", subd.getPortParamByPort(fragment.port))
                    bundle.putInt("port", fragment.port)
                    bundle.putInt("launcher_type", 1)
                    bundle.putString("MID", fragment.deviceMid)
                    bundle.putInt("addr", fragment.addr)
                    val settingsFragment = MistModeSettingsFragment()
                    settingsFragment.arguments = bundle
                    fragment.startFragment(settingsFragment)
                }
                dialog.dismiss()
            }
            3 -> {
                val presenter = target as SubDeviceCommandPresenter
                val duration = argument as DelayDuration
                // A null view skips the callback, but a non-null view that is not a
                // LocationCallback throws.
                val view = presenter.view as LocationCallback?
                if (view != null) {
                    view.onLocationPicked(duration)
                }
            }
            4 -> {
                val presenter = target as HomePresenter
                val scenes = argument as ArrayList<*>
                val view = presenter.view as ShareListCallback?
                if (view != null) {
                    view.onSceneLoaded(scenes)
                }
            }
            5 -> {
                val presenter = target as LanguageUpdatePresenter
                val language = argument as LanguageBean
                presenter.requestLanguageUrl(language)
            }
            6 -> {
                // The mac may be null and is posted as it is in data1.
                val mac = target as String?
                val request = argument as BleConnectController
                val event = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("BleService")
                // The disconnect event for the mac is posted on the bus before request.connect()
                // is called.
                event.action = Action.BLE_EVENT_DISCONNECT_DEVICE
                event.data1 = mac
                EventBus.getDefault().post(event)
                request.connect()
            }
            8 -> {
                val activity = target as AddMainDeviceApFragment
                val mainDevice = argument as MainDevice
                activity.postDelayedMid(mainDevice.mid, "")
            }
            9 -> {
                val activity = target as AddWiredMainDeviceFragment
                val mainDevice = argument as MainDevice
                // Kinds 9 and 10 call the same check, one with a MainDevice's mid and one with a
                // bare mid string.
                activity.checkMainDeviceDelayed(mainDevice.mid, "")
            }
            10 -> {
                val activity = target as AddWiredMainDeviceFragment
                val mid = argument as String
                activity.checkMainDeviceDelayed(mid, "")
            }
            else -> {
                // Kinds without a branch, such as 1, 2 and 7, land here and must supply a
                // TransferSubDeviceFragment and a SubDeviceItem. The item is wrapped in
                // NavigateBackHandler with 4.
                val fragment: BaseFragment = target as TransferSubDeviceFragment
                val item = argument as SubDeviceItem
                DialogRequestHelper.showDialog(fragment.hostContext, NavigateBackHandler(item, 4))
            }
        }
        // Unit is returned for every kind, so callers get no result value.
        return Unit
    }
}
