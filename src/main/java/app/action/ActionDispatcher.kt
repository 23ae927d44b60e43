package app.action

import android.os.Bundle
import app.base.AddDeviceCallback
import app.base.AddDeviceCallbackB
import app.base.AddDeviceCallbackD
import app.base.AddDeviceCallbackE
import app.device.handler.DeviceState
import app.device3.DeviceCommandPresenter
import app.device3.DeviceControlRequest
import app.device3.DeviceSettingPresenter
import app.device3.MemberRightErrorCallback
import app.device3.HomeOwnerCallback
import app.device3.MemberRightPresenter
import app.device3.ResultConsumer2
import app.device3.RoomManagementPresenter
import app.device3.SubDeviceCommandPresenter
import app.device3.SubDeviceParamRequest
import app.device3.SubDeviceParamPresenter
import app.presenter.BasePresenter
import app.ui.adapter.ControlCenterSettingsAdapter
import app.ui.adapter.TariffTimerAdapter
import app.util2.BleConnectController
import app.util2.FileUtils
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.PlanBeanNew
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartManageFragment
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindInfoFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.device.AlarmListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffItemSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffSettingFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.TransferOwnerFragment
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.qmuiteam.qmui.arch.QMUIFragmentActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.File

/**
 * One callback object whose work is picked by kind, for the callers that build it as
 * ActionDispatcher(value, kind, target). value is what the caller captured (a row position, a
 * channel, a model code, a bind type, a notice value); target is the screen, adapter or presenter.
 * Dialog buttons call it with (dialog, button), click listeners and Rx consumers with one value.
 */
class ActionDispatcher(val value: Any?, val kind: Int, val target: Any?) : (Any?) -> Unit, (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) = invoke(p1)

    override fun invoke(p1: Any?) {
        when (kind) {
            // Confirmed plan deletes: the plan leaves the port's list and the new list is sent.
            1 -> {
                val f = target as TiCoreControllerPortPlanFragment
                val position = value as Int
                if (f.plans.size <= position) return f.refreshView()
                f.plans.removeAt(position)
                val device = f.subDevice?.copy() ?: return
                device.setPlanParamByPort(PlanBeanNew.getParamByPlans(f.plans, f.enabled), f.port)
                (f.presenter as DeviceCommandPresenter).sendSubDeviceParamForResult(f.address, Business.mHome?.hid ?: "", f.mainDeviceId, f.iotId, device.param)
            }
            3 -> {
                val f = target as ControllerPortPlanFragment
                val position = value as Int
                if (f.plans.size <= position) return f.refreshUi()
                f.plans.removeAt(position)
                val device = f.subDevice?.copy() ?: return
                device.setPlanParamByPort(PlanBeanNew.getParamByPlans(f.plans, f.newVersion), f.port)
                (f.presenter as DeviceCommandPresenter).sendSubDeviceParamForResult(f.address, Business.mHome?.hid ?: "", f.mid, f.iotId, device.param)
            }
            4 -> {
                val f = target as BleControllerPortPlanFragment
                val position = value as Int
                if (f.planList.size <= position) return f.refreshUi()
                f.planList.removeAt(position)
                val device = f.subDevice?.copy() ?: return
                device.setPlanParamByPort(PlanBeanNew.getParamByPlans(f.planList, true), f.port)
                (f.presenter as SubDeviceCommandPresenter).subscribeCommand(f.addr, f.mainDeviceId, f.iotId, device.param)
            }
            // The duration picked in the dialog starts the port in the chosen mode.
            2 -> {
                val f = target as ControllerPortFragment
                f.modeRequest = (f.presenter as DeviceControlRequest).setDeviceMode(
                    f.deviceMid, f.mainDevice?.iotId ?: "", f.addr, f.port, value as Int, (p1 as Number).toInt())
            }
            // Confirmed channel changes.
            5 -> {
                val f = target as HWS019WRF_V2SettingsFragment
                (f.presenter as DeviceSettingPresenter).setDeviceChannel(value as Int, f.deviceMid, f.mainDevice?.iotId)
            }
            6 -> {
                val f = target as HWS388WRF_V7SettingsFragment
                val presenter = f.presenter as SubDeviceParamPresenter
                val body = JSONObject().put("mid", f.mainDevice?.mid).put("recich", value as Int).toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                f.showLoadingDialog(true)
                presenter.client.setDevice(body).configuration().`as`(f.bindAutoDispose())
                    .subscribe({ f.hideLoading(); f.onModeChanged(value) }, { f.hideLoading(); presenter.onSetDeviceError(it) })
            }
            7 -> {
                val f = target as RoomManagementFragment
                val position = value as Int
                val hid = (if (f.homeType == 0) Business.mSettingHome?.hid else Business.mHome?.hid) ?: return
                (f.presenter as RoomManagementPresenter).deleteRoom(f.homeType, position, hid, f.roomAdapter.rooms[position].rid)
            }
            // The chosen member becomes the home's owner at the server; HomeOwnerCallback then updates the home and the page.
            8 -> {
                val f = target as TransferOwnerFragment
                val presenter = f.presenter as MemberRightPresenter
                val uid = f.memberList[value as Int].uid
                f.showLoadingDialog(true)
                val body = JSONObject().put("hid", Business.mSettingHome?.hid).put("uid", uid).toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                ServiceGenerator.createRalnolixService(Business.mToken).transferOwner(body).configuration().`as`(f.bindAutoDispose())
                    .subscribe(ResultConsumer2(3, HomeOwnerCallback(presenter, uid, 1)), ResultConsumer2(2, MemberRightErrorCallback(presenter, 1)))
            }
            // The third-party account of this bind type is gone: the user forgets it and the page closes.
            9 -> {
                val view = (target as BasePresenter<*>).view as BindInfoFragment? ?: return
                view.hideLoading()
                if (value == 1) Business.mUser?.phone = "" else Business.mUser?.email = ""
                view.popBackStack()
            }
            // The downloaded firmware is stored where the BLE service reads it, then the upgrade starts.
            10 -> {
                val dir = FileUtils.getFilesDirPath() + "/sub_upgrade_file/"
                FileUtils.ensureDirectory(dir)
                File(dir + "sub_" + value + ".upgrade").writeBytes((p1 as ResponseBody).bytes())
                app.device3.FirmwareUpgradeHandler(target as app.device3.RalnolixPresenterFour, 2).invoke(true)
            }
            // Add-device config of the sub device's product group: handed to the screen with the
            // sub device's model code.
            11, 13, 14, 15, 16, 17 -> {
                val view = (target as BasePresenter<*>).view
                (view as BaseMvpFragment<*>?)?.hideLoading()
                val config = config(p1)
                when (view) {
                    is AddDeviceCallback -> view.onConfigReady(config)
                    is AddDeviceCallbackB -> view.onConfigReady(config)
                    is AddDeviceCallbackD -> view.onConfigReady(config)
                    is AddDeviceCallbackE -> view.onConfigReady(config)
                }
            }
            // The scene (id value) was deleted on the Smart tab: it leaves the home's scenes and the tab's list.
            20 -> {
                val view = (target as BasePresenter<*>).view as SpSmartFragment? ?: return
                view.hideLoading()
                Business.sceneList.removeAll { it.id == value }
                view.sceneList.removeAll { (it as SmartSceneQueryResponse).id == value }
                view.updateSceneList()
            }
            // The scene (id value) was deleted on the scene manage page: it leaves the home's scenes and the page's list.
            19 -> {
                val view = (target as BasePresenter<*>).view as SpSmartManageFragment? ?: return
                view.hideLoading()
                Business.sceneList.removeAll { it.id == value }
                view.refreshScenes()
            }
            // The notice setting was saved: the user keeps the new value and the switches follow it.
            18 -> {
                val view = (target as BasePresenter<*>).view as SettingsFragment? ?: return
                view.hideLoading()
                Business.mUser?.notice = value as Int
                view.initData()
                view.refreshView()
            }
            // From the React Native screen: the sub device's add steps open in SmartConfigActivity.
            21 -> {
                val c = target as BleConnectController
                val config = config(p1)
                val mainDevice = Business.getMainDevice(c.mid) ?: return
                val step = config.steps.firstOrNull() ?: return
                val bundle = Bundle()
                bundle.putInt("add_device_branch", 1)
                GatewayHelper.putStepAndConfig(step, bundle, "add_device_step", "add_device_config", config)
                bundle.putString("device_id", Business.getSubDevice(c.mid, c.subIndex)?.did ?: "0")
                val page = if (mainDevice.modelCode == 0) AddSubBleDeviceStepFragment::class.java else {
                    bundle.putString("MID", mainDevice.mid)
                    bundle.putString("iot_id", mainDevice.iotId)
                    AddSubDeviceStepFragment::class.java
                }
                c.activity.startActivity(QMUIFragmentActivity.intentOf(c.activity, SmartConfigActivity::class.java, page, bundle))
            }
            // Delete icon of a control-centre slot: the slot is emptied in the param and reported.
            23 -> {
                val adapter = target as ControlCenterSettingsAdapter
                val width = if (adapter.type == 0) 4 else 2
                val start = (value as Int) * width
                adapter.listener?.onNameChanged(adapter.param.replaceRange(start, start + width, "0".repeat(width)))
            }
            // A tariff row opens its editor.
            24 -> {
                val adapter = target as TariffTimerAdapter
                val f = (adapter.context as QMUIFragmentActivity).topFragment as TariffSettingFragment
                val bundle = Bundle()
                bundle.putString("MID", f.mainDeviceId)
                bundle.putParcelable("data", adapter.items[value as Int] as android.os.Parcelable)
                bundle.putBoolean("is_new", false)
                bundle.putInt("position", value)
                f.startFragment(TariffItemSettingsFragment().apply { arguments = bundle })
            }
            25 -> {
                val f = target as AlarmListFragment
                val alarms = ArrayList(f.alarms)
                if (alarms.size <= (value as Int)) return f.refreshAlarms()
                alarms.removeAt(value)
                val device = f.subDevice?.copy() ?: return
                device.setWeatherSensorAlarmsParam(AlarmBean.getParamByAlarms(alarms))
                (f.presenter as SubDeviceParamPresenter).sendSubDeviceParam(Business.mHome?.hid ?: "", f.mainDevice?.iotId ?: "", device.param, device)
            }
            26 -> {
                val f = target as TimerFragment
                val timers = ArrayList(f.timers)
                if (timers.size <= (value as Int)) return f.loadTimers()
                timers.removeAt(value)
                val device = f.subDevice?.copy() ?: return
                device.setTimerParamByPort(TimerBean.getParamByTimers(timers), f.port)
                (f.presenter as SubDeviceParamRequest).sendSubDeviceParam(f.addr, Business.mHome?.hid, f.mid, f.iotId, device.param)
            }
            // A waiting device is queued for transfer and the queue moves on.
            27 -> {
                val f = target as TransferSubDeviceFragment
                val position = value as Int
                val item = f.deviceItems[position]
                if (item.status == DeviceState.WAIT && !f.pendingIndexes.contains(position)) {
                    item.status = DeviceState.ADDING
                    f.pendingIndexes.add(position)
                    f.deviceAdapter.items[position] = item
                    f.deviceAdapter.notifyDataSetChanged()
                }
                f.connectNextDevice()
            }
        }
    }

    /** The config in the response, labelled with the sub device's model code (value). */
    private fun config(p1: Any?): AddDeviceConfigBean =
        ((p1 as Optional<*>).get() as AddDeviceConfigBean).copy(modelCode = value as Int)
}
