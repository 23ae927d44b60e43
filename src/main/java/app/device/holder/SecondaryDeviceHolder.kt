/*
 * Base for the smaller secondary device card. bindIcons loads the model image with Glide, applies
 * fonts and tints from the UI config, and resets status, low-power text, extra row and alert icon
 * to defaults. It then sets the online text, updates the logo, runs the battery check and the
 * bindExtraContent hook, binds alarms and places the room. Low battery is shown in a separate
 * tvLowPower view instead of in the status text. conLayout2 ends up visible when bindAlarms
 * returns true or when a room is found.
 */
package app.device.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.text2.ViewUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.MainViewHolderBuilder
import com.bumptech.glide.Glide

/**
 * 副卡片基类
 */
open class SecondaryDeviceHolder(
    open val builder: MainViewHolderBuilder, val context: Context, view: View
) : IconPanelHolder(view) {
    private val imgLogo: ImageView = view.findViewById(R.id.img_logo)
    val tvTitle: TextView = view.findViewById(R.id.tv_title)
    /**
     * tvStatus reads the tv_status_sub id, not the tv_status id that the main card uses.
     */
    val tvStatus: TextView = view.findViewById(R.id.tv_status_sub)
    val tvRoom: TextView = view.findViewById(R.id.tv_room)
    val conLayout2: LinearLayout = view.findViewById(R.id.con_layout2)
    private val layoutExtend: ConstraintLayout = view.findViewById(R.id.layout_extend)
    private val imgProtect: ImageView = view.findViewById(R.id.img_protect)
    val imgSignal: ImageView = view.findViewById(R.id.img_signal)
    private val imgAlert: ImageView = view.findViewById(R.id.img_alert)
    val tvLowPower: TextView = view.findViewById(R.id.tv_low_power)
    val layoutShow0: LinearLayout = view.findViewById(R.id.layout_show_0)

    /** The texts and the extra-content row under the names the card subclasses use. */
    val titleText: TextView get() = tvTitle
    val statusText: TextView get() = tvStatus
    val alarmText: TextView get() = tvLowPower
    val extraLayout: LinearLayout get() = layoutShow0

    /**
     * Device 副卡片基类  主要修改样式，这里的判断，其他有区别的在子类中进行判断。
     */
    override fun bindIcons(panel: DevicePanel, showRoom: Boolean) {
        super.bindIcons(panel, showRoom)
        // The model is looked up by modelCode; a missing model passes a null image to checkLoad,
        // with the loading drawable as placeholder.
        val productModel = GlobalModelCache.utils.findAndBindModelCode(panel.modelCode)
        //赋值
        Glide.with(context)
            .checkLoad(productModel?.realImage)
            .placeholder(R.drawable.ic_device_loading)
            .into(imgLogo)
        val level4Title = UiConfigHolder.getUiConfig().fontStyle.level_4_title
        UiConfigUtils.applyFontStyle(tvTitle, level4Title)
        val cardLabel = UiConfigHolder.getUiConfig().fontStyle.card_label
        UiConfigUtils.applyFontStyle(tvRoom, cardLabel)

        // Unlike the main card, the theme tint comes from the config's img_theme, and it is
        // applied to imgProtect.
        val imgTheme = UiConfigHolder.getUiConfig().imageStyle.img_theme
        val imgSecondaryIcon = UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
        UiConfigUtils.applyImageViewTint(imgProtect, imgTheme, imgSecondaryIcon)
        tvTitle.text = panel.getDisplayName(false)
        // These defaults are set before updateBatteryState. A subclass's bindExtraContent
        // therefore starts with the status shown and the low-power text and extra row hidden.
        tvStatus.isVisible = true
        tvLowPower.isVisible = false
        layoutShow0.isVisible = false
        imgAlert.isVisible = false
        // An offline status uses the level_1_sub_information font, and an online status uses the
        // level-1 title font.
        if (!builder.isActive(panel)) {
            val fontStyle = UiConfigHolder.getUiConfig().fontStyle.level_1_sub_information
            UiConfigUtils.applyFontStyle(tvStatus, fontStyle)
            tvStatus.text = LocaleText.getText(StringKey.STATUS_OFFLINE)
        } else {
            ViewUtils.applyLevel1TitleFont(tvStatus)
            tvStatus.text = LocaleText.getText(StringKey.STATUS_ONLINE)
        }
        // imgSignal is passed to updateLogo, while imgProtect takes the visible and enabled role
        // that imgSignal has on the main card.
        builder.updateLogo(builder.isActive(panel), panel, imgSignal)
        if (builder.usesHcsLayout()) {
            imgProtect.isVisible = false
        } else {
            imgProtect.isVisible = true
            imgProtect.isEnabled = builder.isActive(panel)
        }
        //DEVICE 所有的业务逻辑先判断设备是不是低电量
        updateBatteryState(panel)
        //处理点位告警信息
        var isShowAlarmCon = builder.bindAlarms(panel, builder.isActive(panel),this)
        //房间显示逻辑不一样
        if (showRoom) {
            val mHome = Business.mHome
            val homePlaneList = mHome?.rooms
            if (homePlaneList != null) {
                val pan = Business.getPanelRoom(panel.newId, homePlaneList)
                // Unlike the main card, only a missing room hides the text. A found room with an
                // empty name still makes it visible and raises isShowAlarmCon.
                if (pan == null) {
                    //没有板块
                    tvRoom.visibility = View.INVISIBLE
                    tvRoom.text = ""
                } else {
                    //有板块
                    tvRoom.isVisible = true
                    tvRoom.text = pan.roomName
                    isShowAlarmCon = true
                }
            } else {
                tvRoom.visibility = View.INVISIBLE
                tvRoom.text = ""
            }
        } else {
            // When rooms are not shown, the text is both hidden and cleared, while keeping its
            // space in the layout.
            tvRoom.visibility = View.INVISIBLE
            tvRoom.text = ""
        }
        conLayout2.isVisible = isShowAlarmCon
    }

    /**
     * For isNoBattery, tvStatus is hidden and tvLowPower is shown with the alarm font. The method
     * then returns, so bindExtraContent is skipped. Otherwise the hook runs only for active
     * panels.
     */
    open fun updateBatteryState(panel: DevicePanel) {
        if (panel.isNoBattery) {
            //DEVICE 低电量副卡片：只显示低电量
            tvStatus.isVisible = false
            tvLowPower.isVisible = true
            val level1ContentAlarm = UiConfigHolder.getUiConfig().fontStyle.level_1_content_alarm
            UiConfigUtils.applyFontStyle(tvLowPower, level1ContentAlarm)
            tvLowPower.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
            return  //低电量，不需要其他逻辑
        }
        if (builder.isActive(panel)) {
            //激活状态下需要进行下面逻辑
            bindExtraContent(panel)
        }
    }

    //激活且电量正常时显示的额外内容，由子类重写
    open fun bindExtraContent(panel: DevicePanel) = Unit
}
