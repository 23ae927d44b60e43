/*
 * Styles the shared icon views of a device panel card from the current UI configuration, for
 * subclasses of BasePanelHolder to reuse. The eight image views are looked up once when the holder
 * is built. On each bind, bindIcons tints the wait icon and the top, third, fourth and fifth alarm
 * icons, and then hands the signal icon to ViewHelpers.
 */
package app.device.holder

import android.view.View
import android.widget.ImageView
import app.gateway.ViewHelpers
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.DevicePanel

abstract class IconPanelHolder(view: View) : BasePanelHolder(view) {

    val waitIcon: ImageView = view.findViewById(R.id.iv_wait_icon)
    val alarmIconTop: ImageView = view.findViewById(R.id.iv_alarm_icon_top)
    val alarmIconSecond: ImageView = view.findViewById(R.id.iv_alarm_icon_secondary)
    val alarmIconThird: ImageView = view.findViewById(R.id.iv_alarm_icon_third)
    val alarmIconFourth: ImageView = view.findViewById(R.id.iv_alarm_icon_fourth)
    val alarmIconFifth: ImageView = view.findViewById(R.id.iv_alarm_icon_fifth)
    val statusIcon: ImageView = view.findViewById(R.id.iv_status_icon)
    val signalIcon: ImageView = view.findViewById(R.id.iv_signal_icon)

    /**
     * Reads the image style again on every call, so a changed UI configuration takes effect on the
     * next bind.
     */
    override fun bindIcons(panel: DevicePanel, isNew: Boolean) {
        val img_wait_icon = UiConfigHolder.getUiConfig().imageStyle.img_wait_icon
        UiConfigUtils.applyColorFilter(waitIcon, img_wait_icon)

        val alarmIcon =UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon

        // 告警图标统一使用 img_alarm_icon
        UiConfigUtils.applyColorFilter(
            alarmIconTop, alarmIcon
        )
        UiConfigUtils.applyColorFilter(
            alarmIconThird, alarmIcon
        )
        UiConfigUtils.applyColorFilter(
            alarmIconFourth, alarmIcon
        )
        UiConfigUtils.applyColorFilter(
            alarmIconFifth, alarmIcon
        )

        ViewHelpers.applyImportantIcon(signalIcon)
    }
}
