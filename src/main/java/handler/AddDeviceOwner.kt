package handler

import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment

/** The timer screen behind a timer list's rows (TariffTimerAdapter.main): a tapped row opens its editor there. */
class AddDeviceOwner(val fragment: TimerFragment)
