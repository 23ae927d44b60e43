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

// Case of LocationCallbackAdapter nothing in the app constructs (kind 0, the React Native control
// response), resting on OperateModule.onControlResponse, which is not in the tree: moved out
// verbatim. Not built (build-excluded.txt).
class LocationCallbackAdapterUnreachedCases(val type: Int, val value: Int, val index: Int, val target: Any?, val key: Any?) {
    fun invoke(p1: Any?): Any? {
        when(type){
            0 -> {
                // Returns whatever OperateModule.onControlResponse returns.
                val d = target as OperateModule
                val e = key as String
                val optional = p1 as Optional<*>?
                return OperateModule.onControlResponse(d, value, e, index, optional)
            }
        }
        return Unit
    }
}
