package app.device.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrotor.ralnolix.bean.DevicePanel

/**
 * Base of the device cards in DevicePanelAdapter. The adapter binds each card through bindPanel;
 * the card families fill it in through bind or bindIcons.
 */
abstract class BasePanelHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bindPanel(panel: DevicePanel, isEditable: Boolean) {
        bind(panel, isEditable)
        bindIcons(panel, isEditable)
    }

    open fun bind(panel: DevicePanel, showRoom: Boolean) {}

    open fun bindIcons(panel: DevicePanel, showRoom: Boolean) {}
}
