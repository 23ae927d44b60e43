package plans

import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment

/** What a plan row's click handlers need from the screen that lists the plans. */
class PlanItemListener(val fragment: PlanFragment)
