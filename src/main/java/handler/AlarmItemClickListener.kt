package handler

import com.lorrotor.ralnolix.ui.fragment.device.AlarmListFragment

/** The alarm screen behind an alarm list's rows (AlarmCalendarAdapter.clickListener): a tapped row opens its editor there. */
class AlarmItemClickListener(val fragment: AlarmListFragment)
