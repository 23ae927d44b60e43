/*
 * Handles the result of a firmware check or a parameter-version request as a callable object, with
 * kind choosing how the result is read. With kind 0 the result is an Optional that may hold a
 * SoftUpdateResponse: a changed software version is written into the cached main device, saved and
 * announced, then the settings fragment shows a new-firmware dialog or a no-upgrade toast. Any
 * other kind reads a ParamVerResponse and may remove device mid from the cached home and its
 * rooms; every exit there goes through finish. Both paths hide the loading dialog first and treat
 * owner.viewRef as the settings fragment.
 */
package app.device3

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.support.AppUtils
import app.util2.AppUtils as UtilAppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.gateway.ViewHelpers
import app.text.UiHelpers
import device.ui.handlers.HWG004WRFSettingsClickListener
import app.base.EmptyMarkerW
import java.util.ArrayList

/**
 * Being a (Any?) -> Any, an instance fits wherever a one-argument lambda is expected; every path
 * of invoke returns Unit.
 */
class FirmwareUpdateHandler(
    private val owner: SoftUpdatePresenter,
    private val mid: String,
    private val kind: Int
) : (Any?) -> Any
{

    /**
     * Invokes the function with the specified argument.
     */
    override fun invoke(result: Any?): Any {
        when (kind) {
            0 -> {
                (owner.viewRef as EmptyMarkerW?)?.let {
                    (it as BaseMvpFragment<*>).hideLoading()
                }

                val optionalResponse = result as Optional<*>
                // versionName stays empty unless info and its versionName are both present and
                // non-empty; an empty name later selects the toast instead of the dialog.
                val softUpdate = optionalResponse.getIncludeNull() as SoftUpdateResponse?

                val versionName = if (
                    softUpdate?.info != null &&
                    softUpdate.info?.versionName != null &&
                    (softUpdate.info?.versionName?.length ?: 0) > 0
                ) softUpdate.info!!.versionName!! else ""

                // 如果软件版本有变化 → 更新本地 MainDevice + 持久化 + 发布事件
                softUpdate?.softVer?.let { newSoft ->
                    if (newSoft.isNotEmpty()) {
                        val mainDevice = com.lorrotor.ralnolix.api.Business.getMainDevice(mid)
                        // With no cached main device, null differs from the new version, so the
                        // event is still posted although nothing is saved.
                        if (softUpdate.softVer != mainDevice?.softVer) {
                            mainDevice?.softVer = softUpdate.softVer
                            mainDevice?.let { md ->
                                AppUtils.saveMainDevice(md)
                                com.lorrotor.ralnolix.api.Business.updateMainDevice(md)
                            }
                            val msg = ViewHelpers.newModeMessage("multi")
                            UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME_FRAGMENT, msg)
                        }
                    }
                }

                (owner.viewRef as EmptyMarkerW?)?.let { wrapper ->
                    val fragment = wrapper as HWG004WRFSettingsFragment
                    if (versionName.isNotEmpty()) {
                        val builder = HintDialog.DialogBuilder(
                            fragment.getHostContext()
                        )
                        builder.setContent(LocaleText.getText(StringKey.DEVICE_NEW_FIRMWARE))
                        builder.setConfirmButton(
                            LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            HWG004WRFSettingsClickListener(fragment, 8)
                        )
                        // setCancelable(false) means back presses and outside taps cannot dismiss
                        // the dialog; only its confirm button is offered.
                        builder.setCancelable(false).show()
                    } else {
                        UtilAppUtils.showToast(LocaleText.getText(StringKey.APP_NO_UPGRADE))
                    }
                }
                return Unit
            }

            else -> {
                (owner.viewRef as EmptyMarkerW?)?.let {
                    (it as BaseMvpFragment<*>).hideLoading()
                }

                val paramVerResponse = (result as Optional<*>).get() as ParamVerResponse

                // The event is posted before the hosting activity is finished, and the finish step
                // is skipped when no view is attached.
                fun finish(msg: EventMsg, action: Action): Any {
                    UiHelpers.setActionAndPost(msg, action, msg)
                    (owner.viewRef as EmptyMarkerW?)?.let { wrapper ->
                        UtilAppUtils.getBaseActivity(wrapper as HWG004WRFSettingsFragment)?.finish()
                    }
                    return Unit
                }

                val mHome = com.lorrotor.ralnolix.api.Business.mHome
                // Without a cached home there is no version to compare, so this path only posts
                // UPDATE_HOME and finishes.
                if (mHome == null) {
                    val em = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment")
                    return finish(em, Action.UPDATE_HOME)
                }

                // 需要当前版本 = 对端版本 - 1 才执行后续逻辑
                return if ((paramVerResponse.homeVersion - 1L) == mHome.homeVersion) {
                    // The versions must differ by exactly one: a response homeVersion of 8 with a
                    // local 7 takes this path, while a local 8 or 6 falls to the UPDATE_HOME
                    // branch. mid is then removed from storage, the cached main devices and the
                    // status cache before the home is rebuilt from the response.
                    AppUtils.deleteDevice(mid)
                    com.lorrotor.ralnolix.api.Business.deleteMainDevice(mid)
                    com.lorrotor.ralnolix.api.Business.deleteStatus(mid)
                    val home = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.updateHomeParamVer(paramVerResponse, com.lorrotor.ralnolix.api.Business)

                    // 从房间中删除所有指向该 mid 的设备引用
                    var rooms: ArrayList<Room>? = home?.rooms

                    // A home without rooms becomes an empty list, so the loop is skipped and
                    // Business.mHome.rooms is still overwritten below with that empty list.
                    if (rooms == null) {
                        rooms = ArrayList()
                    }
                    val roomCount = rooms.size

                    for (roomIndex in 0 until roomCount) {
                        shouldRemove@ run {
                            val room = rooms!![roomIndex]
                            val toks = room.devices
                            // Rooms with a null or empty device string are left untouched;
                            // return@run leaves only the current room and the loop goes on.
                            if (toks == null || toks.isEmpty()) return@run

                            var deviceList: ArrayList<String> = ArrayList()
                            val roomDevices = room.devices
                            if (roomDevices != null) {
                                deviceList = ViewHelpers.copyToArrayList(
                                    roomDevices.split(",")
                                )
                            }

                            var entryIndex = 0
                            // The index advances only when nothing is removed, so consecutive
                            // matches are all caught: for mid "m1", "m1,m2,m1" becomes [m2]. The
                            // match is case-sensitive.
                            while (entryIndex < deviceList.size) {
                                val entry = deviceList[entryIndex]
                                if (entry.equals(mid, false)) {
                                    deviceList.removeAt(entryIndex)
                                } else {
                                    entryIndex++
                                }
                            }

                            // 重新拼装逗号分隔字符串
                            var newEntry: String = ""
                            // Joins with commas and no trailing separator: [m2, m3] gives "m2,m3"
                            // and an emptied list gives an empty string.
                            for (joinIndex in 0 until deviceList.size) {
                                newEntry = newEntry +
                                        if (joinIndex == deviceList.size - 1) {
                                            deviceList[joinIndex]
                                        } else {
                                            deviceList[joinIndex] + ","
                                        }
                            }
                            rooms!![roomIndex].devices = newEntry
                        }
                    }

                    // The rooms come from the home returned by updateHomeParamVer and are written
                    // onto Business.mHome before it is saved and setSubInfo is called.
                    com.lorrotor.ralnolix.api.Business.mHome?.rooms = rooms
                    com.lorrotor.ralnolix.api.Business.mHome?.let { AppUtils.saveHome(it) }
                    com.lorrotor.ralnolix.api.Business.setSubInfo()
                    val msgMulti = EventMsg()
                    msgMulti.mode = "multi"
                    finish(msgMulti, Action.UPDATE_HOME_FRAGMENT)
                } else {
                    val msgHome = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment")
                    finish(msgHome, Action.UPDATE_HOME)
                }
            }
        }
    }
}
