package picker

import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import listener.OnTimeChangedListener

/** The time picker's listener of the alarm page (kind 9): the alarm takes the picked time and shows it. */
class TimeChangeListener(val fragment: AlarmSettingsFragment, val kind: Int) : OnTimeChangedListener {
    override fun onTimeSet(hour: Int, minute: Int) {
        fragment.tempAlarm.hour = hour
        fragment.tempAlarm.minute = minute
        fragment.tvTime.text = fragment.tempAlarm.getStartTime(fragment.is12Hour)
    }
}
