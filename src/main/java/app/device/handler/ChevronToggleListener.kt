/*
 * Click handler that keeps at most one of the tariff item's start and end time pickers open. kind
 * 0 acts on the start picker and any other kind on the end picker. The other picker is collapsed
 * first, then the chosen one toggles. Each arrow icon turns with its picker: 90 degrees when open,
 * 0 when closed.
 */
package app.device.handler

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.TariffItemSettingsFragment

/**
 * 折叠/展开开始或结束时间选择器，并旋转对应的箭头。
 * kind: 0=tpStartTime（开始时间），其他=tpEndTime（结束时间）
 */
class ChevronToggleListener(
    val fragment: TariffItemSettingsFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Because end is closed first, tapping start while end is open leaves only start open.
            0 -> {
                fragment.tpEndTime.visibility = View.GONE
                fragment.ivEndTime.rotation = 0f
                // The toggle tests only for GONE, so a picker in any other visibility state counts
                // as open and is closed.
                if (fragment.tpStartTime.visibility == View.GONE) {
                    fragment.tpStartTime.visibility = View.VISIBLE
                    fragment.ivStartTime.rotation = 90f
                } else {
                    fragment.tpStartTime.visibility = View.GONE
                    fragment.ivStartTime.rotation = 0f
                }
            }
            else -> {
                fragment.tpStartTime.visibility = View.GONE
                fragment.ivStartTime.rotation = 0f
                if (fragment.tpEndTime.visibility == View.GONE) {
                    fragment.tpEndTime.visibility = View.VISIBLE
                    fragment.ivEndTime.rotation = 90f
                } else {
                    fragment.tpEndTime.visibility = View.GONE
                    fragment.ivEndTime.rotation = 0f
                }
            }
        }
    }
}
