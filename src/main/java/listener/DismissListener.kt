package listener

import android.content.DialogInterface
import com.lorrotor.ralnolix.ui.fragment.device.AlarmListFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment

/**
 * When a list page's swipe-delete dialog closes, its pending flag is cleared under the page's lock
 * and the list redrawn, so a swiped row that was not deleted comes back. Kind 1 is an
 * AlarmListFragment, kind 2 a TimerFragment.
 */
class DismissListener(private val fragment: Any, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            1 -> {
                val alarmFragment = fragment as AlarmListFragment
                synchronized(alarmFragment.lock) { alarmFragment.pending = false }
                alarmFragment.adapter.notifyDataSetChanged()
            }
            else -> {
                val timerFragment = fragment as TimerFragment
                synchronized(timerFragment.lock) { timerFragment.pending = false }
                timerFragment.adapter.notifyDataSetChanged()
            }
        }
    }
}
