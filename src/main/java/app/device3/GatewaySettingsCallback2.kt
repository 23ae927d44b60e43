/*
 * Applies server replies for a gateway settings screen: kind 0 receives a ParamVerResponse after a
 * main device has been deleted, and any other kind receives a SoftUpdateResponse from a firmware
 * check. For kind 0 the local copy changes only when the server's home version is exactly one
 * ahead of the stored one. In that case it drops the device from storage, from Business and from
 * every room, then posts a multi-mode UPDATE_HOME_FRAGMENT event; otherwise it posts UPDATE_HOME
 * for the home fragment. Both paths end on the fragment from presenter.view: kind 0 closes its
 * activity, and the other kind shows a new-firmware dialog or a no-upgrade toast.
 */
package app.device3

import app.util3.ViewUtils
import app.bundle.BundleUtils
import app.gateway.GatewaySettingsClickListener
import app.gateway.ViewHelpers
import app.support.AppUtils
import app.text.UiHelpers
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.AppUtils as UiUtils
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

class GatewaySettingsCallback2(
    val presenter: GatewaySettingsPresenter,
    val deviceId: String,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(receiver: Any?) {
        // Both kinds cast the receiver to Optional first, so this callback serves only result
        // paths and not errors.
        val o = receiver as Optional<*>
        when (kind) {
            0 -> {
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val paramVerResponse = o.get() as ParamVerResponse
                val b = Business
                val mLocalHome: Home? = b.mHome
                val message: EventMsg
                val action: Action
                if (mLocalHome != null) {
                    // Despite the names, this is the response's homeVersion minus one, and it is
                    // compared with the stored home's version. With response 8 and stored 7 the
                    // values match and the deletion is applied locally; with stored 6 they don't,
                    // and UPDATE_HOME is posted instead.
                    val localHomeVersion = paramVerResponse.homeVersion - 1
                    val mHomeVersionCloud: Long? = mLocalHome.homeVersion
                    //网络获取的versionId比本地存储的+1
                    if (mHomeVersionCloud != null && localHomeVersion == mHomeVersionCloud) {
                        Logger2.logError("GatewaySettingsModel", "deleteMainDevice:" + this.deviceId)
                        /*主机列表*/
                        AppUtils.deleteDevice(this.deviceId)
                        b.deleteMainDevice(this.deviceId)
                        /*设备状态*/
                        b.deleteStatus(this.deviceId)
                        b.updateCurrentHomeParamVer(paramVerResponse.homeVersion)
                        //更新子设备数组
                        val rooms = b.mHome?.rooms ?: ArrayList<Room>()
                        // Each room keeps its devices as one comma-separated string, so the string
                        // is split, filtered and joined again; rooms with a null or empty string
                        // are left alone.
                        for (i in rooms.indices) {
                            val room = rooms[i]
                            if (room.devices == null || room.devices!!.length == 0)
                                continue
                            else {
                                val split: ArrayList<String> =
                                    if (room.devices != null)
                                        ViewHelpers.copyToArrayList(room.devices!!.split(","))
                                    else
                                        ArrayList()
                                var index = 0
                                while (index < split.size) {
                                    if (split[index].equals(this.deviceId, false)) {
                                        // The index is not advanced after a removal, so adjacent
                                        // matches are caught: a,b,a,a,c with deviceId a leaves
                                        // b,c. The match is case-sensitive.
                                        split.removeAt(index)
                                        continue
                                    }
                                    index++
                                }
                                var devices = ""
                                // A comma is added after every element but the last, and if every
                                // entry was removed the room's string becomes empty.
                                for (j in split.indices) {
                                    devices = ViewUtils.concatStrings(devices,(if (j == split.size - 1)
                                        split[j] else BundleUtils.concat(split[j],",")))
                                }
                                rooms[i].devices = devices
                            }
                        }
                        b.mHome?.rooms = rooms
                        b.mHome?.let { AppUtils.saveHome(it) }
                        b.setSubInfo()
                        //删除子设备后更新
                        message = EventMsg()
                        message.mode = "multi"
                        action = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        message = GatewayHelper.createEventMsg("HomeFragment")
                        action = Action.UPDATE_HOME
                    }
                } else {
                    message = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(message,action,message)
                val view = presenter.view
                if (view != null) {
                    // Closes the activity hosting the fragment once the event is posted, whichever
                    // branch ran; without an attached view nothing happens.
                    UiUtils.getBaseActivity(view as GatewaySettingsFragment)?.finish()
                }
            }
            else -> {
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                // includeNull lets a missing response through as null, in which case the stored
                // device is untouched and versionName2 stays empty.
                val response = o.includeNull as SoftUpdateResponse?
                val versionName: String? = response?.info?.versionName
                val versionName2 = if (response != null && versionName != null && versionName.length > 0) versionName else ""
                if (response != null) {
                    val softVer = response.softVer
                    if (softVer != null && softVer.length > 0) {
                        /*网关软件版本匹配*/
                        val b = Business
                        val mainDevice = b.getMainDevice(deviceId)
                        // When getMainDevice returns null the comparison is against null, so the
                        // event is still posted while the save and update calls are skipped.
                        if (response.softVer != mainDevice?.softVer) {
                            mainDevice?.softVer = response.softVer
                            mainDevice?.let { AppUtils.saveMainDevice(it) }
                            mainDevice?.let { b.updateMainDevice(it) }
                            val cu = ViewHelpers.newModeMessage("multi")
                            UiHelpers.setActionAndPost(cu,Action.UPDATE_HOME_FRAGMENT,cu)
                        }
                    }
                }
                val mView = presenter.view
                if (mView != null) {
                    val fragment = mView as GatewaySettingsFragment
                    // A non-empty versionName opens the new-firmware dialog, with
                    // GatewaySettingsClickListener code 6 on its confirm button; otherwise the
                    // no-upgrade toast appears.
                    if (versionName2.isNotEmpty()) {
                        val builder = DialogBuilder(fragment.hostContext)
                        builder.setTitle(LocaleText.getText(StringKey.DEVICE_NEW_FIRMWARE))
                        builder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), GatewaySettingsClickListener(fragment,6))
                        builder.create(false).show()
                    } else {
                        UiUtils.showToast(LocaleText.getText(StringKey.APP_NO_UPGRADE))
                    }
                }
            }
        }
    }
}
