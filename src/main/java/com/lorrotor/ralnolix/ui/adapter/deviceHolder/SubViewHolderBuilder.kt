/*
 * Draws a sub-device card in parallel to the main-device builder: a signal logo whose kind follows
 * the model's sub-device type, a battery alarm icon, a zone alarm icon and holder creation.
 * bindAlarms reads the battery through getBatteryLevel, which may replace the panel's own value
 * with a bit from the main device's sensor-list attribute. Both alarm icons are chained through
 * setVisibleIf, so the returned Boolean is true when either is visible.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.setSignalStrength
import app.device.holder.DevicePanelHolder
import app.device.holder.ImageIconPanelHolder
import app.device.holder.SubDeviceHolder
import app.gateway.ViewHelpers
import app.util2.DpAttributeConstants
import app.util2.DpCodec
import app.util2.GlobalModelUtils
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * Builder for sub-device cards: RF/ARF/BLE signal logo, battery and
 * zone alarm icons.
 */
open class SubViewHolderBuilder(val mContext: Context) {
    val context: Context
        get() = mContext

    /** The log tag of the card builder: its class name. */
    val tag: String = javaClass.simpleName

    fun updateLogo(online: Boolean, panel: DevicePanel, ivLogo: ImageView) {

        val modelCode = panel.modelCode
        val deviceModel = GlobalModelUtils.findAndBindModelCode(modelCode)

        // ARF is the default and stays for a model that is not found or whose sub-device type is
        // 2, 5 or any value other than 1 or 3; type 1 maps to RF and type 3 to BLE.
        var type = SignalType.ARF
        if (deviceModel != null) {
            if (deviceModel.subDeviceType == 2 || deviceModel.subDeviceType == 5) type = SignalType.ARF
            else if (deviceModel.subDeviceType == 1) type = SignalType.RF
            else if (deviceModel.subDeviceType == 3) type = SignalType.BLE
        }

        if (!online) {
            UiConfigUtils.applyColorFilter(
                ivLogo,
                UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon
            )
            when (type) {
                SignalType.RF -> {
                    ivLogo.setImageResource(2131689989)
                }
                SignalType.ARF -> {
                    ivLogo.setImageResource(2131689952)
                }
                SignalType.BLE -> {
                    ivLogo.setImageResource(2131689984)
                }
                else -> {
                    ivLogo.setImageResource(2131689952)
                }
            }
            return
        }

        // A null mainRssi is passed on unchanged, and so is any reading of 20 or below.
        var rssi = panel.mainRssi
        if (rssi != null) {
            // Readings above 20 are raw values and are mapped onto the signal scale.
            if (rssi > 20) {
                // Worked values, truncated toward zero by toInt: 100 gives (0.009 + 0.4) * 100 -
                // 128 = -87.1, so -87; 120 gives -80; 130 gives -77; 200 gives -54; 255 and above
                // give -33.
                rssi = when (rssi) {
                    in Int.MIN_VALUE until 109 -> (((109 - rssi) / 1000.0 + 0.4) * rssi - 128).toInt()
                    in 109 until 124 -> (rssi * 0.4 - 128).toInt()
                    in 124 until 146 -> (rssi * 0.39 - 128).toInt()
                    in 146 until 185 -> (rssi * 0.38 - 128).toInt()
                    in 185 until 255 -> (rssi * 0.37 - 128).toInt()
                    else -> -33
                }
            }
        }
        ivLogo.setSignalStrength(rssi, type)
    }

    fun getIconResId(viewType: Int): Int {
        return if (viewType == 1) {
            2131493205
        } else {
            2131493206
        }
    }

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
        panel: DevicePanel,
        isActive: Boolean,
        holder: ImageIconPanelHolder
    ): Boolean {
        val statusIcon = holder.alarmIcon5
        val device = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.findSubDevice(
            panel,
            Business,
            panel.panelId.MID
        )
        val batteryLevel = getBatteryLevel(panel)
        val percentBat = panel.isPercentBat
        // For percentage batteries, 0 always alarms and 1 to 10 alarm only when active; for the
        // other scale, level 3 always alarms and level 2 only when active.
        val isAlarm = setVisibleIf(
            statusIcon,
            if (percentBat) {
                batteryLevel == 0 || (isActive && batteryLevel in 1..10)
            } else {
                batteryLevel == 3 || (isActive && batteryLevel == 2)
            },
            false
        )
        UiConfigUtils.applyColorFilter(statusIcon, UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon)
        statusIcon.setImageResource(2131689787)

        val mainValve = device?.mainValve ?: false
        val zoneNotDetected = panel.is406ZoneNotDetected()
        // With a main valve, the last entry belongs to it and is ignored.
        var zoneAlarm = false
        for (i in 0 until zoneNotDetected.size) {
            // mainValve is false when the sub-device is not found. With a main valve, [true,
            // false, true] alarms on index 1, while [true, true, false] does not because the last
            // entry is skipped; an empty list never alarms.
            if ((!mainValve || i != zoneNotDetected.size - 1) && !zoneNotDetected[i]) {
                zoneAlarm = true
                break
            }
        }
        // The zone icon chains onto the battery result, so the method returns true if either icon
        // is shown.
        val result = setVisibleIf(holder.alarmIcon4, zoneAlarm, isAlarm)

        // Only the active low-battery case switches the icon to the important colour and another
        // image; level 0 or 3 keeps the alarm style.
        val lowBattery = if (panel.isPercentBat) {
            isActive && batteryLevel in 1..10
        } else {
            isActive && batteryLevel == 2
        }
        if (lowBattery) {
            UiConfigUtils.applyColorFilter(
                statusIcon,
                UiConfigHolder.getUiConfig().imageStyle.img_important_icon
            )
            statusIcon.setImageResource(2131689746)
        }
        return result
    }

    open fun createViewHolder(viewType: Int, inflater: (Int) -> View): ViewHolder {
        val ctx = mContext
        val v1 = inflater(getIconResId(viewType))
        return if (viewType == 1) {

            SubDeviceHolder(this, ctx, v1)
        } else {
            DevicePanelHolder(this, ctx, v1)
        }
    }

    companion object {

        /**
         * Battery level of the panel; for gateways without sub-gateway the
         * level comes from the sensor list attribute bit of the panel's port.
         */
        @JvmStatic
        fun getBatteryLevel(panel: DevicePanel): Int {
            var batteryLevel = panel.bat
            val device = ViewHelpers.findMainDevice(panel, Business)
            if (device != null) {
                val modelCode = device.modelCode
                // The panel's bat value is replaced only for a main device whose model has no
                // sub-gateway; in every other case, including when no main device is found, it is
                // returned as read.
                if (Business.isNoSubGateWay(modelCode)) {
                    val subSupport =
                        DpCodec.getAttributeLong(
                            device.attributeKv,
                            modelCode,
                            DpAttributeConstants.ATTR_SENSOR_LIST,
                            0
                        )
                    // Each port from 2 upward owns two bits, and the odd one is read: port 2 reads
                    // bit 1, port 3 bit 3 and port 4 bit 5. A set bit gives level 3 and a clear
                    // bit gives level 1.
                    val offset = (panel.port - 2) * 2 + 1
                    val battery = subSupport shr offset and 1L
                    batteryLevel = if (battery > 0L) {
                        3
                    } else {
                        1
                    }
                }
            }
            return batteryLevel
        }
    }

}
