/*
 * Handles a tap on a control-center slot row. It reads the adapter's editMode and listener at tap
 * time and, in edit mode, reports the slot's 1-based position and its panel, which is null for an
 * empty slot. Both mode values take the same path.
 */
package app.ui.adapter

import android.view.View
import com.lorrotor.ralnolix.bean.ControlCenterSubPanel

class PanelClickListener(
    val adapter: ControlCenterSettingsAdapter,
    val subPanel: ControlCenterSubPanel,
    val mode: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (this.mode) {
            0 -> {
                if (adapter.editMode) {
                    adapter.listener?.onPanelSelected(subPanel.position, subPanel.panel)
                }
            }
            else -> {
                if (adapter.editMode) {
                    adapter.listener?.onPanelSelected(subPanel.position, subPanel.panel)
                }
            }
        }
    }
}
