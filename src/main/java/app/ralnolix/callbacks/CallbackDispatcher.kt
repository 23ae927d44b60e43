package app.ralnolix.callbacks

import android.os.Bundle
import com.lorrotor.ralnolix.api.http.configuration
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import app.dialog.ModeSelectDialog
import app.ui.adapter.TariffTimerAdapter
import app.device3.FlowMeterSettingsPresenter
import app.util2.AppUtils
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import handler.AddDeviceOwner
import handler.AlarmItemClickListener
import app.ui.adapter.AlarmCalendarAdapter
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment

/**
 * Handlers R8 grouped into one class: [kind] picks the handler, [a], [b] and [c] are what it
 * captured, and invoke gets what the caller hands on (a clicked view, the context of a step posted
 * to the main thread). Every kind a caller builds has its handler here.
 */
class CallbackDispatcher(val a: Any?, val b: Any?, val c: Any?, val kind: Int) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        when (kind) {
            // The channel-change hint confirmed (a the gateway settings page, b its device, c the
            // picked channel): the gateway is set to it, then the device and page take it.
            2 -> {
                (p as app.dialog.InfoDialog).dismiss()
                val fragment = a as com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
                val presenter = fragment.presenter as app.device3.GatewaySettingsPresenter
                val device = b as com.lorrotor.ralnolix.bean.MainDevice
                fragment.showLoadingDialog(true)
                val body = org.json.JSONObject().put("mid", device.mid).put("recich", c as Int).toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                fragment.disposable = presenter.client.setDevice(body).configuration().`as`(fragment.bindAutoDispose())
                    .subscribe({ fragment.hideLoading(); device.recich = c; fragment.refreshView() },
                        app.device3.GatewaySettingsCallback(presenter, 1)::invoke)
            }
            // A product row of the product search tapped (a the adapter, c the product): it heads
            // the search history, the search closes and the add-device page loads its add flow.
            17 -> {
                val item = c as com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
                val activity = (a as app.ui.adapter.DeviceListAdapter).context as com.qmuiteam.qmui.arch.QMUIFragmentActivity
                val search = activity.topFragment as com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment? ?: return
                val type = object : com.google.gson.reflect.TypeToken<ArrayList<com.lorrotor.ralnolix.constant.ProductModel.DeviceModel>>() {}.type
                val history: ArrayList<com.lorrotor.ralnolix.constant.ProductModel.DeviceModel> =
                    runCatching { search.gson.fromJson<ArrayList<com.lorrotor.ralnolix.constant.ProductModel.DeviceModel>>(search.historyStrData, type) }.getOrNull() ?: ArrayList()
                history.removeAll { it.modelCode == item.modelCode }
                history.add(0, item)
                search.historyStrData = search.gson.toJson(history)
                search.popBackStack()
                // Under the search on the back stack (replaced, so not among the added fragments): found by the tag the host gives it.
                val chooser = activity.supportFragmentManager.findFragmentByTag("ChooseRealDeviceFragment")
                ((chooser as com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment?)?.presenter as app.device3.ScanPresenter?)?.loadProductDistribution(item.modelCode)
            }
            // A BLE firmware upgrade ended with error code b: the upgrade screen shows it.
            0 -> (c as BleControllerFirmwareFragment).onUpgradeFailed(b as Int)
            // Second row of the two-option dialog: the irrigation-mode dialog (type 0) reports 2
            // (mist), the on/off dialog 0 (off).
            4 -> {
                (a as ModeSelectDialog).dismiss()
                @Suppress("UNCHECKED_CAST")
                (b as (Int) -> Any?).invoke(if (c == 0) 2 else 0)
            }
            // The home's unit code b and currency c were saved (UnitSettingsFragment): the edited
            // home takes them (and the current home when it is the same one), then the screen
            // closes.
            14 -> {
                val fragment = (a as app.device3.RalnolixServicePresenter).view as BaseMvpFragment<*>?
                fragment?.hideLoading()
                val home = com.lorrotor.ralnolix.api.Business.mSettingHome
                if (home != null) {
                    home.unit = b as String
                    home.currency = c as Int
                    val current = com.lorrotor.ralnolix.api.Business.mHome
                    if (current != null && current !== home && current.hid == home.hid) {
                        current.unit = b
                        current.currency = c
                    }
                }
                fragment?.popBackStack()
            }
            // A tapped alarm row: the alarm screen opens its editor on that alarm, unless the
            // device is disabled.
            16 -> {
                val owner = (a as AlarmCalendarAdapter).clickListener as AlarmItemClickListener? ?: return
                val fragment = owner.fragment
                val alarm = c as AlarmBean
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                val args = Bundle()
                args.putString("MID", fragment.mid)
                args.putInt("alarmIndex", alarm.alarmIndex)
                args.putString("data", AlarmBean.getParamByAlarmBean(alarm))
                val target = AlarmSettingsFragment()
                target.arguments = args
                fragment.startFragment(target)
            }
            // A failed transfer row tapped again (TransferSubDeviceAdapter): the sub device goes
            // back into the transfer queue, as when its waiting row is confirmed.
            19 -> {
                val adapter = a as app.ui.adapter.TransferSubDeviceAdapter
                val position = b as Int
                val item = c as app.device.handler.SubDeviceItem
                val fragment = adapter.listener?.target as com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment? ?: return
                if (!fragment.pendingIndexes.contains(position)) {
                    item.status = app.device.handler.DeviceState.ADDING
                    fragment.pendingIndexes.add(position)
                    adapter.replaceItem(item, position)
                }
                fragment.connectNextDevice()
            }
            // A tapped timer row: the timer screen opens its editor on that timer, unless the
            // device is disabled.
            18 -> {
                val owner = (a as TariffTimerAdapter).main as AddDeviceOwner? ?: return
                val fragment = owner.fragment
                val timer = c as TimerBean
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                val args = Bundle()
                args.putString("MID", fragment.mid)
                args.putInt("addr", fragment.addr)
                args.putInt("port", fragment.port)
                args.putString("iot_id", fragment.iotId)
                args.putInt("planIndex", timer.timerIndex)
                args.putString("data", TimerBean.getParamByTimer(timer))
                val target = TimerSettingsFragment()
                target.arguments = args
                fragment.startFragment(target)
            }
            // The flow meter's flow was cleared (the work-mode command went through): its settings
            // page tells the user and redraws.
            7 -> {
                val presenter = a as FlowMeterSettingsPresenter
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                (presenter.view as HCS008FRFSettingsFragment?)?.onFlowCleared()
            }
        }
    }
}
