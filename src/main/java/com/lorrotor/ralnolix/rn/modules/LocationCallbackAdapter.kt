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
     * type selects the branch in invoke. target and key are cast to that branch's types, so a
     * mismatch throws ClassCastException.
     */
    private val type:Int
    private val value:Int
    private val index:Int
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
     * Stores key in value and the value argument in index, so the argument order differs from the
     * first constructor.
     */
    constructor(target: BasePresenter<*>?, event:String, key:Int, value:Int, index:Int, type:Int){
        this.type = type
        this.value = key
        this.index = value
        this.target = target
        this.key = event
    }

    /**
     * Same mapping as the presenter constructor: key goes to value, value goes to index.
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
        when(type){
            1 -> {
                val d = target as DeviceTaskRunnable
                val e1 = key as AddAutoDevicePresenter
                // p1 must be non-null here, and its content must be an UpdateHomeResponse.
                val good = p1 as Optional<*>
                val good1 = good.get() as UpdateHomeResponse
                // Here value and index carry the new lat and lon. The home is saved, then the
                // refresh is posted, then d runs.
                Business.mHome?.lat = value
                Business.mHome?.lon = index
                Business.mHome?.homeVersion = good1.homeVersion
                Business.mHome?.config = good1.config
                Business.mHome?.let { AppUtils.saveHome(it) }
                val multiMode: EventMsg = ViewHelpers.newModeMessage(EventMsg.Multi_MODE)
                multiMode.action = Action.UPDATE_HOME_FRAGMENT
                EventBus.getDefault().post(multiMode)
                d.invoke()
            }
            // Same steps as type 1; only the key type differs.
            2 -> {
                val d = target as DeviceTaskRunnable
                val e1 = key as AddMainDevicePresenter
                val good = p1 as Optional<*>
                val good1 = good.get() as UpdateHomeResponse
                Business.mHome?.lat = value
                Business.mHome?.lon = index
                Business.mHome?.homeVersion = good1.homeVersion
                Business.mHome?.config = good1.config
                Business.mHome?.let { AppUtils.saveHome(it) }
                val multiMode: EventMsg = ViewHelpers.newModeMessage(EventMsg.Multi_MODE)
                multiMode.action = Action.UPDATE_HOME_FRAGMENT
                EventBus.getDefault().post(multiMode)
                d.invoke()
            }
            3 -> {
                val d = target as DeviceControlRequest
                val event = key as String
                val optional: Optional<*>? = p1 as Optional<*>?
                val v4 = d.view as ModeCallback?
                if (v4 != null) {
                    (v4 as BaseMvpFragment<*>).hideLoading()
                }
                val value =
                    this.value
                val index = this.index
                // The !! throws if p1 is null, so no port status is stored.
                val response = optional!!.get() as ControlResponse
                // Seconds until the response timestamp, truncated. A timestamp 1500 ms ahead gives
                // 1; a past one gives a negative value.
                val hint = (response.timestamp - System.currentTimeMillis()) / 1000
                Business.setSubDevicePortStatus(
                    event,
                    value,
                    index,
                    response.state,
                    response.timestamp,
                    hint
                )
                // onModeClear runs only after the new port status is stored.
                val v42 = d.view as ModeCallback?
                v42?.onModeClear()
            }
            4 -> {
                val d = target as DeviceModePresenter
                val e1 = key as String
                val optional = p1 as Optional<*>?
                val v42 = d.view as PortView?
                if (v42 != null) {
                    val f = (v42 as BaseMvpFragment<*>?)!!
                    f.hideLoading()
                }
                val response = optional!!.get() as ControlResponse
                val value = this.value
                val index = this.index
                val delay = (response.timestamp - System.currentTimeMillis()) / 1000
                Business.setSubDevicePortStatus(e1, value, index, response.state, response.timestamp, delay)
                val portView = d.view as PortView?
                if (portView != null) {
                    // A non-null PortView here must be an HTV113FRF_V4PortFragment, or the cast
                    // throws.
                    val device = (portView as HTV113FRF_V4PortFragment).subDevice
                    if (device != null) {
                        // A null mid is recorded as an empty string.
                        Business.setLastOperateTime(device.mid ?: "", device.sid)
                    }
                }
            }
            else -> {
                val d = target as RoomManagementPresenter
                val e1 = key as String
                val optional = p1 as Optional<*>?
                val z4 = d.view as RoomManagementView?
                val string = d.tag as String
                if (z4 != null) {
                    (z4 as BaseMvpFragment<*>).hideLoading()
                }
                val good1 = optional!!.get() as ParamVerResponse
                // When value is 0 the room is removed from mSettingHome; otherwise it is removed
                // from mHome.
                if (value == 0) {
                    with(Business) {
                        // The edit is applied only when the response version is exactly one above
                        // the local one (local 7, response 8). Any other gap leaves mSettingHome
                        // unchanged.
                        if (mSettingHome != null && (good1.homeVersion - 1L) == mSettingHome!!.homeVersion) {
                            // removal keeps the index, so the next room shifts into this slot
                            var i = 0
                            while (i < (mSettingHome?.rooms?.size ?: 0)) {
                                val ridA = mSettingHome?.rooms?.get(i)?.rid
                                if (ridA == e1) {
                                    mSettingHome?.rooms?.removeAt(i)
                                    Logger.logError(string, "deleteRoom, RID:$e1, index:$i")
                                    continue
                                }
                                i++
                            }
                            mSettingHome?.homeVersion = good1.homeVersion
                            // If the edited home is the current one, mHome becomes the same object
                            // as mSettingHome.
                            if(mHome?.hid == mSettingHome?.hid){
                                mHome = mSettingHome
                                val action =  EventMsg()
                                action.mode = EventMsg.Multi_MODE
                                UiHelpers.setActionAndPost(action,Action.UPDATE_HOME_FRAGMENT,action)
                                Logger.logError(string, "deleteRoom, UPDATE_HOME_FRAGMENT")
                            }
                            mSettingHome?.let {
                                AppUtils.saveHome(it)
                            }
                        }
                    }
                } else {
                    val rooms = Business.mHome
                    if (rooms == null) {
                        // With no current home there is nothing to edit, so a full home update is
                        // posted instead.
                        val startPmj = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(startPmj,Action.UPDATE_HOME,startPmj)
                    } else {
                        if (good1.homeVersion - 1 == rooms.homeVersion) {
                            with(Business) {
                                var i = 0
                                while (i < (mHome?.rooms?.size ?: 0)) {
                                    val ridA = mHome?.rooms?.get(i)?.rid
                                    if (ridA == e1) {
                                        mHome?.rooms?.removeAt(i)
                                        continue
                                    }
                                    i++
                                }
                                mHome?.homeVersion = good1.homeVersion

                                val startPmj = ViewHelpers.newModeMessage(EventMsg.Multi_MODE).apply {
                                    action = Action.UPDATE_HOME_FRAGMENT
                                }
                                EventBus.getDefault().post(startPmj)
                                mHome?.let {
                                    AppUtils.saveHome(it)
                                }
                            }

                        } else {
                            // A version gap other than one means the local copy is out of step, so
                            // it is reloaded rather than edited.
                            val startPmj = GatewayHelper.createEventMsg("HomeFragment")
                            UiHelpers.setActionAndPost(startPmj,Action.UPDATE_HOME,startPmj)
                        }
                    }
                }
                val v4: RoomManagementView? = d.view as RoomManagementView?
                if (v4 != null) {
                    val roomAdapter = (v4 as RoomManagementFragment).roomAdapter
                    // index is the room's position in the list. It is removed in every branch,
                    // even when the home was reloaded. An out-of-range index throws.
                    roomAdapter.rooms.removeAt(index)
                    roomAdapter.notifyDataSetChanged()
                }
            }
        }
        return Unit
    }
}
