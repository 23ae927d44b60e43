/*
 * Edits or creates one alarm stored on the sub-device at address 1 of a main device. onCreate
 * reads the device id, alarm index and serialized alarm from the arguments, parses them into
 * tempAlarm and looks up both devices, finishing the host activity if either is missing. initData
 * then binds the views and shows tempAlarm, and initView wires the clicks and the time picker to
 * AlarmSettingsListener and TimeChangeListener by numeric code. On save, the alarm goes into a
 * copy of the sub-device's alarm list, is checked for a clash with alarms of the same repeat mode,
 * and is sorted and sent through SubDeviceParamPresenter.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.AlarmBean
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.timePicker.HGTimePicker
import app.base.DeviceActionCallbackB
import app.device3.SubDeviceParamPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import app.controller.callbacks.ComparisonDispatcher
import app.device.handler.AlarmSettingsListener
import picker.TimeChangeListener
import sydaTra.EventDialogAction
import comparators.ComparatorWrapper
import sorting.ListSorter

class AlarmSettingsFragment : BaseMvpFragment<SubDeviceParamPresenter>(), DeviceActionCallbackB {
    private lateinit var btnBack: ImageButton
    private lateinit var btnSave: ImageButton
    private lateinit var rlTime: RelativeLayout
    private lateinit var rlSnooze: RelativeLayout
    private lateinit var rlRepeat: RelativeLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvTimeTitle: TextView
    private lateinit var tvSnoozeTitle: TextView
    private lateinit var tvRepeatTitle: TextView
    lateinit var tvTime: TextView
    lateinit var tvSnooze: TextView
    lateinit var tvRepeat: TextView
    private lateinit var ivChevron1: ImageView

    lateinit var tpTime: HGTimePicker

    /**
     * Device id taken from the "MID" argument; it is used both to look up the devices and to stamp
     * tempAlarm.
     */
    private var mid: String = ""
    /**
     * Fixed sub-device address: the device looked up in loadDevices and the address written into
     * tempAlarm are always 1.
     */
    private val addr: Int = 1
    /**
     * Position of the edited alarm in the sub-device's list; -1 means a new alarm that saveAlarm
     * appends.
     */
    private var alarmIndex: Int = -1
    /**
     * Serialized alarm as passed in. An empty value marks a new alarm, and isDataChanged compares
     * the current alarm against it.
     */
    private var originalParam: String = ""
    /**
     * Evaluated once, when the fragment is constructed. It is true only when the home's timeUnit
     * is 1, and a null mHome gives false.
     */
    val is12Hour = Business.mHome?.timeUnit == 1


    // 软按键监听, 退出前检测界面上的数据是否改变
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed by returning true; other keys return false so they keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Passing 0 makes a new, untouched alarm compare equal to the defaults, so back closes
            // it without a prompt.
            if (isDataChanged(0)) {
                HintDialog.DialogBuilder(hostContext)
                    .setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    .setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        AlarmSettingsListener(this, 0)
                    )
                    .setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        AlarmSettingsListener(this, 3)
                    )
                    .create(false).show()
            } else {
                popBackStack()
            }
            return true
        }
        return false
    }


    /**
     * These views are assigned in initData, so initView must run after it; otherwise the lateinit
     * fields throw on access.
     */
    override fun initView() {
        ViewUtils.setOnClick(
            btnBack,
            AlarmSettingsListener(this, 4)
        )

        ViewUtils.setOnClick(
            btnSave,
            AlarmSettingsListener(this, 5)
        )

        ViewUtils.setOnClick(
            rlTime,
            AlarmSettingsListener(this, 6)
        )
        ViewUtils.setOnClick(
            rlSnooze,
            AlarmSettingsListener(this, 7)
        )
        ViewUtils.setOnClick(
            rlRepeat,
            AlarmSettingsListener(this, 8)
        )

        // Time-picker changes are routed to the same fragment through a listener with code 9.
        tpTime.mListener = TimeChangeListener(this, 9)

    }

    override fun initData() {
        presenter = SubDeviceParamPresenter().apply {
            view = this@AlarmSettingsFragment
        }

        // requireView() throws unless the fragment's view already exists, so this must run after
        // view creation.
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnSave = requireView().findViewById(R.id.btn_save)
        rlTime = requireView().findViewById(R.id.rl_time)
        tvTimeTitle = requireView().findViewById(R.id.tv_time_title)
        tvTime = requireView().findViewById(R.id.tv_time)
        tpTime = requireView().findViewById(R.id.tp_time)
        rlSnooze = requireView().findViewById(R.id.rl_snooze)
        tvSnoozeTitle = requireView().findViewById(R.id.tv_snooze_title)
        tvSnooze = requireView().findViewById(R.id.tv_snooze)
        rlRepeat = requireView().findViewById(R.id.rl_repeat)
        tvRepeatTitle = requireView().findViewById(R.id.tv_repeat_title)
        tvRepeat = requireView().findViewById(R.id.tv_repeat)
        ivChevron1 = requireView().findViewById(R.id.iv_chevron1)
        val ivOnoff = requireView().findViewById<ImageView>(R.id.iv_onoff)
        val ivIntelligent = requireView().findViewById<ImageView>(R.id.iv_intelligent)


        tvTitle.text = LocaleText.getText(StringKey.ALARM_SETTINGS)
        tvTimeTitle.text = LocaleText.getText(StringKey.COMMON_TIME)
        tvSnoozeTitle.text = LocaleText.getText(StringKey.ALARM_SNOOZE)
        tvRepeatTitle.text = LocaleText.getText(StringKey.PLAN_SETTINGS_REPEAT)

        // The label and picker both start from tempAlarm, which onCreate has already filled.
        tvTime.text = tempAlarm.getStartTime(is12Hour)
        tpTime.is12Hour = is12Hour
        tpTime.setDisplayedTime(tempAlarm.hour, tempAlarm.minute)
        tvRepeat.text = tempAlarm.getRepeatTime()
        tvSnooze.text = tempAlarm.getSnoozeStr()

        ivChevron1.rotation = 90f

        tpTime.visibility = View.VISIBLE
    }


    lateinit var tempAlarm: AlarmBean
    var mainDevice: MainDevice? = null
    var subDevice: SubDevice? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mid = requireArguments().getString("MID", "")
        alarmIndex = requireArguments().getInt("alarmIndex", -1)
        originalParam = requireArguments().getString("data", "")
        loadDevices()

        // A missing or unparsable param falls back to a default AlarmBean, which is then treated
        // as the alarm being edited.
        tempAlarm = AlarmBean.getAlarmByParam(originalParam) ?: AlarmBean()

        // Stamp the alarm with the device identifiers. iotId is read after loadDevices, so it uses
        // the current main device.
        tempAlarm.MID = mid
        tempAlarm.iotId = mainDevice?.iotId ?: ""
        tempAlarm.addr = addr
    }


    override fun onResume() {
        super.onResume()
        // Reattach the view and re-read both devices so a device removed while paused closes the
        // activity.
        presenter.view = this
        loadDevices()
    }

    fun loadDevices() {
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            // The return keeps a missing main device from reaching the sub-device lookup.
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        subDevice = Business.getSubDevice(mid, addr)
        if (subDevice == null) { // 子设备不存在
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
    }

    /**
     * The DeviceActionCallbackB callbacks here are no-ops; this screen reacts to none of them.
     */
    override fun onConnect() {

    }

    override fun onDisconnect() {

    }

    override fun onRetry() {

    }

    override fun onCancel() {

    }

    override fun onModeChanged(mode: Int) {

    }

    override fun onNameChanged(name: String) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_alarm_settings
    }

    // changeType 为 0 (返回键) 时新闹钟与默认值比较; 其他情况下新闹钟总视为已修改
    fun isDataChanged(changeType: Int): Boolean {
        // For a new alarm, changeType 1 always returns true below. For example, saving an
        // unchanged edited alarm returns false, because its param equals originalParam.
        if (originalParam.isEmpty()) {
            if (changeType == 0) {
                return AlarmBean.getParamByAlarmBean(AlarmBean()) != tempAlarm.getParam()
            }
        } else if (originalParam == AlarmBean.getParamByAlarmBean(tempAlarm)) {
            return false
        }
        return true
    }

    fun saveAlarm() {
        // Saving always switches the alarm on before validity is checked.
        tempAlarm.isTakeOn = true
        if (tempAlarm.canTakeOn() == false) {
            AppUtils.showToast(LocaleText.getText(StringKey.ALARM_INVALID_TIME))
        } else if (isDataChanged(1)) {
            // With no sub-device loaded, save silently does nothing.
            val device = subDevice ?: return
            // Changes are made on a copy; the unmodified device is passed separately to
            // sendSubDeviceParam.
            val subDeviceV2 = device.copy()
            val alarms: ArrayList<AlarmBean> = subDeviceV2.weatherSensorAlarms
            if (alarmIndex != -1) {
                // An out-of-range index leaves the list unchanged, and findAlarm below falls back
                // to tempAlarm.
                if (alarms.size > alarmIndex) {
                    alarms[alarmIndex] = tempAlarm
                }
            } else {
                alarms.add(tempAlarm)
            }
            // The updated list is written into the copy's param before the list is read back.
            subDeviceV2.setWeatherSensorAlarmsParam(AlarmBean.getParamByAlarms(alarms))
            // The new or edited alarm is taken out of this list (the last entry when alarmIndex is
            // -1, else the one at alarmIndex if it exists) so the others are checked against it and
            // it never matches itself.
            val tempAlarm1 = subDeviceV2.weatherSensorAlarms
            val findAlarm = if (alarmIndex == -1) {
                tempAlarm1[tempAlarm1.size - 1].also {
                    tempAlarm1.removeAt(tempAlarm1.size - 1)
                }
            } else if (alarmIndex < tempAlarm1.size) {
                tempAlarm1[alarmIndex].also {
                    tempAlarm1.removeAt(alarmIndex)
                }
            } else {
                tempAlarm
            }

            // Only alarms with the same repeat mode as the edited one can clash with it.
            val sameRepeatMode = tempAlarm1.filter { it.repeatMode == findAlarm.repeatMode }
            var weekdayInCommon = false
            if (sameRepeatMode.isNotEmpty()) {
                // Example: two alarms with repeatMode 4, both with Monday set, at 07:30 give
                // 7*60+30 = 450 on both sides, so they clash. With repeatMode 0 the year, month
                // and day must also match; other modes compare only the minute of the day.
                weekdayInCommon = sameRepeatMode.any { alarm ->
                    val result = if (tempAlarm.repeatMode == 4) {
                        tempAlarm.repeatDay.indices.any { tempAlarm.repeatDay[it] && alarm.repeatDay[it] }
                    } else true

                    result && if (tempAlarm.repeatMode == 0) (tempAlarm.year == alarm.year && tempAlarm.month == alarm.month
                            && tempAlarm.day == alarm.day && tempAlarm.hour * 60 + tempAlarm.minute == alarm.hour * 60 + alarm.minute
                            ) else (tempAlarm.hour * 60 + tempAlarm.minute == alarm.hour * 60 + alarm.minute)
                }
            }

            // On a clash, only a dialog is shown: nothing is sent and the screen stays open.
            if (weekdayInCommon) {
                HintDialog.DialogBuilder(hostContext)
                    .setMessage(LocaleText.getText(StringKey.PLAN_SETTINGS_PLAN_REPEAT))
                    .setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        EventDialogAction(2)
                    )
                    .create(false).show()
            } else {
                // Sorting the alarms before serializing them again means the stored order follows
                // this comparator rather than the order of editing.
                ListSorter.sort(
                    alarms,
                    ComparatorWrapper(
                        ComparisonDispatcher(21),
                        13
                    )
                )
                subDeviceV2.setWeatherSensorAlarmsParam(AlarmBean.getParamByAlarms(alarms))
                // Sends the copy's new param together with the original device. A null home or
                // main device falls back to an empty hid or iotId.
                presenter.sendSubDeviceParam(Business.mHome?.hid ?: "", mainDevice?.iotId ?: "", subDeviceV2.param, device)
            }
        } else {
            // Nothing changed, so the screen closes without sending anything.
            popBackStack()
        }
    }


    companion object {
        const val DEFAULT_ALARM_INDEX = 0
    }
}
