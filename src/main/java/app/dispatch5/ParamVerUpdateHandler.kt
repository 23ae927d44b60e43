/*
 * Runs the follow-up work after a server call or a menu choice, with the branch picked by
 * caseIndex, which each constructor fixes. Cases 1 to 6 take an Optional holding a
 * ParamVerResponse from a sub-device or room edit. They apply the edit to the cached Business home
 * and device data, persist it, and post EventBus messages so the home page redraws. In cases 1 to
 * 4 the edit is applied only when the response's homeVersion is exactly one above the cached
 * home's; otherwise a full home reload is requested. The fallback branch handles an Int choice for
 * adding a BLE device, either directly or through a gateway.
 */
package app.dispatch5

import app.base.DeviceSettingsView
import app.base.LocationCallback
import app.base.ModeCallback
import app.base.RoomSettingsView
import org.greenrobot.eventbus.EventBus
import app.dialog.DelayDuration
import app.controller.settings.DeferredAction
import app.device3.DeviceCommandPresenter
import app.device3.DeviceControlRequest
import app.device3.RoomSettingsPresenter
import app.device3.SubDeviceCommandPresenter
import app.device3.HCS003FRFSettingsPresenter
import app.gateway.ViewHelpers
import app.presenter.BasePresenter
import app.support.AppUtils
import app.text.UiHelpers
import app.ui.adapter.AddAutoState
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.AppUtils as ToastHelper
import android.os.Bundle
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseGatewayFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.qmuiteam.qmui.arch.QMUIFragment
import java.io.Serializable

/**
 * A function object, so one instance can be passed wherever an (Any) -> Unit callback is expected.
 * The six generic fields hold the constructor arguments, and what each one means depends on
 * caseIndex.
 */
class ParamVerUpdateHandler : (Any) -> Unit {
    /**
     * Selects the branch in invoke; 1, 5 and 6 are set by their dedicated constructors, and any
     * value outside 1 to 6 reaches the BLE add fallback.
     */
    val caseIndex: Int
    /**
     * The presenter for cases 1 to 6, or the BleAutoDeviceBean being added in the fallback; each
     * branch casts it to the type it expects.
     */
    val owner: Any
    /**
     * Sub-device index for cases 1 to 4, a home selector for cases 5 and 6 (0 means
     * Business.mSettingHome, anything else Business.mHome), and the list position in the fallback.
     */
    val index: Int
    /**
     * The device mid or home id string for cases 1 to 6, or the AddAutoMainFragment in the
     * fallback.
     */
    val label: Any
    /**
     * The new value to apply (param, name, alias or room string), or the gateway list in the
     * fallback.
     */
    val payload: Serializable
    /**
     * The view callback, room id, position string, original Room or DeviceModel, depending on the
     * case.
     */
    val extra: Any?

    /**
     * General form used by cases 2 to 4 and the fallback branch. The caller must supply
     * the caseIndex that matches the argument types.
     */
    constructor(owner: Any, label: Any, index: Int, payload: Serializable, extra: Any?, caseIndex: Int) {
        // No check ties caseIndex to the argument types, so a mismatch surfaces later as a
        // ClassCastException inside invoke.
        this.caseIndex = caseIndex
        this.owner = owner
        this.index = index
        this.label = label
        this.payload = payload
        this.extra = extra
    }

    /**
     * Case 1 is a sub-device param change sent through SubDeviceCommandPresenter; successCallback
     * is stored in extra and may be null.
     */
    constructor(mid: String, index: Int, param: String, owner: SubDeviceCommandPresenter, successCallback: DelayDuration?) {
        this.caseIndex = 1
        this.owner = owner
        this.index = index
        this.label = mid
        this.payload = param
        this.extra = successCallback
    }

    /**
     * Case 5 renames a room; roomName becomes payload and rid goes into extra, where it is matched
     * against each room's rid.
     */
    constructor(owner: RoomSettingsPresenter, index: Int, hid: String, roomName: String, rid: String) {
        this.caseIndex = 5
        this.owner = owner
        this.index = index
        this.label = hid
        this.payload = roomName
        this.extra = rid
    }

    /**
     * Case 6 replaces a whole room entry; the original Room is kept in extra so its rid and name
     * can be reused.
     */
    constructor(owner: RoomSettingsPresenter, hid: String, room: Room, paramVer: String, index: Int) {
        this.caseIndex = 6
        this.owner = owner
        this.index = index
        this.label = hid
        this.payload = paramVer
        this.extra = room
    }


    /**
     * For cases 1 to 6, p1 is an Optional holding a ParamVerResponse, and the remaining case
     * takes an Int menu choice.
     */
    override fun invoke(p1: Any) {
        // Cases 1 to 6 cast p1 to Optional and its content to ParamVerResponse without a check, so
        // any other input fails with an exception before the cached data is touched.
        when (caseIndex) {
            1 -> {
                val presenter: SubDeviceCommandPresenter = owner as SubDeviceCommandPresenter
                val mid: String = label as String
                val param: String = payload as String
                val callback: DelayDuration? = extra as DelayDuration?
                val result: ParamVerResponse = (p1 as Optional<*>).get() as ParamVerResponse
                // Unlike cases 2 to 4, the lookups run before the version check because the BLE
                // test further down needs them on every path.
                val mainDevice: MainDevice? = Business.getMainDevice(mid)
                val subDevice: SubDevice? = Business.getSubDevice(mid, index)
                Business.mHome?.let { home ->
                    if (home.homeVersion == (result.homeVersion - 1)) {
                        // Mutates the cached SubDevice object. It is written back and saved only
                        // when the main device was also found.
                        subDevice?.param = param
                        if (mainDevice != null && subDevice != null) {
                            // The sub-device is put into its main device first, so that both the
                            // saved copy and the Business copy contain the new param.
                            mainDevice.setSubDevice(subDevice)
                            AppUtils.saveMainDevice(mainDevice)
                            Business.updateMainDevice(mainDevice)
                        }
                        // GatewayHelper.updateHomeParamVer builds a Home from the response; it is
                        // persisted only when that result is non-null.
                        val update: Home? = GatewayHelper.updateHomeParamVer(result, Business)
                        update?.let {
                            AppUtils.saveHome(it)
                        }
                        // A "multi" mode message with UPDATE_HOME_FRAGMENT tells the home page to
                        // redraw from the updated cache.
                        val modeMsg = ViewHelpers.newModeMessage("multi")
                        UiHelpers.setActionAndPost(modeMsg, Action.UPDATE_HOME_FRAGMENT, modeMsg)
                    } else {
                        // Version mismatch: UPDATE_HOME addressed to "HomeFragment" requests a
                        // full reload rather than trusting the partial edit.
                        val msgX = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msgX, Action.UPDATE_HOME, msgX)
                    }
                } ?: let {
                    // With no current home loaded, the same full reload is requested.
                    val msgX = GatewayHelper.createEventMsg("HomeFragment")
                    UiHelpers.setActionAndPost(msgX, Action.UPDATE_HOME, msgX)
                }
                // BLE sub-devices on a gateway-less main device are updated over Bluetooth first
                if (mainDevice != null && mainDevice.modelCode == 0 && subDevice != null && Business.isBleDevice(subDevice.pcode, subDevice.modelCode)) {
                    // The callback goes to DeferredAction here instead of to the view, and loading
                    // is not hidden on this path.
                    presenter.syncBleDevice(subDevice, DeferredAction(3, presenter, callback))
                } else {
                    (presenter.view as LocationCallback?)?.let {
                        (it as BaseMvpFragment<*>).hideLoading()
                    }
                    (presenter.view as LocationCallback?)?.onLocationPicked(callback)
                }
            }
            // Case 2 is a sub-device param change from DeviceControlRequest. Loading is hidden
            // before the response is processed, and onModeSelected is called at the end whichever
            // version path was taken.
            2 -> {
                (owner as DeviceControlRequest).apply {
                    val mid: String = label as String
                    val myName: String = payload as String
                    val callback: DelayDuration? = extra as DelayDuration?
                    val mPresenter: ModeCallback? = view as ModeCallback?
                    mPresenter?.let { (it as BaseMvpFragment<*>).hideLoading() }
                    val result: ParamVerResponse = (p1 as Optional<*>).get() as ParamVerResponse
                    Business.mHome?.let { home ->
                        if (home.homeVersion == (result.homeVersion - 1)) {
                            // Here the device lookups happen only when the versions line up, since
                            // nothing after the gate needs them.
                            val mainDevice: MainDevice? = Business.getMainDevice(mid)
                            val subDevice: SubDevice? = Business.getSubDevice(mid, index)
                            subDevice?.param = myName
                            if (mainDevice != null && subDevice != null) {
                                mainDevice.setSubDevice(subDevice)
                                AppUtils.saveMainDevice(mainDevice)
                                Business.updateMainDevice(mainDevice)
                            }
                            val update: Home? = GatewayHelper.updateHomeParamVer(result, Business)
                            update?.let {
                                AppUtils.saveHome(it)
                            }
                            val modeMsg = ViewHelpers.newModeMessage("multi")
                            UiHelpers.setActionAndPost(modeMsg, Action.UPDATE_HOME_FRAGMENT, modeMsg)
                        } else {
                            val msgX = GatewayHelper.createEventMsg("HomeFragment")
                            UiHelpers.setActionAndPost(msgX, Action.UPDATE_HOME, msgX)
                        }
                    } ?: let {
                        val msgX = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msgX, Action.UPDATE_HOME, msgX)
                    }
                    (view as ModeCallback?)?.onModeSelected(callback)
                }
            }
            // Case 3 edits an HCS003FRF sub-device, with the alias in payload and the position in
            // extra. Finishing always ends with refreshView on the settings fragment when the view
            // is present.
            3 -> {
                (owner as HCS003FRFSettingsPresenter).apply {
                    val deviceId: String = label as String
                    val alias: String = payload as String
                    val position: String = extra as String
                    val mPresenter: DeviceSettingsView? = view as DeviceSettingsView?
                    mPresenter?.let { (it as BaseMvpFragment<*>).hideLoading() }
                    val result: ParamVerResponse = (p1 as Optional<*>).get() as ParamVerResponse
                    Business.mHome?.let { home ->
                        if (home.homeVersion == (result.homeVersion - 1)) {
                            val mainDevice: MainDevice? = Business.getMainDevice(deviceId)
                            val subDevice: SubDevice? = Business.getSubDevice(deviceId, index)
                            // An empty string leaves that field unchanged, so one call can edit
                            // just one field. For example, alias "" with position "2" changes only
                            // param.
                            if (alias.isNotEmpty()) {
                                subDevice?.name = alias
                            }
                            if (position.isNotEmpty()) {
                                subDevice?.param = position
                            }
                            if (mainDevice != null && subDevice != null) {
                                mainDevice.setSubDevice(subDevice)
                                AppUtils.saveMainDevice(mainDevice)
                                Business.updateMainDevice(mainDevice)
                            }
                            val update: Home? = GatewayHelper.updateHomeParamVer(result, Business)
                            update?.let {
                                AppUtils.saveHome(it)
                            }
                            val modeMsg = ViewHelpers.newModeMessage("multi")
                            UiHelpers.setActionAndPost(modeMsg, Action.UPDATE_HOME_FRAGMENT, modeMsg)
                        } else {
                            val msgX = GatewayHelper.createEventMsg("HomeFragment")
                            UiHelpers.setActionAndPost(msgX, Action.UPDATE_HOME, msgX)
                        }
                    } ?: let {
                        val msgX = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msgX, Action.UPDATE_HOME, msgX)
                    }
                    (view as DeviceSettingsView?)?.let {
                        (it as HCS003FRFSettingsFragment).refreshView()
                    }
                }
            }
            // Case 4 mirrors case 2 for DeviceCommandPresenter, finishing through
            // LocationCallback.onLocationPicked.
            4 -> {
                (owner as DeviceCommandPresenter).apply {
                    val fget: String = label as String
                    val myIcon: String = payload as String
                    val callback: DelayDuration? = extra as DelayDuration?
                    val mPresenter: LocationCallback? = view as LocationCallback?
                    mPresenter?.let { (it as BaseMvpFragment<*>).hideLoading() }
                    val result: ParamVerResponse = (p1 as Optional<*>).get() as ParamVerResponse
                    Business.mHome?.let { home ->
                        if (home.homeVersion == (result.homeVersion - 1)) {
                            val mainDevice: MainDevice? = Business.getMainDevice(fget)
                            val subDevice: SubDevice? = Business.getSubDevice(fget, index)
                            subDevice?.param = myIcon
                            if (mainDevice != null && subDevice != null) {
                                mainDevice.setSubDevice(subDevice)
                                AppUtils.saveMainDevice(mainDevice)
                                Business.updateMainDevice(mainDevice)
                            }
                            val update: Home? = GatewayHelper.updateHomeParamVer(result, Business)
                            update?.let {
                                AppUtils.saveHome(it)
                            }
                            val modeMsg = ViewHelpers.newModeMessage("multi")
                            UiHelpers.setActionAndPost(modeMsg, Action.UPDATE_HOME_FRAGMENT, modeMsg)
                        } else {
                            val msgX = GatewayHelper.createEventMsg("HomeFragment")
                            UiHelpers.setActionAndPost(msgX, Action.UPDATE_HOME, msgX)
                        }
                    } ?: let {
                        val msgX = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msgX, Action.UPDATE_HOME, msgX)
                    }
                    (view as LocationCallback?)?.onLocationPicked(callback)
                }
            }
            // Case 5 renames rooms. The owner is only cast to BasePresenter, and the view to
            // RoomSettingsView and then to RoomSettingsFragment.
            5 -> {
                (owner as BasePresenter<*>).apply {
                    val fget: String = label as String
                    val fset: String = payload as String
                    val myName: String = extra as String
                    (view as RoomSettingsView?)?.let { (it as BaseMvpFragment<*>).hideLoading() }
                    val result: ParamVerResponse = (p1 as Optional<*>).get() as ParamVerResponse
                    // Index 0 edits the home being configured (mSettingHome); any other value
                    // edits the current home (mHome).
                    if (index == 0) {
                        // Every room whose rid equals the stored rid is renamed. The rename
                        // happens whatever the versions are, and nothing is saved to storage in
                        // this case.
                        Business.mSettingHome?.rooms?.forEach {
                            if (it.rid == myName) {
                                it.roomName = fset
                            }
                        }
                        Business.mSettingHome?.let {
                            // The cached version moves to the response's value only when it was
                            // exactly one behind. For example, 4 to 5 is accepted, while 3 stays
                            // 3.
                            if (it.homeVersion == (result.homeVersion - 1)) {
                                Business.mSettingHome?.homeVersion = result.homeVersion
                            }
                        }
                    } else {
                        Business.mHome?.rooms?.forEach {
                            if (it.rid == myName) {
                                it.roomName = fset
                            }
                        }
                        Business.mHome?.let {
                            if (it.homeVersion == (result.homeVersion - 1)) {
                                Business.mHome?.homeVersion = result.homeVersion
                            }
                        }
                    }
                    // The home page is refreshed only when the edited home id equals the current
                    // home's hid.
                    Business.mHome?.hid?.let {
                        if (fget == it) {
                            val modeMsg = ViewHelpers.newModeMessage("multi")
                            UiHelpers.setActionAndPost(modeMsg, Action.UPDATE_HOME_FRAGMENT, modeMsg)
                        }
                    }
                    (view as RoomSettingsView?)?.let {
                        (it as RoomSettingsFragment).tvName.text = fset
                    }
                }
            }
            // Case 6 replaces a room entry with a Room built from the home id, the original room's
            // rid and name, and the payload string.
            6 -> {
                (owner as RoomSettingsPresenter).apply {
                    val fget: String = label as String
                    val room: Room = extra as Room
                    val fset: String = payload as String
                    val contractView: RoomSettingsView? = view as RoomSettingsView?
                    contractView?.let { (it as BaseMvpFragment<*>).hideLoading() }
                    val paramVer: ParamVerResponse = (p1 as Optional<*>).get() as ParamVerResponse
                    val room1 = Room(fget, room.rid, room.roomName, fset)
                    if (index == 0) {
                        val home = Business.mSettingHome
                        // Unlike the other cases, the response's homeVersion is written without
                        // the one-step check.
                        home?.homeVersion = paramVer.homeVersion
                        if (!home?.rooms.isNullOrEmpty()) {
                            home?.rooms?.apply {
                                // Matching entries are replaced by index in the existing list;
                                // entries with other rids keep their objects.
                                this.indices.forEach {
                                    if (this[it].rid == room1.rid) {
                                        this[it] = room1
                                    }
                                }
                            }
                            // Assigns the list back to mSettingHome, which is the same list object
                            // read from it above.
                            Business.mSettingHome?.rooms = home?.rooms
                        }
                        // The whole setting home is saved even when it has no rooms, because the
                        // version was already updated.
                        Business.mSettingHome?.let {
                            AppUtils.saveHome(it)
                        }
                        // The edited home is also the current one: mirror it and refresh the home page
                        if (Business.mHome?.hid == Business.mSettingHome?.hid) {
                            // After this assignment both references point to the same Home object,
                            // so later edits through either one affect both.
                            Business.mHome = Business.mSettingHome
                            val modeMsg = EventMsg()
                            modeMsg.mode = "multi"
                            UiHelpers.setActionAndPost(modeMsg, Action.UPDATE_HOME_FRAGMENT, modeMsg)
                        }
                    } else {
                        // Edits the current home directly; no UPDATE_HOME_FRAGMENT is posted from
                        // this branch, only from the view block below.
                        Business.mHome?.homeVersion = paramVer.homeVersion
                        if (!Business.mHome?.rooms.isNullOrEmpty()) {
                            Business.mHome?.rooms?.apply {
                                this.indices.forEach {
                                    if (this[it].rid == room1.rid) {
                                        this[it] = room1
                                    }
                                }
                            }
                            Business.mHome?.rooms = Business.mHome?.rooms
                        }
                        Business.mHome?.let {
                            AppUtils.saveHome(it)
                        }
                    }
                    (view as RoomSettingsView?)?.let {
                        val fragment: QMUIFragment = it as RoomSettingsFragment
                        val modeMsg = ViewHelpers.newModeMessage("multi")
                        modeMsg.action = Action.UPDATE_HOME_FRAGMENT
                        EventBus.getDefault().post(modeMsg)
                        fragment.popBackStack()
                    }
                }
            }
            else -> {
                // Fallback branch: p1 is the user's Int choice. 1 adds the device directly, 2 adds
                // it through a gateway, and any other value does nothing.
                val audlist: BleAutoDeviceBean = owner as BleAutoDeviceBean
                val addAutoMainFragment: AddAutoMainFragment = label as AddAutoMainFragment
                val position: Int = index
                @Suppress("UNCHECKED_CAST")
                val gateways: ArrayList<MainDevice> = payload as ArrayList<MainDevice>
                val bleDevice: DeviceModel = extra as DeviceModel
                when (p1 as Int) {
                    1 -> {
                        // Direct add: the item is queued, shown as ADDING, and startNextAdd is
                        // called to process the queue.
                        audlist.isAddGateway = false
                        addAutoMainFragment.addQueue.add(position)
                        addAutoMainFragment.deviceAdapter.updateState(audlist, position, AddAutoState.ADDING)
                        addAutoMainFragment.startNextAdd()
                    }
                    2 -> {
                        audlist.isAddGateway = true
                        // With exactly one gateway there is nothing to choose. Zero or several
                        // gateways both open ChooseGatewayFragment instead.
                        if (gateways.size == 1) {
                            val bluetoothDevice: MainDevice = gateways[0]
                            val enabled: Int? = bluetoothDevice.enabled
                            // A null enabled value counts as enabled; only an explicit 0 blocks
                            // the add and shows the disabled hint.
                            if (enabled == null || enabled != 0) {
                                val panel: DevicePanel? = Business.getMainDevicePanel(gateways, bluetoothDevice.mid)
                                // The gateway must also have a panel entry with isTakeOn set;
                                // otherwise the offline toast is shown and nothing is queued.
                                if (panel != null && panel.isTakeOn) {
                                    // Records the gateway mid on the item before queueing, so the
                                    // add runs through that gateway.
                                    audlist.gatewayMid = bluetoothDevice.mid
                                    addAutoMainFragment.addQueue.add(position)
                                    addAutoMainFragment.deviceAdapter.updateState(audlist, position, AddAutoState.ADDING)
                                    addAutoMainFragment.startNextAdd()
                                } else {
                                    ToastHelper.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                                }
                            } else {
                                ToastHelper.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                            }
                        } else {
                            // The chooser receives the DeviceModel under "data" and the list
                            // position under "position", so it can identify which item to add once
                            // a gateway is picked.
                            val bundle = Bundle()
                            bundle.putParcelable("data", bleDevice)
                            bundle.putInt("position", position)
                            val fragment: ChooseGatewayFragment = ChooseGatewayFragment()
                            fragment.arguments = bundle
                            addAutoMainFragment.startFragment(fragment)
                        }
                    }
                }
            }
        }
    }
}
