package app.device.holder

import android.view.View
import android.widget.ImageView
import app.gateway.ViewHelpers
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.DevicePanel

/**
 * Base for panels with wait, alarm, status and signal icons. bindIcons tints them from the UI
 * config.
 */
abstract class IconPanelHolder(view: View) : BasePanelHolder(view) {

    protected val waitIcon: ImageView = view.findViewById(R.id.iv_wait_icon)
    protected val alarmIconTop: ImageView = view.findViewById(R.id.iv_alarm_icon_top)
    protected val alarmIconSecond: ImageView = view.findViewById(R.id.iv_alarm_icon_secondary)
    protected val alarmIconThird: ImageView = view.findViewById(R.id.iv_alarm_icon_third)
    protected val alarmIconFourth: ImageView = view.findViewById(R.id.iv_alarm_icon_fourth)
    protected val alarmIconFifth: ImageView = view.findViewById(R.id.iv_alarm_icon_fifth)
    protected val statusIcon: ImageView = view.findViewById(R.id.iv_status_icon)
    protected val signalIcon: ImageView = view.findViewById(R.id.iv_signal_icon)

    override fun bindIcons(panel: DevicePanel, isNew: Boolean) {
        // The config is read on every bind, so a changed style takes effect at the next bind.
        val img_wait_icon = UiConfigHolder.getUiConfig().imageStyle.img_wait_icon
        UiConfigUtils.applyColorFilter(waitIcon, img_wait_icon)

        // The top, third, fourth and fifth alarm icons all take this img_alarm_icon tint.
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

        // Signal icon styling is handed to ViewHelpers.applyImportantIcon.
        ViewHelpers.applyImportantIcon(signalIcon)
    }
}
