/*
 * Touch handler for the on/off checkbox of an alarm row (mode 0) or a timer row (any other mode).
 * When the finger lifts, it copies the item with the opposite state. It then checks that the
 * gateway is enabled and that an item being switched on is valid. Finally it rebuilds the full
 * alarm or timer parameter on a copy of the sub-device and sends it through the fragment's
 * presenter. Every path returns true.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import app.device.handler.AlarmListCallback
import app.device.handler.TimerListCallback
import app.device3.SubDeviceParamPresenter as AlarmListPresenter
import app.device3.SubDeviceParamRequest
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.TimerBean

class SwitchTouchListener : View.OnTouchListener {
    /**
     * These values are nullable, but onTouch casts viewHolder, item and adapter to concrete types
     * for its mode, so null or the wrong type throws there.
     */
    val adapter: RecyclerView.Adapter<*>?
    val item: Parcelable?
    val position: Int
    /**
     * 0 selects the alarm path; every other value is treated as a timer.
     */
    val mode: Int
    val viewHolder: RecyclerView.ViewHolder?

    constructor(
        viewHolder: RecyclerView.ViewHolder?,
        item: Parcelable?,
        adapter: RecyclerView.Adapter<*>?,
        position: Int,
        mode: Int
    ) {
        this.mode = mode
        this.item = item
        this.adapter = adapter
        this.position = position
        this.viewHolder = viewHolder
    }


    /**
     * Because every path returns true, all events are consumed and the view's own touch handling
     * never runs for them, so a CheckBox does not toggle itself.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                viewHolder as AlarmViewHolder
                item as AlarmBean
                adapter as AlarmCalendarAdapter
                // Only ACTION_UP acts; down and move events are simply swallowed.
                if (event.action == MotionEvent.ACTION_UP) {
                    val newTakeOn: Boolean = !viewHolder.enabledCheck.isChecked

                    // The bound item is left unchanged; only the copy carries the new state.
                    val newAlarm = item.copy()
                    /*
                * 闹钟勾选打开/关闭
                * */
                    newAlarm.isTakeOn = newTakeOn

                    // Vibrates before any check, so rejected toggles vibrate too.
                    AppUtils.vibrate2(adapter.context)

                    // Without a pending callback nothing can be sent, but the event is still
                    // consumed.
                    val alarmItemHandle = adapter.pendingItem as AlarmListCallback?
                        ?: return true

                    val alarmItem = alarmItemHandle.fragment

                    ///网关禁用的状态下，前端不允许修改子设备属性
                    if (alarmItem.mainDevice?.enabled == 1) {
                        if (newAlarm.isTakeOn) {
                            // Only switching on is validated; switching off is always sent.
                            if (!newAlarm.canTakeOn()) {
                                AppUtils.showToast(LocaleText.getText(StringKey.ALARM_INVALID_TIME))
                                return true
                            } else {
                                // The alarms are cloned, so this toggle leaves the fragment's list
                                // unchanged and the new state travels only in the rebuilt
                                // parameter.
                                val mutableAlarm = alarmItem.alarms.clone() as ArrayList<AlarmBean>
                                // A position past the end of the list sends nothing and reloads
                                // the alarms instead.
                                if (mutableAlarm.size > position) {
                                    mutableAlarm[position] = newAlarm
                                    val subDevice = alarmItem.subDevice
                                    // With no sub-device nothing is sent, but the event is still
                                    // consumed.
                                    subDevice?.run {
                                        // The parameter is rebuilt from the whole list on a copy
                                        // of the sub-device, and the original device is passed
                                        // alongside it; a missing home or main device sends empty
                                        // ids.
                                        val deviceCopy = this.copy()
                                        deviceCopy.setWeatherSensorAlarmsParam(
                                            AlarmBean.getParamByAlarms(mutableAlarm))
                                        val presenter =
                                            alarmItem.getPresenter() as AlarmListPresenter
                                        presenter.sendSubDeviceParam(
                                            Business.mHome?.hid ?: "",
                                            alarmItem.mainDevice?.iotId ?: "",
                                            deviceCopy.param,
                                            this
                                        )
                                    }

                                    return true
                                }
                                alarmItem.refreshAlarms()
                                return true
                            }
                        } else {
                            val mutableAlarm = alarmItem.alarms.clone() as ArrayList<AlarmBean>
                            if (mutableAlarm.size > position) {
                                mutableAlarm[position] = newAlarm
                                val subDevice = alarmItem.subDevice
                                subDevice?.run {
                                    val deviceCopy = this.copy()
                                    deviceCopy.setWeatherSensorAlarmsParam(
                                        AlarmBean.getParamByAlarms(mutableAlarm))
                                    val presenter = alarmItem.getPresenter() as AlarmListPresenter
                                    presenter.sendSubDeviceParam(
                                        Business.mHome?.hid ?: "",
                                        alarmItem.mainDevice?.iotId ?: "",
                                        deviceCopy.param,
                                        this
                                    )
                                }

                                return true
                            }
                            alarmItem.refreshAlarms()
                            return true
                        }
                    } else {
                        AppUtils.showHint(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }

                return true
            }
            else -> {
                viewHolder as TimerViewHolder
                item as TimerBean
                adapter as TariffTimerAdapter
                if (event.action == MotionEvent.ACTION_UP) {
                    val newTakeOn = !viewHolder.takeOnCheckBox.isChecked

                    val newTimer = item.copy()
                    // Besides copy(), the new timer explicitly gets the original's MID, addr,
                    // iotId and timerIndex.
                    newTimer.MID = item.MID
                    newTimer.addr = item.addr
                    newTimer.iotId = item.iotId
                    newTimer.timerIndex = item.timerIndex
                    ///定时器on/off
                    newTimer.isTakeOn = newTakeOn
                    AppUtils.vibrate2(adapter.context)

                    val alarmItemHandle = adapter.spare as TimerListCallback?
                        ?: return true

                    val alarmItem = alarmItemHandle.fragment
                    ///网关禁用的状态下，前端不允许修改子设备属性
                    if (alarmItem.mainDevice?.enabled == 1) {
                        if (newTimer.isTakeOn) {
                            if (!newTimer.canTakeOn()) {
                                AppUtils.showToast(
                                    LocaleText.getText(StringKey.TIMER_INVALID_TIME)
                                )
                                return true
                            } else {
                                // Unlike the alarm path, this writes the fragment's timer list in
                                // place, so the list holds the new state even when there is no
                                // sub-device to send it to.
                                val timers = alarmItem.timers
                                if (timers.size > position) {
                                    timers[position] = newTimer
                                    val subDevice = alarmItem.subDevice
                                    subDevice?.run {
                                        val deviceCopy = this.copy()
                                        // Timer parameters are written for the fragment's port
                                        // only, then sent with the fragment's addr, mid and iotId
                                        // and the current home id.
                                        deviceCopy.setTimerParamByPort(
                                            TimerBean.getParamByTimers(timers),
                                            alarmItem.port
                                        )
                                        val presenter =
                                            alarmItem.getPresenter() as SubDeviceParamRequest
                                        presenter.sendSubDeviceParam(
                                            alarmItem.addr,
                                            Business.mHome?.hid ?: "",
                                            alarmItem.mid,
                                            alarmItem.iotId,
                                            deviceCopy.param
                                        )
                                    }
                                    return true
                                }
                                // Out-of-range position: nothing is sent and the timers are
                                // reloaded.
                                alarmItem.loadTimers()
                                return true

                            }
                        } else {
                            // Switching off writes and sends the same way, without validation.
                            val timers = alarmItem.timers
                            if (timers.size > position) {
                                timers[position] = newTimer
                                val subDevice = alarmItem.subDevice
                                subDevice?.run {
                                    val deviceCopy = this.copy()
                                    deviceCopy.setTimerParamByPort(
                                        TimerBean.getParamByTimers(timers),
                                        alarmItem.port
                                    )
                                    val presenter = alarmItem.getPresenter() as SubDeviceParamRequest
                                    presenter.sendSubDeviceParam(
                                        alarmItem.addr,
                                        Business.mHome?.hid ?: "",
                                        alarmItem.mid,
                                        alarmItem.iotId,
                                        deviceCopy.param
                                    )
                                }
                                return true
                            }
                            alarmItem.loadTimers()
                            return true

                        }
                    } else {
                        // Disabled gateway: only a hint is shown and the toggle is dropped.
                        AppUtils.showHint(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }


                }
                return true
            }
        }
    }
}
