/*
 * Base device card that shows a device's name, icon, online or offline status, battery warning and
 * room. bind derives the offline flag from the main device found by panelId.mid, loads the model
 * image and styles the texts. It then hands the switch icon and the alarms to the builder.
 * updateBattery runs after the status views are reset, and it replaces the status with a low-power
 * warning or calls the updateWorkState hook for a device that is online and switched on. The room
 * row stays visible when a room is found or when the builder reports a visible alarm.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.text2.ViewUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.SubViewHolderBuilder
import com.bumptech.glide.Glide

open class DevicePanelHolder(
    val builder: SubViewHolderBuilder,
    mContext: Context,
    view: View
) : ImageIconPanelHolder(view) {

    protected val context: Context = mContext
    private val icon: ImageView = view.findViewById(R.id.image_device)
    val titleText: TextView = view.findViewById(R.id.text_device_name)
    protected val statusText: TextView = view.findViewById(R.id.text_device_status)
    private val roomText: TextView = view.findViewById(R.id.text_device_room)
    val roomLayout: LinearLayout = view.findViewById(R.id.layout_room)
    private val clickView: ConstraintLayout = view.findViewById(R.id.layout_click)

    private val alarmIcon: ImageView = view.findViewById(R.id.image_alarm)
    val switchIcon: ImageView = view.findViewById(R.id.image_switch)

    protected val lowPowerText: TextView = view.findViewById(R.id.text_low_power)
    protected val timerLayout: LinearLayout = view.findViewById(R.id.layout_timer)

    /**
     * Starts true and is recomputed at the start of each bind, before updateBattery and
     * updateWorkState read it.
     */
    var offline = true

    override fun bind(panel: DevicePanel, showRoom: Boolean) {
        super.bind(panel, showRoom)
        val mid =
            panel.panelId.mid
        val business = Business

        val mainPanel = business.getMainDevicePanel(business.deviceList, mid)
        // The card counts as offline when no main device is found for the mid or that device is
        // not taken on.
        offline = mainPanel == null || !mainPanel.isTakeOn

        //bind icon
        val model = GlobalModelUtils.findAndBindModelCode(panel.modelCode)
        // The placeholder shows until the model image loads, and also when no model matches
        // modelCode.
        checkLoad(Glide.with(context), model?.realImage)
            .placeholder(R.drawable.wait_sub_device_icon)
            .into(icon)

        // 应用配置：主要信息文本（level_4_title）
        val level4TitleStyle = UiConfigHolder.getUiConfig().fontStyle.level_4_title
        TextStyleUtils.applyFontStyle(titleText, level4TitleStyle)

        // 应用配置：房间文本（card_label）
        val cardLabelStyle = UiConfigHolder.getUiConfig().fontStyle.card_label
        TextStyleUtils.applyFontStyle(roomText, cardLabelStyle)

        titleText.text = panel.getHomeDisplayName()
        //bind alarm
        alarmIcon.visibility = View.GONE
        //bind low power
        lowPowerText.visibility = View.GONE
        // These defaults reset a recycled card; updateBattery below may hide statusText again, so
        // it must run after this reset.
        statusText.visibility = View.VISIBLE
        timerLayout.visibility = View.GONE

        // "Online" needs both the main device and this panel to be taken on; every other case
        // shows the offline text and style.
        if (!offline && panel.isTakeOn) {
            // 应用配置：在线状态文本
            ViewUtils.applyLevel1TitleFont(statusText)
            statusText.text = LocaleText.getText(StringKey.STATUS_ONLINE)
        } else {
            // 应用配置：离线状态文本（level_1_sub_information）
            val level1SubInfoStyle = UiConfigHolder.getUiConfig().fontStyle.level_1_sub_information
            TextStyleUtils.applyFontStyle(statusText, level1SubInfoStyle)
            statusText.text = LocaleText.getText(StringKey.STATUS_OFFLINE)
        }

        //bind switch
        builder.updateLogo(!offline && panel.isTakeOn, panel, switchIcon)
        updateBattery(panel)
        // The returned flag tells whether any alarm is showing; it keeps roomLayout visible even
        // when no room name is shown.
        val alarmVisible = builder.bindAlarms(panel, !offline && panel.isTakeOn, this)
        //bind room
        if (showRoom) {
            val home = business.mHome
            if (home != null) {
                val rooms = home.rooms
                if (rooms != null) {
                    val room = business.getPanelRoom(panel.newId, rooms)
                    if (room == null) {
                        roomText.visibility = View.INVISIBLE
                        roomText.text = ""
                        roomLayout.visibility = if (alarmVisible) View.VISIBLE else View.GONE
                    } else {
                        roomText.visibility = View.VISIBLE
                        roomText.text = room.roomName
                        roomLayout.visibility = View.VISIBLE
                    }
                } else {
                    roomLayout.visibility = if (alarmVisible) View.VISIBLE else View.GONE
                }
            } else {
                roomLayout.visibility = if (alarmVisible) View.VISIBLE else View.GONE
            }
        } else {
            roomText.visibility = View.INVISIBLE
            roomText.text = ""
            roomLayout.visibility = if (alarmVisible) View.VISIBLE else View.GONE
        }
    }

    open fun updateBattery(panel: DevicePanel) {
        // Percentage batteries count as low only at level 0, other batteries only at level 3; for
        // example, level 3 on a percentage battery is not low.
        val battery: Boolean = if (panel.isPercentBat) {
            SubViewHolderBuilder.getBatteryLevel(panel) == 0
        } else {
            SubViewHolderBuilder.getBatteryLevel(panel) == 3
        }
        if (battery) {
            statusText.visibility = View.GONE
            lowPowerText.visibility = View.VISIBLE
            // 应用配置：告警文本（level_1_content_alarm）
            val level1ContentAlarmStyle = UiConfigHolder.getUiConfig().fontStyle.level_1_content_alarm
            TextStyleUtils.applyFontStyle(lowPowerText, level1ContentAlarmStyle)
            lowPowerText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
        } else {
            // updateWorkState runs only when the battery is not low and the device is online and
            // switched on, so subclasses never overwrite the low-power warning.
            if (!offline && panel.isTakeOn) {
                updateWorkState(panel)
            }
        }
    }


    /**
     * Empty hook; subclasses override it to show their own working state in place of the plain
     * status.
     */
    open fun updateWorkState(panel: DevicePanel){

    }



}
