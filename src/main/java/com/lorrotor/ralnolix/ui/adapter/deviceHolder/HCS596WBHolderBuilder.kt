/*
 * Drives the logo and signal icons of a main-device panel and estimates the current outdoor
 * temperature from cached hourly weather. updateLogo shows a fixed image when the connection type
 * is below 2 and a BLE strength icon otherwise. updateSecondaryRssiLogo hides a second icon when
 * the sensorHcs596Wb device's wifiParam is empty or starts below 1; otherwise it shows Wi-Fi
 * strength or a fallback image, depending on the main connection state. getCurrentOutdoorTempF
 * keeps the forecast hours near the adjusted current time and interpolates between the first two.
 */
package com.lorrotor.ralnolix.ui.adapter.deviceHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.device.holder.SensorPanelHolder
import app.device.holder.WarningPanelHolder
import app.device2.ProductModels
import app.gateway.ViewHelpers
import app.util2.GlobalModelUtils
import app.util2.Logger2
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util2.WeatherCache
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.QueryHour
import com.lorrotor.ralnolix.bean.QueryWeatherHourly
import com.lorrotor.ralnolix.bean.QueryWeatherInfo
import com.lorrotor.ralnolix.bean.SignalType
import com.lorrotor.ralnolix.bean.setSignalStrength
import com.lorrotor.ralnolix.constant.ProductModel
import java.math.BigDecimal
import java.math.RoundingMode

class HCS596WBHolderBuilder(mContext: Context) : MainViewHolderBuilder(mContext) {
    override fun updateLogo(isOnline: Boolean, panel: DevicePanel, ivLogo: ImageView) {
        // Any connection type below 2, negatives included, shows the fixed image; 2 and above show
        // signal strength.
        if (panel.isConnType < 2) {
            UiConfigUtils.applyColorFilter(ivLogo, UiConfigHolder.uiConfig.imageStyle.img_auxiliary_icon)
            ivLogo.setImageResource(2131689984)
        } else {
            // A null mainRssi is passed as Int.MIN_VALUE, the same value used below when no Wi-Fi
            // reading exists.
            ivLogo.setSignalStrength(panel.mainRssi ?: Int.MIN_VALUE, SignalType.BLE)
        }
    }

    fun updateSecondaryRssiLogo(panel: DevicePanel, ivLogo: ImageView) {
        // Log lines go out under the builder's class name.
        val tag: String = javaClass.simpleName
        val device: MainDevice? = ViewHelpers.findMainDevice(panel, Business)
        // Without a main device the model code falls back to 0. The wifiParam check runs only when
        // findAndBindModelCode returns a model and that model matches sensorHcs596Wb; every other
        // case goes straight to showing the icon.
        val modelCode = device?.modelCode ?: 0
        val pair: ProductModel.DeviceModel? = GlobalModelUtils.findAndBindModelCode(modelCode)
        if (pair != null) {
            if (ViewHelpers.isModelCode(ProductModels.sensorHcs596Wb, pair.panelId)) {
                val wifiParam = device?.wifiParam
                if (wifiParam == null || wifiParam.length == 0) {
                    Logger2.logError(
                        tag,
                        "setSecondDeviceRssiLogo 596 wifiParam null"
                    )
                    ivLogo.visibility = View.GONE
                    return
                }
                // wifiParam is read as hex text, two characters per byte, e.g. "0aff" gives 10 and
                // -1. Because length / 2 rounds down, a trailing odd character is never read.
                val wiFiParamBytes = ByteArray(wifiParam.length / 2)
                for (i in wiFiParamBytes.indices) {
                    val index = i * 2
                    val hexPair = wifiParam.substring(index, index + 2)
                    wiFiParamBytes[i] = (hexPair.toInt(16) and 0xff).toByte()
                }
                // Bytes are signed, so a first byte of 0 or anything from 0x80 to 0xFF counts as
                // below 1 and hides the icon. A one-character wifiParam yields an empty array and
                // is caught by the size test.
                if (wiFiParamBytes.size == 0 || wiFiParamBytes[0] < 1) {
                    val sb = "setSecondDeviceRssiLogo 596 lost, wifiParam="
                    ViewHelpers.logJoined(
                        sb,
                        wifiParam,
                        Logger2,
                        tag
                    )
                    ivLogo.visibility = View.GONE
                    return
                }
            }
        }
        // Reached for every non-matching model and for the matching sensor once its first
        // wifiParam byte is at least 1.
        ivLogo.visibility = View.VISIBLE
        try {
            // Only the exact state string "1" shows Wi-Fi strength; any other state, including
            // null, shows the fallback image.
            if (Business.getMainConnectedState(panel.panelId.mid) == "1") {
                val port2Rssi2: String = panel.port2Rssi2
                // An empty port2Rssi2 is passed as Int.MIN_VALUE instead of being parsed.
                if (port2Rssi2.length == 0) {
                    ivLogo.setSignalStrength(
                        Int.MIN_VALUE,
                        SignalType.WIFI
                    )
                } else {
                    ivLogo.setSignalStrength(port2Rssi2.toInt(), SignalType.WIFI)
                }
            } else {
                UiConfigUtils.applyColorFilter(ivLogo, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
                ivLogo.setImageResource(2131689665)
            }
        } catch (e: Exception) {
            UiConfigUtils.applyColorFilter(ivLogo, UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
            ivLogo.setImageResource(2131689665)
        }
    }

    override fun createViewHolder(
        viewType: Int,
        inflateFunction: (Int) -> View
    ): ViewHolder {
        val mContext = context
        // viewType 1 gets WarningPanelHolder and any other value gets SensorPanelHolder; both
        // receive this builder.
        if (viewType == 1) {
            val view = inflateFunction(getIconResId(viewType))
            return WarningPanelHolder(this, mContext, view)
        } else {
            val view = inflateFunction(getIconResId(viewType))
            return SensorPanelHolder(this, mContext, view)
        }
    }

    companion object {
        @JvmStatic
        fun getCurrentOutdoorTempF(hcs596WBHolderBuilder: HCS596WBHolderBuilder): Int? {
            // Without a home, 0 is used for both coordinates of the weather cache key. A missing
            // forecast or hourly block returns null at once.
            val latitude = Business.mHome?.lat ?: 0
            val longitude =
                Business.mHome?.lon ?: 0
            val weatherInfo: QueryWeatherInfo = WeatherCache.getHourForecast(WeatherCache.loadKey(latitude, longitude))
                ?: return null
            val hourly: QueryWeatherHourly = weatherInfo.hourly ?: return null
            val hourItems = mutableListOf<QueryHour>()
            val firstItemTime: Long = hourly.firstItemTime
            val size: Int = hourly.items.size
            for (index in 0 until size) {
                val queryHour: QueryHour = hourly.items[index]
                // Item i is taken to start at firstItemTime + i * 3600 seconds, and that start is
                // written onto the item in milliseconds for the interpolation below.
                val itemSeconds = index * 3600 + firstItemTime
                queryHour.itemTime = itemSeconds * 1000
                val currentSeconds = System.currentTimeMillis() / 1000
                // Device time is shifted by apiTimeDiff seconds before the window test.
                val nowSeconds = Business.apiTimeDiff + currentSeconds
                // Keep items whose hour covers one of the next 25 hours
                var inWindow = false
                var hourOffset = 0L
                // An item is kept if some offset h from 0 to 24 puts now + h hours inside
                // [itemSeconds, itemSeconds + 3600), i.e. its hour ends after now and starts no
                // later than now + 24 h. Example: at 10:30, an item starting at 10:00 matches at h
                // = 0, while one starting at 09:00 never matches.
                while (true) {
                    if (hourOffset > 24) {
                        break
                    }
                    val offsetSeconds = 3600 * hourOffset
                    if (itemSeconds <= nowSeconds + offsetSeconds) {
                        if (offsetSeconds + nowSeconds < itemSeconds + 3600) {
                            inWindow = true
                            break
                        }
                    }
                    hourOffset++
                }
                if (inWindow) {
                    hourItems.add(queryHour)
                }
                // Collection stops at 25 items, and later items are not scanned.
                if (hourItems.size == 25) {
                    break
                }
            }
            // Fewer than two kept hours gives null, because the interpolation needs a second
            // reading.
            return if (hourItems.size < 2) {
                null
            } else {
                val firstHour = hourItems[0]
                val nowMillis =
                    1000L * Business.apiTimeDiff + System.currentTimeMillis()
                var tempF = firstHour.tempF.toInt()
                // If now is still before the first kept hour's start, that hour's temperature is
                // returned unchanged.
                if (nowMillis >= firstHour.itemTime) {
                    // Interpolate linearly between the first two hourly readings
                    val secondHour: QueryHour = hourItems[1]
                    val tempDiff: Int = firstHour.tempF.toInt() - secondHour.tempF.toInt()
                    val bigDecimal =
                        BigDecimal(firstHour.tempF.toInt() - (nowMillis - firstHour.itemTime) / 3600000.0 * tempDiff)
                    val roundingMode = RoundingMode.HALF_UP
                    tempF = bigDecimal.setScale(0, roundingMode).toInt()
                }
                tempF
            }
        }
    }
}
