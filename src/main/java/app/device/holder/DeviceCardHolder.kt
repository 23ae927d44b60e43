/*
 * Builds the main (large) device card. bindIcons styles texts and icons from the shared UI config
 * and loads the model image with Glide. It then resets every optional row to a default state and
 * fills in title, online status, battery, room and alarms. The defaults are set before
 * updateBatteryState runs, so the subclass hook bindExtraContent starts from a card with all three
 * content rows hidden and the status row shown, and can switch rows on. A low-battery panel
 * overwrites the status text and never reaches bindExtraContent. The builder supplies the activity
 * check, the logo update and the alarm binding.
 */
package app.device.holder

import android.content.Context
import android.os.Build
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
import app.view2.applyAutoSize
import app.view2.applyAutoSizeSmall
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.MainViewHolderBuilder
import com.bumptech.glide.Glide

/**
 * 主卡片文件
 */
open class DeviceCardHolder(
    open val builder: MainViewHolderBuilder,
    val context: Context,
    view: View
) : IconPanelHolder(view) {
    private val imgLogo: ImageView = view.findViewById(R.id.img_logo)
    val tvTitle: TextView = view.findViewById(R.id.tv_title)
    private val tvRoom: TextView = view.findViewById(R.id.tv_room)


    val conStatus: LinearLayout = view.findViewById(R.id.con_status)
    val tvStatus: TextView = view.findViewById(R.id.tv_status)


    val layoutExtend: ConstraintLayout = view.findViewById(R.id.layout_extend)
    val layoutShow0: LinearLayout = view.findViewById(R.id.layout_show_0)
    val layoutShow1: LinearLayout = view.findViewById(R.id.layout_show_1)
    val layoutShow2: LinearLayout = view.findViewById(R.id.layout_show_2)
    private val imgBattery: ImageView = view.findViewById(R.id.img_battery)
    val imgSignal: ImageView = view.findViewById(R.id.img_signal_main)
    private val imgAlert: ImageView = view.findViewById(R.id.img_alert)
    private val tvSceneName: TextView = view.findViewById(R.id.tv_scene_name)
    val tvContent0: TextView = view.findViewById(R.id.tv_content0)
    val tvContent1: TextView = view.findViewById(R.id.tv_content1)
    val tvContent2: TextView = view.findViewById(R.id.tv_content2)
    val tvContentForC3: TextView = view.findViewById(R.id.tv_content_for_c3)
    val tvTextShowOnCon2: TextView = view.findViewById(R.id.tv_text_show_on_con2)
    private val tvContentOnHwgRain: TextView = view.findViewById(R.id.tv_content_on_hwg_rain)

    /** The rows and texts under the names the card subclasses use. */
    val onlineLayout: LinearLayout get() = conStatus
    val statusText: TextView get() = tvStatus
    val nameText: TextView get() = tvTitle
    val firstRowLayout: LinearLayout get() = layoutShow0
    /**
     * Both this and firstRowLayout return layoutShow0, so a change made under either name affects
     * the same row.
     */
    val waterTimePreviewLayout: LinearLayout get() = layoutShow0
    val secondRowLayout: LinearLayout get() = layoutShow1
    val thirdRowLayout: LinearLayout get() = layoutShow2


    /**
     * Every visibility and text that a later branch or a subclass may change is set explicitly
     * here, so state from an earlier bind of the same views does not carry over.
     */
    override fun bindIcons(panel: DevicePanel, showRoom: Boolean) {
        super.bindIcons(panel, showRoom)
        //修改样式
        ViewUtils.applyLevel5TitleFont(tvTitle)

        // tvSceneName and tvRoom get the same card_label style; the second lookup reads the same
        // config field again.
        val iconCardLabel = UiConfigHolder.getUiConfig().fontStyle.card_label
        UiConfigUtils.applyFontStyle(tvSceneName, iconCardLabel)

        val iconImgSecondaryIcon = UiConfigHolder.getUiConfig().fontStyle.card_label
        UiConfigUtils.applyFontStyle(tvRoom, iconImgSecondaryIcon)

        // The signal icon's tint combines the theme value from ViewUtils with the secondary-icon
        // style from the config.
        val imgTheme = ViewUtils.getImageTheme()
        val imgSecondaryIcon = UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
        UiConfigUtils.applyImageViewTint(imgSignal, imgTheme, imgSecondaryIcon)


        // The model is looked up by modelCode. When none is found, realImage is null and goes to
        // checkLoad unchanged, with the loading drawable as placeholder.
        val productModel = GlobalModelCache.utils.findAndBindModelCode(panel.modelCode)
        //赋值
        Glide.with(context)
            .checkLoad(productModel?.realImage)
            .placeholder(R.drawable.ic_device_loading)
            .into(imgLogo)
        // Auto-sizing runs only on Android 8.0 (API 26) and later; on older releases these six
        // calls are skipped. tvContentForC3 and tvContent0 are the same views that
        // IrrigatorNextPlanHolder binds under other names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvContentOnHwgRain.applyAutoSize()
            tvTextShowOnCon2.applyAutoSizeSmall()
            tvContentForC3.applyAutoSize()
            tvContent0.applyAutoSize()
            tvContent1.applyAutoSize()
            tvContent2.applyAutoSize()
        }
        tvTitle.text = panel.getDisplayName(false)
        // The scene name is cleared on every bind, and nothing in this class sets it again.
        tvSceneName.text = ""

        //默认隐藏layoutShow0、layoutShow1、layoutShow2
        layoutShow0.isVisible = false
        layoutShow1.isVisible = false
        layoutShow2.isVisible = false

        // Default status row and alert icon. IrrigatorNextPlanHolder hides conStatus again from
        // bindExtraContent.
        conStatus.isVisible = true
        imgAlert.isVisible = false

        // The online/offline text written here can be overwritten by updateBatteryState below, so
        // the low-power state takes precedence over this status.
        if (!builder.isActive(panel)) {
            ViewUtils.applyLevel3ContentFont(tvStatus)
            tvStatus.text = LocaleText.getText(StringKey.STATUS_OFFLINE)
        } else {
            ViewUtils.applyLevel4TitleFont(tvStatus)
            tvStatus.text = LocaleText.getText(StringKey.STATUS_ONLINE)
        }

        // The main card passes imgBattery to updateLogo, whereas the secondary card passes
        // imgSignal.
        builder.updateLogo(builder.isActive(panel), panel, imgBattery)
        // With the HCS layout the signal icon is hidden. Otherwise it is visible and enabled only
        // for active panels.
        if (builder.usesHcsLayout()) {
            imgSignal.isVisible = false
        } else {
            imgSignal.isVisible = true
            imgSignal.isEnabled = builder.isActive(panel)
        }

        //DEVICE 所有的业务逻辑先判断设备是不是低电量
        updateBatteryState(panel)
        //处理房间，不需要的隐藏
        if (showRoom) {
            val mHome = Business.mHome
            val homePlaneList = mHome?.rooms
            if (homePlaneList != null) {
                val pan = Business.getPanelRoom(panel.newId, homePlaneList)
                // A room that is found but has a null or empty name is treated as no room.
                // INVISIBLE rather than GONE keeps the view's space in the layout.
                if (pan?.roomName.isNullOrEmpty()) {
                    //没有板块
                    tvRoom.visibility = View.INVISIBLE
                    tvRoom.text = ""
                } else {
                    //有板块
                    tvRoom.isVisible = true
                    tvRoom.text = pan?.roomName
                }
            } else {
                tvRoom.visibility = View.INVISIBLE
                tvRoom.text = ""
            }
        } else {
            // When rooms are not shown, the text is only hidden and not cleared.
            tvRoom.visibility = View.INVISIBLE
        }
        //告警
        builder.bindAlarms(panel, builder.isActive(panel),this)
    }

    /**
     * The battery check comes first. For isNoBattery, the status text gets the alarm font and the
     * low-power text, and the method returns, so bindExtraContent is skipped even for an active
     * panel. Otherwise extra content is bound only when builder.isActive is true. Example: an
     * active panel with no battery shows only the low-power text.
     */
    open fun updateBatteryState(panel: DevicePanel) {
        //DEVICE 所有的业务逻辑先判断设备是不是低电量
        if (panel.isNoBattery) {
            //DEVICE 低电量主卡片：只显示低电量
            val conLowPower = UiConfigHolder.getUiConfig().fontStyle.level_5_content_alarm
            UiConfigUtils.applyFontStyle(tvStatus, conLowPower)
            tvStatus.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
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
