package app.device.handler

import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment

/** The timer screen behind a timer list's switches (TariffTimerAdapter.spare, read by SwitchTouchListener). */
class TimerListCallback(val fragment: TimerFragment)
