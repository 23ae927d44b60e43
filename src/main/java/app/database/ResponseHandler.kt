/*
 * Turns server replies, database handles and list clicks into app-state updates through one Kotlin
 * function type that is also an RxJava Consumer, so the same object can be passed where either is
 * expected. Each secondary constructor packs its arguments into the five generic slots in its own
 * order, and invoke reads them back with casts chosen by kind, so a handler only works when its
 * kind matches the constructor shape that built it. Most kinds compare the cached home version in
 * Business with the server's reply, either patch the cached devices or fall back to an UPDATE_HOME
 * message, post the chosen message through UiHelpers, and then tell the presenter's view to close,
 * refresh or complete. Kind 0 deletes event rows and returns the row count; kind 15 and the
 * default branch forward item clicks from the two module list adapters.
 */
package app.database

import app.ui.adapter.ModuleViewHolder
import app.ui.adapter.ExtendedViewHolder
import app.ui.adapter.ModuleListAdapter
import app.ui.adapter.ModuleListAdapter2
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import io.reactivex.functions.Consumer
import carousel.snap.ItemAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.request.DeleteSubDeviceInfo
import com.lorrotor.ralnolix.api.http.response.AddRoomResponse
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.Room
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PlanSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import app.gateway.ViewHelpers
import app.device.FirmwareTask
import app.device2.ProductModels
import app.presenter.BasePresenter
import app.device3.SpDeviceManagerPresenter
import app.device3.DeviceCommandPresenter
import app.device3.SubDevicePresenter as RemoveSubDevicePresenter
import app.device3.RoomPresenter
import app.device3.SoftUpdatePresenter
import app.device3.SubDeviceCommandPresenter
import app.device3.SubDeviceParamRequest
import app.device3.AddSubDevicePresenter
import app.base.BaseDeviceCallback
import app.base.LocationCallback
import app.device3.HCS003FRFSettingsPresenter
import app.device3.FlowMeterSettingsPresenter
import app.device3.SubDeviceSettingsPresenter
import app.device3.ControllerSettingsPresenter
import app.device3.TransferSubDevicePresenter
import org.jetbrains.anko.db.delete
import app.support.AppUtils
import refresh.HomeRefreshRunnable
import app.text.UiHelpers
import app.util2.AppUtils as FragmentUtils
import app.util2.Logger2

/**
 * Callback shared by several presenters and list adapters; [kind] selects which branch runs.
 */
class ResponseHandler private constructor(
    val kind: Int,
    val key: Any?,
    val index: Int,
    val extra: Any?,
    val owner: Any?,
) : Function1<Any?, Any?>, Consumer<Any?> {

    /**
     * RxJava calls accept with each emitted item; forwarding to invoke makes the Consumer and
     * Function1 views run identical logic, and the value returned by invoke (the deleted row count
     * for kind 0) is dropped here.
     */
    override fun accept(value: Any?) {
        invoke(value)
    }

    /**
     * Used by the parameter-change kinds (2, 9, 11, 12, 14): the presenter lands in owner and the
     * new parameter string in extra, the reverse of the deletion constructor below, so those
     * branches cast owner to their presenter type.
     */
    constructor(presenter: BasePresenter<*>, mid: String, addr: Int, param: String, kind: Int) : this(
        kind, mid, addr, param, presenter,
    )

    /**
     * Used by the deletion kinds (3, 5, 6, 7, 8, 10, 13): the presenter goes to extra and the
     * DeleteSubDeviceInfo to owner, while addr becomes index, the address later passed to
     * removeSubDevice.
     */
    constructor(presenter: BasePresenter<*>, mid: String, info: DeleteSubDeviceInfo, addr: Int, kind: Int) : this(
        kind, mid, addr, presenter, info,
    )

    /**
     * Fixes kind 1; the SubDevice stored in owner supplies both the parameter copied into the
     * cache and the mid and did reported to onBasePair.
     */
    constructor(presenter: AddSubDevicePresenter, mid: String, addr: Int, device: SubDevice) : this(1, mid, addr, presenter, device)
    /**
     * Fixes kind 4; target goes to index and picks which home receives the new room: 0 means
     * Business.mSettingHome, any other value Business.mHome.
     */
    constructor(presenter: RoomPresenter, homeId: String, roomName: String, target: Int) : this(4, homeId, target, roomName, presenter)
    /**
     * For kind 15 the adapter must be a ModuleListAdapter and the holder a ModuleViewHolder; for
     * any other kind value the adapter must be a ModuleListAdapter2 and the holder an
     * ExtendedViewHolder, since invoke casts to those types. position is kept in index as it was
     * when the handler was made.
     */
    constructor(bAdapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>, bean: ModuleBean, position: Int, holder: ViewHolder, kind: Int) : this(
        kind, bAdapter, position, bean, holder,
    )

    /**
     * Used for kind 0, where sid and uid must both be Strings because invoke casts extra and owner
     * to String.
     */
    constructor(mid: String, addr: Int, sid: String, uid: Any?, kind: Int) : this(kind, mid, addr, sid, uid)

    /**
     * Every branch starts by casting the slots and value to the types its constructor implies; a
     * mismatch between kind and constructor throws ClassCastException at the first such cast. Only
     * kind 0 returns a meaningful value.
     */
    override fun invoke(value: Any?): Any? {
        // Kind values outside 0 through 15 are not rejected; they fall into the else branch and
        // are treated as clicks from ModuleListAdapter2.
        when (kind) {
            0 -> {
                // value must be an open SQLiteDatabase; anko's delete replaces each {NAME}
                // placeholder in the where clause with the value paired to that name, quoting
                // strings, and reports the number of rows removed.
                val mid = key as String
                val sid = extra as String
                val uid = owner as String
                val database = value as SQLiteDatabase
                // Rows with an empty sid match whatever sid is passed, so events stored without a
                // sid are deleted along with the ones for this sid. The result of delete
                // is returned to the caller.
                return database.delete(
                    "EventTable",
                    "mid = {MID} and address = {addr} and (sid = {sid} or sid = '') and uid = {UID}",
                    "MID" to mid, "addr" to index, "sid" to sid, "UID" to uid,
                )
            }
            // Handles the AddSubDevicePresenter reply: it logs success, reconciles the cached
            // home, posts a home message, and finally calls onBasePair on the view whichever
            // branch was taken. Unlike the other presenter kinds it never calls hideLoading.
            1 -> {
                val presenter = extra as AddSubDevicePresenter
                val mid = key as String
                val subDevice = owner as SubDevice
                // The reply is unwrapped and cast directly, so a body that is not a
                // ParamVerResponse throws here before any cached state changes.
                val newHome = (value as Optional<*>).get() as ParamVerResponse
                Logger2.logError(presenter.tag, "resetParam suc")
                val privateHome = Business
                val currentHome = privateHome.mHome
                val debounced: Action
                val debounced2: EventMsg
                if (currentHome != null) {
                    val homeVersion = currentHome.homeVersion
                    // Example: a cached homeVersion of 7 with a reply carrying 8 gives
                    // expectedVersion 7, so the cache is patched; a cached 6 or a null version
                    // takes the UPDATE_HOME branch.
                    val expectedVersion = newHome.homeVersion - 1
                    // The local cache is only patched when it is exactly one version behind; otherwise the home is reloaded.
                    if (homeVersion == null || homeVersion != expectedVersion) {
                        val msg = GatewayHelper.createEventMsg("HomeFragment")
                        debounced = Action.UPDATE_HOME
                        debounced2 = msg
                    } else {
                        // The param comes from the SubDevice captured at construction, not from
                        // the reply; if either the main device or the sub-device at index is
                        // missing from the cache, nothing is patched but updateHomeParamVer still
                        // runs.
                        val localDevice = privateHome.getMainDevice(mid)
                        if (localDevice != null) {
                            val localSubDevice = privateHome.getSubDevice(mid, index)
                            if (localSubDevice != null) {
                                localSubDevice.param = subDevice.param
                                localDevice.setSubDevice(localSubDevice)
                                privateHome.updateMainDevice(localDevice)
                            }
                        }
                        GatewayHelper.updateHomeParamVer(newHome, privateHome)
                        debounced2 = ViewHelpers.newModeMessage("multi")
                        debounced = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    // With no cached home there is nothing to compare, so the same UPDATE_HOME
                    // message as a version mismatch is chosen.
                    val dev = GatewayHelper.createEventMsg("HomeFragment")
                    debounced = Action.UPDATE_HOME
                    debounced2 = dev
                }
                // Posting comes after the cache writes above, so receivers of UPDATE_HOME_FRAGMENT
                // find the patched devices already in Business.
                UiHelpers.setActionAndPost(debounced2, debounced, debounced2)
                (presenter.view as BaseDeviceCallback?)?.onBasePair(subDevice.mid, subDevice.did)
            }
            // Parameter change from SubDeviceCommandPresenter: device and sub-device are looked up
            // before the version check because the BLE decision after posting needs them even on
            // the UPDATE_HOME path.
            2 -> {
                val mid = key as String
                val param = extra as String
                val presenter = owner as SubDeviceCommandPresenter
                val resp = value as Optional<*>
                val device = Business.getMainDevice(mid)
                val subDevice = Business.getSubDevice(mid, index)
                val paramVerResponse = resp.get() as ParamVerResponse
                val currentHome = Business.mHome
                val action2: Action
                val dbNA2: EventMsg
                if (currentHome != null) {
                    val homeVersion = currentHome.homeVersion
                    val expectedVersion = paramVerResponse.homeVersion - 1
                    // The test is written as a positive match here, the reverse of the
                    // neighbouring kinds, so the patch path is the if and UPDATE_HOME the else.
                    if (homeVersion != null && homeVersion == expectedVersion) {
                        // Setting param on the cached sub-device happens even when the main device
                        // is missing; the device is written back through AppUtils.saveMainDevice
                        // and Business.updateMainDevice only when both were found.
                        subDevice?.param = param
                        if (device != null && subDevice != null) {
                            device.setSubDevice(subDevice)
                            AppUtils.saveMainDevice(device)
                            Business.updateMainDevice(device)
                        }

                        // updateHomeParamVer may return null, in which case nothing is saved; a
                        // non-null home is persisted with AppUtils.saveHome.
                        val homeit = GatewayHelper.updateHomeParamVer(paramVerResponse, Business)
                        homeit?.let { AppUtils.saveHome(it) }

                        dbNA2 = ViewHelpers.newModeMessage("multi")
                        action2 = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        dbNA2 = GatewayHelper.createEventMsg("HomeFragment")
                        action2 = Action.UPDATE_HOME
                    }
                } else {
                    dbNA2 = GatewayHelper.createEventMsg("HomeFragment")
                    action2 = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbNA2, action2, dbNA2)

                // Only a main device whose modelCode is 0, with a sub-device that
                // Business.isBleDevice accepts, goes to syncBleDevice with a FirmwareTask built
                // from this presenter and 5; every other case, including a missing device, hides
                // loading and completes the view right away.
                if (device != null && device.modelCode == 0 && subDevice != null && Business.isBleDevice(subDevice.pcode, subDevice.modelCode)) {
                    presenter.syncBleDevice(subDevice, FirmwareTask(presenter, 5))
                } else {
                    (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                    presenter.view?.complete()
                }
            }
            // Deletion reply for ControllerSettingsPresenter; kinds 5, 6, 7, 8, 10 and 13 repeat
            // this body and differ only in the presenter type, the action on success and what is
            // done to the view at the end.
            3 -> {
                val presenter = extra as ControllerSettingsPresenter
                val mid = key as String
                val info = owner as DeleteSubDeviceInfo
                val paramVerResponse = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                // hideLoading has already run before this cast, so the loading indicator is
                // cleared even if the reply body has the wrong type.
                val response = paramVerResponse.get() as ParamVerResponse
                val actionN: Action
                val dbN: EventMsg
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val serverVersion = response.homeVersion
                    val homeVersion = currentHome.homeVersion
                    // Same one-version-behind rule as the other kinds, phrased from the server
                    // side: a reply of 8 matches only a cached 7.
                    if (homeVersion == null || serverVersion - 1 != homeVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        if (device != null) {
                            // resultSubDevices from the DeleteSubDeviceInfo are written into the
                            // cached device first and the sub-device at index is removed
                            // afterwards, so the removal is the last change applied to the device.
                            val n = info.resultSubDevices.size
                            for (i in 0 until n) {
                                device.setSubDevice(info.resultSubDevices[i])
                            }
                            device.removeSubDevice(mid, index)
                            Business.updateMainDevice(device)
                            AppUtils.saveMainDevice(device)
                        }
                        // Here the version is set from the reply through
                        // Business.updateCurrentHomeParamVer rather than
                        // GatewayHelper.updateHomeParamVer, and it is updated even when the main
                        // device was not found in the cache.
                        Business.updateCurrentHomeParamVer(response.homeVersion)

                        dbN = EventMsg().apply{mode="multi"}
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                // Posting comes after the cache update and finishPage follows it, so the page
                // closes only after its home message has been handed off.
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                (presenter.view as BaseFragment?)?.finishPage()
            }
            // Room-creation reply: no version comparison is made; the reply's homeVersion is
            // written directly onto whichever home index selects, and the new Room is built from
            // homeId, the returned rid, the room name kept in extra and an empty string.
            4 -> {
                val address = extra as String
                val presenter = owner as RoomPresenter
                val homeId = key as String
                val result = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val paramVerResponse = result.get() as AddRoomResponse
                val room = Room(homeId, paramVerResponse.rid, address, "")
                var action: Action
                var message: EventMsg
                // index 0 edits Business.mSettingHome and only mirrors it into Business.mHome when
                // both have the same hid; if they differ no message is posted. Any other index
                // edits Business.mHome and posts unconditionally.
                if (index == 0) {
                    Business.mSettingHome?.homeVersion = paramVerResponse.homeVersion
                    // If mSettingHome is null every safe call here does nothing, including
                    // assigning the new list; a null rooms list is replaced by a fresh one holding
                    // just the new room.
                    if (Business.mSettingHome?.rooms != null) {
                        Business.mSettingHome?.rooms?.add(room)
                    } else {
                        val list = ArrayList<Room>()
                        list.add(room)
                        Business.mSettingHome?.rooms = list
                    }
                    Business.mSettingHome?.let { AppUtils.saveHome(it) }
                    // The hids also compare equal when both homes are null, in which case
                    // Business.mHome is set to null again and the message is still posted. After
                    // the assignment both names refer to the same home object, so later edits
                    // through either are shared.
                    if (Business.mHome?.hid == Business.mSettingHome?.hid) {
                        Business.mHome = Business.mSettingHome
                        message = EventMsg().apply{mode="multi"}
                        action = Action.UPDATE_HOME_FRAGMENT
                        UiHelpers.setActionAndPost(message, action, message)
                    }
                } else {
                    Business.mHome?.homeVersion = paramVerResponse.homeVersion
                    if (Business.mHome?.rooms != null) {
                        Business.mHome?.rooms?.add(room)
                    } else {
                        val list2 = ArrayList<Room>()
                        list2.add(room)
                        Business.mHome?.rooms = list2
                    }
                    Business.mHome?.let { AppUtils.saveHome(it) }

                    message = ViewHelpers.newModeMessage("multi")
                    action = Action.UPDATE_HOME_FRAGMENT
                    UiHelpers.setActionAndPost(message, action, message)
                }
                // onRoomAdded runs on every path, after hideLoading and the cache writes.
                presenter.view?.onRoomAdded()
            }
            // Same deletion body as the ControllerSettingsPresenter kind; the view here must be an
            // SpDeviceManagerFragment because of the cast below.
            5 -> {
                val presenter = extra as BasePresenter<*>
                val mid = key as String
                val info = owner as DeleteSubDeviceInfo
                val paramVerResponse = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = paramVerResponse.get() as ParamVerResponse
                val actionN: Action
                val dbN: EventMsg
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val serverVersion = response.homeVersion
                    val homeVersion = currentHome.homeVersion
                    if (homeVersion == null || serverVersion - 1 != homeVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        if (device != null) {
                            val n = info.resultSubDevices.size
                            for (i in 0 until n) {
                                device.setSubDevice(info.resultSubDevices[i])
                            }
                            device.removeSubDevice(mid, index)
                            Business.updateMainDevice(device)
                            AppUtils.saveMainDevice(device)
                        }
                        Business.updateCurrentHomeParamVer(response.homeVersion)
                        dbN = EventMsg().apply{mode="multi"}
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                presenter.view?.let{
                    // Instead of closing the page, a HomeRefreshRunnable for the fragment with
                    // argument 8 is scheduled 200 ms later; the no-argument Handler binds to the
                    // calling thread's Looper, so this branch must run on a thread that has one.
                    Handler().postDelayed(HomeRefreshRunnable(it as SpDeviceManagerFragment, 8), 200)
                }
            }
            // Same deletion body for HCS003FRFSettingsPresenter; at the end the Activity hosting
            // the HCS003FRFSettingsFragment view is finished through
            // FragmentUtils.getBaseActivity, and nothing happens if the view is null or no
            // activity is returned.
            6 -> {
                val presenter = extra as HCS003FRFSettingsPresenter
                val mid = key as String
                val info = owner as DeleteSubDeviceInfo
                val paramVerResponse = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = paramVerResponse.get() as ParamVerResponse
                val actionN: Action
                val dbN: EventMsg
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val serverVersion = response.homeVersion
                    val homeVersion = currentHome.homeVersion
                    if (homeVersion == null || serverVersion - 1 != homeVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        if (device != null) {
                            val n = info.resultSubDevices.size
                            for (i in 0 until n) {
                                device.setSubDevice(info.resultSubDevices[i])
                            }
                            device.removeSubDevice(mid, index)
                            Business.updateMainDevice(device)
                            AppUtils.saveMainDevice(device)
                        }
                        Business.updateCurrentHomeParamVer(response.homeVersion)
                        dbN = EventMsg().apply{mode="multi"}
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                presenter.view
                ?.let { FragmentUtils.getBaseActivity(it as HCS003FRFSettingsFragment) }
                ?.finish()
            }
            // Same deletion body for FlowMeterSettingsPresenter, ending with finishPage on the
            // view.
            7 -> {
                val presenter = extra as FlowMeterSettingsPresenter
                val mid = key as String
                val info = owner as DeleteSubDeviceInfo
                val paramVerResponse = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = paramVerResponse.get() as ParamVerResponse
                val actionN: Action
                val dbN: EventMsg
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val serverVersion = response.homeVersion
                    val homeVersion = currentHome.homeVersion
                    if (homeVersion == null || serverVersion - 1 != homeVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        if (device != null) {
                            val n = info.resultSubDevices.size
                            for (i in 0 until n) {
                                device.setSubDevice(info.resultSubDevices[i])
                            }
                            device.removeSubDevice(mid, index)
                            Business.updateMainDevice(device)
                            AppUtils.saveMainDevice(device)
                        }
                        Business.updateCurrentHomeParamVer(response.homeVersion)

                        dbN = EventMsg().apply{mode="multi"}
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                (presenter.view as BaseFragment?)?.finishPage()
            }
            // Same deletion body for SubDeviceSettingsPresenter, ending with finishPage on the
            // view.
            8 -> {
                val presenter = extra as SubDeviceSettingsPresenter
                val mid = key as String
                val info = owner as DeleteSubDeviceInfo
                val paramVerResponse = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = paramVerResponse.get() as ParamVerResponse
                val actionN: Action
                val dbN: EventMsg
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val serverVersion = response.homeVersion
                    val homeVersion = currentHome.homeVersion
                    if (homeVersion == null || serverVersion - 1 != homeVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        if (device != null) {
                            val n = info.resultSubDevices.size
                            for (i in 0 until n) {
                                device.setSubDevice(info.resultSubDevices[i])
                            }
                            device.removeSubDevice(mid, index)
                            Business.updateMainDevice(device)
                            AppUtils.saveMainDevice(device)
                        }
                        Business.updateCurrentHomeParamVer(response.homeVersion)
                        dbN = EventMsg().apply{mode="multi"}
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                (presenter.view as BaseFragment?)?.finishPage()
            }
            // Parameter-change reply for TransferSubDevicePresenter; it follows the
            // SubDeviceCommandPresenter kind but hides loading first, looks up devices only on the
            // matching-version path, and ends by popping the back stack of the
            // HTV113FRF_V4PlanSettingsFragment view.
            9 -> {
                val presenter = owner as TransferSubDevicePresenter
                val mid = key as String
                val param = extra as String
                val result = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = result.get()
                val actionN: Action
                val dbN: EventMsg
                val paramVer = response as ParamVerResponse
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val homeVersion = currentHome.homeVersion
                    val expectedVersion = paramVer.homeVersion-1
                    if (homeVersion == null || homeVersion != expectedVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        val subDevice = Business.getSubDevice(mid, index)
                        // If the sub-device at index is not cached, the param is dropped and the
                        // device is not rewritten, though the home version is still updated from
                        // the reply.
                        subDevice?.param = param
                        if (device != null && subDevice != null) {
                            device.setSubDevice(subDevice)
                            AppUtils.saveMainDevice(device)
                            Business.updateMainDevice(device)
                        }

                        val homeit = GatewayHelper.updateHomeParamVer(paramVer, Business)
                        homeit?.let { AppUtils.saveHome(it) }

                        dbN = ViewHelpers.newModeMessage("multi")
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                presenter.view?.let{ (it as HTV113FRF_V4PlanSettingsFragment).popBackStack() }

            }
            // Deletion reply whose success case posts Action.DELETE_HTV113FRF_V4 rather than
            // UPDATE_HOME_FRAGMENT; the mismatch and no-home cases still post UPDATE_HOME.
            10 -> {
                val presenter = extra as app.presenter.BasePresenter<*>
                val mid = key as String
                val info = owner as DeleteSubDeviceInfo
                val paramVerResponse = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = paramVerResponse.get() as ParamVerResponse
                val actionN: Action
                val dbN: EventMsg
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val serverVersion = response.homeVersion
                    val homeVersion = currentHome.homeVersion
                    if (homeVersion == null || serverVersion - 1 != homeVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        if (device != null) {
                            val n = info.resultSubDevices.size
                            for (i in 0 until n) {
                                device.setSubDevice(info.resultSubDevices[i])
                            }
                            device.removeSubDevice(mid, index)
                            Business.updateMainDevice(device)
                            AppUtils.saveMainDevice(device)
                        }
                        Business.updateCurrentHomeParamVer(response.homeVersion)

                        dbN = EventMsg().apply{mode="multi"}
                        actionN = Action.DELETE_HTV113FRF_V4
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                // The Activity hosting the HTV113FRF_V4SettingsFragment view is finished after
                // posting, whichever action was chosen.
                presenter.view?.let{ FragmentUtils.getBaseActivity(it as HTV113FRF_V4SettingsFragment) }?.finish()
            }
            // Parameter-change reply for SoftUpdatePresenter, ending with refreshUi on the
            // HWG004WRFSettingsFragment view.
            11 -> {
                val presenter =  owner as SoftUpdatePresenter
                val mid = key as String
                val param = extra as String
                val result = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = result.get()
                val actionN: Action
                val dbN: EventMsg
                val paramVer = response as ParamVerResponse
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val homeVersion = currentHome.homeVersion
                    val expectedVersion = paramVer.homeVersion-1L
                    if (homeVersion == null || homeVersion != expectedVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        val subDevice = Business.getSubDevice(mid, index)

                        // An empty param leaves the cached sub-device's param unchanged, but the
                        // device is still saved and the home version updated, so this kind can
                        // move the version forward without changing any parameter.
                        if (param.length > 0) {
                            subDevice?.param = param
                        }

                        if (device != null && subDevice != null) {
                            device.setSubDevice(subDevice)
                            AppUtils.saveMainDevice(device)
                            Business.updateMainDevice(device)
                        }

                        val homeit = GatewayHelper.updateHomeParamVer(paramVer, Business)
                        homeit?.let { AppUtils.saveHome(it) }

                        dbN = ViewHelpers.newModeMessage("multi")
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                presenter.view?.let { (it as HWG004WRFSettingsFragment).refreshUi() }
            }

            // Parameter-change reply for DeviceCommandPresenter; the message and action come out
            // of the if expression as a Pair instead of two separately assigned vals, with the
            // same three outcomes as the other parameter kinds.
            12 -> {
                val presenter = owner as DeviceCommandPresenter
                val mid = key as String
                val param = extra as String
                val result = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = result.get() as ParamVerResponse
                val currentHome = Business.mHome
                val action = if (currentHome != null) {
                    val homeVersion = currentHome.homeVersion
                    val expectedVersion = response.homeVersion-1
                    if (homeVersion == null || homeVersion != expectedVersion) {
                        val dbN = GatewayHelper.createEventMsg("HomeFragment")
                        val actionN = Action.UPDATE_HOME
                        Pair(dbN, actionN)
                    } else {
                        val device = Business.getMainDevice(mid)
                        val subDevice = Business.getSubDevice(mid, index)
                        subDevice?.param = param
                        if (device != null && subDevice != null) {
                            device.setSubDevice(subDevice)
                            AppUtils.saveMainDevice(device)
                            Business.updateMainDevice(device)
                        }

                        val homeit = GatewayHelper.updateHomeParamVer(response, Business)
                        homeit?.let{ AppUtils.saveHome(it) }

                        val dbN = ViewHelpers.newModeMessage("multi")
                        val actionN = Action.UPDATE_HOME_FRAGMENT
                        Pair(dbN, actionN)
                    }
                } else {
                    Pair(GatewayHelper.createEventMsg("HomeFragment"), Action.UPDATE_HOME)
                }

                // first holds the EventMsg and second the Action, matching the argument order used
                // by the other branches.
                UiHelpers.setActionAndPost(action.first, action.second, action.first)

                (presenter.view as LocationCallback?)?.complete()
            }
            // Deletion reply for the presenter imported as RemoveSubDevicePresenter, ending with
            // finishPage on the view.
            13 -> {
                val presenter = extra as RemoveSubDevicePresenter
                val mid = key as String
                val info = owner as DeleteSubDeviceInfo
                val paramVerResponse = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = paramVerResponse.get() as ParamVerResponse
                val actionN: Action
                val dbN: EventMsg
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val serverVersion = response.homeVersion
                    val homeVersion = currentHome.homeVersion
                    if (homeVersion == null || serverVersion - 1 != homeVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        if (device != null) {
                            val n = info.resultSubDevices.size
                            for (i in 0 until n) {
                                device.setSubDevice(info.resultSubDevices[i])
                            }
                            device.removeSubDevice(mid, index)
                            Business.updateMainDevice(device)
                            AppUtils.saveMainDevice(device)
                        }
                        Business.updateCurrentHomeParamVer(response.homeVersion)
                        dbN = EventMsg().apply { mode = "multi" }
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                (presenter.view as BaseFragment?)?.finishPage()
            }
            // Parameter-change reply for SubDeviceParamRequest, identical in cache handling to the
            // TransferSubDevicePresenter kind.
            14 -> {
                val presenter = owner as SubDeviceParamRequest
                val mid = key as String
                val param = extra as String
                val result = value as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = result.get()
                val actionN: Action
                val dbN: EventMsg
                val paramVer = response as ParamVerResponse
                val currentHome = Business.mHome
                if (currentHome != null) {
                    val homeVersion = currentHome.homeVersion
                    val expectedVersion = paramVer.homeVersion - 1
                    if (homeVersion == null || homeVersion != expectedVersion) {
                        dbN = GatewayHelper.createEventMsg("HomeFragment")
                        actionN = Action.UPDATE_HOME
                    } else {
                        val device = Business.getMainDevice(mid)
                        val subDevice = Business.getSubDevice(mid, index)
                        subDevice?.param = param
                        if (device != null && subDevice != null) {
                            device.setSubDevice(subDevice)
                            AppUtils.saveMainDevice(device)
                            Business.updateMainDevice(device)
                        }

                        val homeit = GatewayHelper.updateHomeParamVer(paramVer, Business)
                        homeit?.let { AppUtils.saveHome(it) }

                        dbN = ViewHelpers.newModeMessage("multi")
                        actionN = Action.UPDATE_HOME_FRAGMENT
                    }
                } else {
                    val home = GatewayHelper.createEventMsg("HomeFragment")
                    dbN = home
                    actionN = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(dbN, actionN, dbN)

                // complete is called on the view without casting it, after the home message has
                // been posted.
                presenter.view?.complete()
            }

            // Click handler for ModuleListAdapter. When the adapter's useCompactLayout is set and
            // ProductModels.isKnownPCode accepts the bean's pCode, the click is forwarded only for
            // a bean addr below 5 at a captured position below 3, and the editable check is
            // skipped.
            15 -> {
                val bAdapter = key as ModuleListAdapter
                val bean = extra as ModuleBean
                val holder = owner as ViewHolder
                if (bAdapter.useCompactLayout && ProductModels.isKnownPCode(bean.pCode)) {
                    // Example: addr 2 at position 1 forwards the click; addr 5 at position 0, or
                    // addr 2 at position 3, does nothing. index is the position captured when the
                    // handler was created, while the listener receives the holder's position read
                    // at click time.
                    if (bean.addr < 5 && index < 3) {
                        bAdapter.listener?.onItemClick((holder as ModuleViewHolder).position)
                    }
                    return Unit
                }
                // Otherwise clicks reach the listener only while the adapter is not editable; a
                // null listener drops them.
                if (!bAdapter.editable) {
                    bAdapter.listener?.onItemClick((holder as ModuleViewHolder).position)
                }
            }
            else -> {
                // Same rule for ModuleListAdapter2, with mSelectable in place of useCompactLayout
                // and selectionMode in place of editable; the holder is used as an
                // ExtendedViewHolder without a further cast.
                val bAdapter = key as ModuleListAdapter2
                val bean = extra as ModuleBean
                val holder = owner as ExtendedViewHolder
                if (bAdapter.mSelectable && ProductModels.isKnownPCode(bean.pCode)) {
                    if (bean.addr < 5 && index < 3) {
                        bAdapter.listener?.onItemClick(holder.position)
                    }
                    // Returning early keeps a known-pCode item in selectable mode from also
                    // passing through the selectionMode check below.
                    return Unit
                }
                if (!bAdapter.selectionMode) {
                    bAdapter.listener?.onItemClick(holder.position)
                }
            }
        }
        // Every kind except 0 ends here, so a caller using the Function1 result gets Unit from
        // them.
        return Unit
    }
}
