/*
 * Base view holder for sub-device cards that hang off a main device. bind styles the labels and
 * decides whether the main device is offline. It loads the model image, sets the port name and the
 * online or offline status, and lets the builder set the logo. It then calls refreshLowPower,
 * which either shows a low-battery status or passes control to the refreshStatusDetail hook, and
 * finally fills the room and asks the builder to bind alarms. Subclasses override
 * refreshStatusDetail to fill the hidden layouts. The hook runs only for an online sub-device
 * whose main device is online and whose battery is not low.
 */
package app.device.holder

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.text2.applyLevel4TitleFont
import app.text2.applyLevel5TitleFont
import app.text2.applyOfflineFont
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.view2.applyAutoSize
import app.view2.applyAutoSizeSmall
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.adapter.deviceHolder.SubViewHolderBuilder
import com.bumptech.glide.Glide

open class SubDeviceHolder(
    val builder: SubViewHolderBuilder,
    val context: Context, itemView: View
) : ImageIconPanelHolder(itemView) {
    val nameText: TextView = itemView.findViewById(R.id.text_name)
    private val deviceIcon: ImageView = itemView.findViewById(R.id.icon_device)
    private val roomHint: TextView = itemView.findViewById(R.id.text_room_hint)
    protected val onlineLayout: LinearLayout = itemView.findViewById(R.id.layout_ole)
    val statusText: TextView = itemView.findViewById(R.id.text_status)
    private val layout: ConstraintLayout = itemView.findViewById(R.id.layout)
    protected val layoutHidden1: LinearLayout = itemView.findViewById(R.id.layout_hidden1)
    protected val layoutHidden2: LinearLayout = itemView.findViewById(R.id.layout_hidden2)
    protected val layoutHidden3: LinearLayout = itemView.findViewById(R.id.layout_hidden3)

    val powerIcon = itemView.findViewById<ImageView>(R.id.icon_ole)
    private val roomText: TextView = itemView.findViewById(R.id.text_room)
    private val detailText1: TextView = itemView.findViewById(R.id.text_detail1)
    private val detailText2: TextView = itemView.findViewById(R.id.text_detail2)
    private val detailText3: TextView = itemView.findViewById(R.id.text_detail3)
    private val detailText4: TextView = itemView.findViewById(R.id.text_detail4)
    private val detailText5: TextView = itemView.findViewById(R.id.text_detail5)
    private val detailText6: TextView = itemView.findViewById(R.id.text_detail6)

    /**
     * Starts as true, so refreshLowPower skips refreshStatusDetail until bind has found the main
     * device online.
     */
    var offline = true

    override fun bind(panel: DevicePanel, offline: Boolean) {
        super.bind(panel, offline)

        // 标签样式
        roomHint.applyLevel5TitleFont()
        UiConfigUtils.applyFontStyle(
            nameText,
            UiConfigHolder.uiConfig.fontStyle.card_label
        )
        UiConfigUtils.applyFontStyle(
            roomText,
            UiConfigHolder.uiConfig.fontStyle.card_label
        )
        val mWHome = Business.getMainDevicePanel(Business.deviceList, panel.panelId.mid)
        // Reflects only the main device's panel: it is offline when that panel is missing or not
        // isTakeOn. The sub-device's own isTakeOn is combined in through isEnabled below.
        this.offline = mWHome == null || !mWHome.isTakeOn
        var isEnabled = true
        // The auto-size helpers are applied only on Android O (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            detailText6.applyAutoSize()
            detailText5.applyAutoSizeSmall()
            detailText4.applyAutoSize()
            detailText1.applyAutoSize()
            detailText2.applyAutoSize()
            detailText3.applyAutoSize()
        }

        val findAndBindModelCode = GlobalModelCache.utils.findAndBindModelCode(panel.modelCode)
        // zone_other is used as the Glide placeholder for the model's realImage.
        Glide.with(context).checkLoad(findAndBindModelCode?.realImage).placeholder(R.drawable.zone_other)
            .into(deviceIcon)
        val findSubDevice = GatewayHelper.findSubDevice(panel, Business, panel.panelId.mid)
        roomHint.text = panel.getHomeDisplayName()
        // A port label appears only when the main device's model is not flagged by isNoSubGateWay
        // and the sub-device has more than one port. A missing sub-device counts as one port. For
        // example, a portNumber of 4 and port 2 show the ZONE_PORT text followed by " 2".
        if (Business.isNoSubGateWay(mWHome?.modelCode)) {
            nameText.text = ""
        } else if ((findSubDevice?.portNumber ?: 1) > 1) {
            nameText.text = LocaleText.getText(StringKey.ZONE_PORT) + " " + panel.port
        } else {
            nameText.text = ""
        }
        // All three hidden layouts are reset on every bind, so an overriding refreshStatusDetail
        // must show any of them it needs again.
        this.layoutHidden1.visibility = View.GONE
        this.layoutHidden2.visibility = View.GONE
        this.layoutHidden3.visibility = View.GONE
        onlineLayout.setVisibility(View.VISIBLE)
        if (this.offline || !panel.isTakeOn) {
            isEnabled = false
        }
        if (isEnabled) {
            statusText.applyLevel4TitleFont()
            statusText.text = LocaleText.getText(StringKey.STATUS_ONLINE)
        } else {
            statusText.applyOfflineFont()
            statusText.text = LocaleText.getText(StringKey.STATUS_OFFLINE)
        }
        // The builder is given the same isEnabled that chose the online or offline text, so the
        // logo and the status agree.
        builder.updateLogo(
            isEnabled,
            panel, powerIcon
        )
        // Runs after the status text is set, so a low battery replaces the online or offline text.
        // It also reads this.offline, which is set above.
        refreshLowPower(panel)
        // This is the bind parameter, not this.offline. With no home or no rooms, roomText is left
        // as it was.
        if (offline) {
            val mHome = Business.mHome
            if (mHome?.rooms != null) {
                val panelRoom = Business.getPanelRoom(panel.newId, mHome.rooms)
                // This is true when the room is missing, its name is null or its name is empty.
                // The view stays INVISIBLE rather than GONE, so it keeps its space.
                if (panelRoom?.roomName?.isEmpty() != false) {
                    roomText.visibility = View.INVISIBLE
                    roomText.text = ""
                } else {
                    roomText.visibility = View.VISIBLE
                    roomText.text = panelRoom.roomName
                }
            }
        } else {
            roomText.text = ""
            roomText.visibility = View.INVISIBLE
        }
        builder.bindAlarms(panel, isEnabled, this)
    }


    open fun refreshLowPower(panel: DevicePanel) {
        val isPercentBat = panel.isPercentBat
        // Percent-style batteries count as low at level 0, and other batteries at level 3. For
        // example, a non-percent level of 3 triggers the low-power status.
        val lowBat = if (isPercentBat) {
            SubViewHolderBuilder.getBatteryLevel(panel) == 0
        } else {
            SubViewHolderBuilder.getBatteryLevel(panel) == 3
        }
        // A low battery overrides the status with the alarm style and skips refreshStatusDetail,
        // even when the device is online.
        if (lowBat) {
            val currentSpec =
                UiConfigHolder.uiConfig.fontStyle.level_5_content_alarm
            UiConfigUtils.applyFontStyle(statusText, currentSpec)
            statusText.text = LocaleText.getText(StringKey.STATUS_LOW_POWER)
        } else {
            // Here offline is the field set in bind, and the sub-device's own panel must also be
            // isTakeOn.
            if (!offline && panel.isTakeOn) {
                refreshStatusDetail(panel)
            }
        }
    }

    /**
     * Called only from refreshLowPower. Subclasses put their row content here.
     */
    open fun refreshStatusDetail(panel: DevicePanel) {
        // 默认空实现，子类重写
    }

}
