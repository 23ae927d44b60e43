/*
 * Handles several asynchronous response kinds with one object that works both as a Kotlin function
 * and as an RxJava Consumer, whose accept forwards to invoke. A constructor fixes a branch type,
 * two ints, a target and a key. invoke then casts the target and key to the classes its branch
 * expects and unwraps the argument as an Optional response. Types 1 and 2 write new coordinates,
 * version and config into Business.mHome, save it, post an UPDATE_HOME_FRAGMENT message and run a
 * task. Types 3 and 4 record a sub-device port state. Any other type deletes a room from a cached
 * home and from the room list adapter.
 */
package com.lorrotor.ralnolix.rn.modules

import org.greenrobot.eventbus.EventBus
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.ControlResponse
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.UpdateHomeResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PortFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomManagementFragment
import app.text.UiHelpers
import app.gateway.ViewHelpers
import app.presenter.BasePresenter
import app.device3.DeviceControlRequest
import app.device3.DeviceModePresenter
import app.device3.AddAutoDevicePresenter
import app.device3.AddMainDevicePresenter
import app.device3.DeviceTaskRunnable
import app.device3.RoomManagementPresenter
import app.support.AppUtils
import util.Logger
import app.base.ModeCallback
import app.base.EmptyMarkerS as PortView
import app.base.EmptyMarkerAs as RoomManagementView

/**
 * Shared response callback; [type] selects which handler runs.
 */
class LocationCallbackAdapter : (Any?) -> Any?, io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        invoke(value)
    }


    /**
     * Selects the branch in invoke; every value other than 1 to 4 falls to the room-deletion
     * branch.
     */
    private val type:Int
    /**
     * Home latitude in types 1 and 2, second argument of setSubDevicePortStatus in types 3 and 4,
     * and in the room branch a switch where 0 picks mSettingHome.
     */
    private val value:Int
    /**
     * Home longitude in types 1 and 2, third argument of setSubDevicePortStatus in types 3 and 4,
     * and the adapter position removed in the room branch.
     */
    private val index:Int
    /**
     * Must match the branch: DeviceTaskRunnable for 1 and 2, DeviceControlRequest for 3,
     * DeviceModePresenter for 4, RoomManagementPresenter otherwise; a mismatch throws
     * ClassCastException only when invoke runs.
     */
    private val target:Any?
    private val key:Any?

    constructor(value:Int, index:Int, target:Any?, key:BasePresenter<*>?, type:Int){
        this.type = type
        this.value = value
        this.index = index
        this.target = target
        this.key = key
    }

    /**
     * Parameter names do not match the fields: the key parameter fills value, the value parameter
     * fills index, and event becomes key.
     */
    constructor(target: BasePresenter<*>?, event:String, key:Int, value:Int, index:Int, type:Int){
        this.type = type
        this.value = key
        this.index = value
        this.target = target
        this.key = event
    }

    /**
     * Same field mapping as the constructor above, with an untyped target passed last.
     */
    constructor(event:String, key:Int, value:Int, type:Int, target:Any?){
        this.type = type
        this.value = key
        this.index = value
        this.target = target
        this.key = event
    }

    /**
     * Returns Unit. Every branch reads p1 as an Optional holding the response.
     */
    override fun invoke(p1: Any?): Any? {
        // p1 must be an Optional whose get() yields the branch's response class; a null p1 throws
        // at the cast in types 1 and 2 and at the !! in the others.
        when(type){
            1 -> {
                val task = target as DeviceTaskRunnable
                // The key must be an AddAutoDevicePresenter, or this cast throws before the home
                // is changed.
                val e1 = key as AddAutoDevicePresenter
                val optional = p1 as Optional<*>
                val response = optional.get() as UpdateHomeResponse
                // Here value and index carry the new lat and lon. The home is saved, then the
                // refresh is posted, then the task runs.
                Business.mHome?.lat = value
                Business.mHome?.lon = index
                Business.mHome?.homeVersion = response.homeVersion
                Business.mHome?.config = response.config
                // The save happens only when mHome is non-null, but the refresh event and the task
                // still run when it is null.
                Business.mHome?.let { AppUtils.saveHome(it) }
                val multiMode: EventMsg = ViewHelpers.newModeMessage(EventMsg.Multi_MODE)
                multiMode.action = Action.UPDATE_HOME_FRAGMENT
                EventBus.getDefault().post(multiMode)
                task.invoke()
            }
            // Same steps as type 1, except that the key must be an AddMainDevicePresenter.
            2 -> {
                val task = target as DeviceTaskRunnable
                val e1 = key as AddMainDevicePresenter
                val optional = p1 as Optional<*>
                val response = optional.get() as UpdateHomeResponse
                Business.mHome?.lat = value
                Business.mHome?.lon = index
                Business.mHome?.homeVersion = response.homeVersion
                Business.mHome?.config = response.config
                Business.mHome?.let { AppUtils.saveHome(it) }
                val multiMode: EventMsg = ViewHelpers.newModeMessage(EventMsg.Multi_MODE)
                multiMode.action = Action.UPDATE_HOME_FRAGMENT
                EventBus.getDefault().post(multiMode)
                task.invoke()
            }
            3 -> {
                val presenter = target as DeviceControlRequest
                val event = key as String
                val optional: Optional<*>? = p1 as Optional<*>?
                val view = presenter.view as ModeCallback?
                if (view != null) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                val value =
                    this.value
                val index = this.index
                val response = optional!!.get() as ControlResponse
                // Seconds from now until the response timestamp: a timestamp 90,000 ms ahead gives
                // 90, and a timestamp in the past gives a negative value.
                val hint = (response.timestamp - System.currentTimeMillis()) / 1000
                Business.setSubDevicePortStatus(
                    event,
                    value,
                    index,
                    response.state,
                    response.timestamp,
                    hint
                )
                // The view is read again after the status update, so onModeClear runs only if the
                // presenter still has a view at that point.
                val modeView = presenter.view as ModeCallback?
                modeView?.onModeClear()
            }
            4 -> {
                val presenter = target as DeviceModePresenter
                val event = key as String
                val optional = p1 as Optional<*>?
                val view = presenter.view as PortView?
                if (view != null) {
                    // The !! cannot fail after the null check, but the cast throws if the view is
                    // not a BaseMvpFragment.
                    val fragment = (view as BaseMvpFragment<*>?)!!
                    fragment.hideLoading()
                }
                val response = optional!!.get() as ControlResponse
                val value = this.value
                val index = this.index
                val delay = (response.timestamp - System.currentTimeMillis()) / 1000
                Business.setSubDevicePortStatus(event, value, index, response.state, response.timestamp, delay)
                val portView = presenter.view as PortView?
                if (portView != null) {
                    // The port view must be an HTV113FRF_V4PortFragment; the last-operate time is
                    // recorded only when its subDevice is set, and an empty mid is used when mid
                    // is null.
                    val device = (portView as HTV113FRF_V4PortFragment).subDevice
                    if (device != null) {
                        Business.setLastOperateTime(device.mid ?: "", device.sid)
                    }
                }
            }
            else -> {
                // Room deletion: the key is the room id, and the field value picks which cached
                // home gets edited.
                val presenter = target as RoomManagementPresenter
                val roomId = key as String
                val optional = p1 as Optional<*>?
                val view = presenter.view as RoomManagementView?
                val logTag = presenter.tag as String
                if (view != null) {
                    (view as BaseMvpFragment<*>).hideLoading()
                }
                val response = optional!!.get() as ParamVerResponse
                // Value 0 edits mSettingHome; any other value edits mHome, or posts UPDATE_HOME
                // for HomeFragment when that cache is missing or stale.
                if (value == 0) {
                    with(Business) {
                        // Applied only when the server version is exactly one ahead of the cache,
                        // for example cached 7 and response 8; otherwise the settings home stays
                        // as it is and nothing is posted.
                        if (mSettingHome != null && (response.homeVersion - 1L) == mSettingHome!!.homeVersion) {
                            // removal keeps the index, so the next room shifts into this slot
                            var i = 0
                            // The size is read again on every pass, so the index stays in bounds
                            // as the list shrinks, and every room with the matching rid is
                            // removed, duplicates included.
                            while (i < (mSettingHome?.rooms?.size ?: 0)) {
                                val ridA = mSettingHome?.rooms?.get(i)?.rid
                                if (ridA == roomId) {
                                    mSettingHome?.rooms?.removeAt(i)
                                    Logger.logError(logTag, "deleteRoom, RID:$roomId, index:$i")
                                    continue
                                }
                                i++
                            }
                            mSettingHome?.homeVersion = response.homeVersion
                            // When the settings home is the active home, mHome then points at the
                            // same object, so later edits to either one affect both.
                            if(mHome?.hid == mSettingHome?.hid){
                                mHome = mSettingHome
                                val action =  EventMsg()
                                action.mode = EventMsg.Multi_MODE
                                UiHelpers.setActionAndPost(action,Action.UPDATE_HOME_FRAGMENT,action)
                                Logger.logError(logTag, "deleteRoom, UPDATE_HOME_FRAGMENT")
                            }
                            mSettingHome?.let {
                                AppUtils.saveHome(it)
                            }
                        }
                    }
                } else {
                    val home = Business.mHome
                    // With no active home cached, nothing is removed locally; only an UPDATE_HOME
                    // message built for HomeFragment is posted.
                    if (home == null) {
                        val msg = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msg,Action.UPDATE_HOME,msg)
                    } else {
                        // The same one-version-ahead check applies: cached 3 with response 5 falls
                        // to the else branch and only requests a home update.
                        if (response.homeVersion - 1 == home.homeVersion) {
                            with(Business) {
                                var i = 0
                                while (i < (mHome?.rooms?.size ?: 0)) {
                                    val ridA = mHome?.rooms?.get(i)?.rid
                                    if (ridA == roomId) {
                                        mHome?.rooms?.removeAt(i)
                                        continue
                                    }
                                    i++
                                }
                                // The version is raised only after the removal; the refresh is
                                // posted before the home is saved.
                                mHome?.homeVersion = response.homeVersion

                                val msg = ViewHelpers.newModeMessage(EventMsg.Multi_MODE).apply {
                                    action = Action.UPDATE_HOME_FRAGMENT
                                }
                                EventBus.getDefault().post(msg)
                                mHome?.let {
                                    AppUtils.saveHome(it)
                                }
                            }

                        } else {
                            val msg = GatewayHelper.createEventMsg("HomeFragment")
                            UiHelpers.setActionAndPost(msg,Action.UPDATE_HOME,msg)
                        }
                    }
                }
                // Runs after either path, even when the version check failed and no cached home
                // changed; index must be within roomAdapter.rooms or removeAt throws.
                val roomView: RoomManagementView? = presenter.view as RoomManagementView?
                if (roomView != null) {
                    val roomAdapter = (roomView as RoomManagementFragment).roomAdapter
                    roomAdapter.rooms.removeAt(index)
                    roomAdapter.notifyDataSetChanged()
                }
            }
        }
        return Unit
    }
}
