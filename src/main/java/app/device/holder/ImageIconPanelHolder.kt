/*
 * Base card holder that finds the wait icon and five alarm icons in the item view and tints them
 * from the UI configuration when bound. Subclasses call this bind first and then fill their own
 * views. The low-power icon is found here but gets no color filter in this bind.
 */
package app.device.holder

import android.view.View
import android.widget.ImageView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.DevicePanel
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder

abstract class ImageIconPanelHolder(view: View) : BasePanelHolder(view) {
    /**
     * Shown while the device waits; tinted with the img_wait_icon style on each bind.
     */
    private val waitIcon: ImageView = view.findViewById(R.id.image_wait_icon)
    val alarmIcon1: ImageView = view.findViewById(R.id.image_alarm_1)
    val alarmIcon2: ImageView = view.findViewById(R.id.image_alarm_2)
    val alarmIcon3: ImageView = view.findViewById(R.id.image_alarm_3)
    val alarmIcon4: ImageView = view.findViewById(R.id.image_alarm_4)
    /**
     * Low-power alarm icon, exposed to subclasses and builders alongside the four numbered alarm
     * icons.
     */
    val alarmIcon5: ImageView = view.findViewById(R.id.image_alarm_low_power)
    /** The freeze alarm shows on the first alarm icon. */
    val freezeIcon: ImageView get() = alarmIcon1
    /**
     * Reads the UI config again on each bind, so a changed configuration applies the next time the
     * card is bound.
     */
    override fun bind(panel: DevicePanel, showRoom: Boolean) {
        // 应用配置：等待图标（img_wait_icon）
        val waitIconConfig = UiConfigHolder.getUiConfig().imageStyle.img_wait_icon
        TextStyleUtils.applyColorFilter(waitIcon, waitIconConfig)
        // 应用配置：告警图标（img_alarm_icon）
        val alarmIconConfig = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon
        TextStyleUtils.applyColorFilter(alarmIcon1, alarmIconConfig)
        TextStyleUtils.applyColorFilter(alarmIcon2, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
        TextStyleUtils.applyColorFilter(alarmIcon3, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
        TextStyleUtils.applyColorFilter(alarmIcon4, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
    }
}
