/*
 * Provides the default steps for drawing a main-device card: the signal logo, the battery alarm
 * icon and the view holder for each view type. Subclasses override single steps, and their
 * bindAlarms versions chain extra icons through setVisibleIf, so one Boolean tells whether any
 * alarm icon is visible. Each created holder is given this builder together with the context.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.setSignalStrength
import app.device.holder.DeviceCardHolder
import app.device.holder.IconPanelHolder
import app.device.holder.SecondaryDeviceHolder
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Base builder for main-device cards: signal logo, battery alarm icon and
 * view holder creation. Subclasses override single steps per device model.
 */
open class MainViewHolderBuilder(val mContext: Context) {
    val context: Context
        get() = mContext

    /** The log tag of the card builder: its class name. */
    val tag: String = javaClass.simpleName


    /**
     * Returns true only for instances of HCS596WBHolderBuilder or its subclasses, unless a
     * subclass overrides it.
     */
    open fun usesHcsLayout() = this is HCS596WBHolderBuilder


    open fun updateLogo(online: Boolean, mainDevice: DevicePanel, ivLogo: ImageView) {
        if (!online) {
            UiConfigUtils.applyColorFilter(
                ivLogo,
                UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
            )
            ivLogo.setImageResource(2131689665)
            return
        }
        ivLogo.setSignalStrength(mainDevice.mainRssi, com.lorrotor.ralnolix.bean.SignalType.WIFI)
    }

    open fun isActive(mainDevice: DevicePanel): Boolean {
        val isActive = mainDevice.isTakeOn
        return isActive
    }


    /**
     * Shows img and returns true when the condition holds; otherwise it hides img with GONE and
     * passes last through. Chained calls therefore compute the OR of all conditions: false, true,
     * false gives true.
     */
    fun setVisibleIf(img: View, condition: Boolean, last: Boolean): Boolean {
        return if (condition) {
            img.visibility = View.VISIBLE
            true
        } else {
            img.visibility = View.GONE
            last
        }
    }


    open fun bindAlarms(
        mainDevice: DevicePanel,
        isActive: Boolean,
        holder: IconPanelHolder,
    ): Boolean {
        val task = holder.statusIcon

        var isAlarm = setVisibleIf(
            task,
            mainDevice.isNoBattery || (isActive && mainDevice.isLowBattery),
            false
        )
        // The alarm colour and image are set even when the icon is hidden; a missing battery keeps
        // this style.
        UiConfigUtils.applyColorFilter(task, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
        task.setImageResource(2131689787)

        // Low battery on an active device switches the icon to the important colour and another
        // image, and this wins when the panel also reports no battery.
        if (isActive && mainDevice.isLowBattery) {
            UiConfigUtils.applyColorFilter(
                task,
                UiConfigHolder.getUiConfig().imageStyle.img_important_icon
            )
            task.setImageResource(2131689746)
        }

        return isAlarm
    }


    open fun createViewHolder(viewType: Int, inflater: (Int) -> View): ViewHolder {
        val ctx = mContext
        val v1 = inflater(getIconResId(viewType))
        return if (viewType == 1) {
            DeviceCardHolder(this, ctx, v1)
        } else {
            SecondaryDeviceHolder(this, ctx, v1)
        }
    }

    fun getIconResId(viewType: Int): Int {
        return when (viewType) {
            1 -> 2131493205
            else -> 2131493206
        }
    }

}
