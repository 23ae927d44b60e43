/*
 * Picks a signal-level drawable for an ImageView from a nullable reading and a SignalType. Each
 * type branch yields a nullable drawable id. A non-null id makes the view visible and sets the
 * image; null sets it to GONE. ARF ignores both the reading and the config.
 */
package com.lorrotor.ralnolix.bean

import android.view.View
import android.widget.ImageView
import com.lorrotor.ralnolix.R
import app.util2.LocaleText
import app.util2.StringKey
import app.gateway.ViewHelpers

// Thresholds come from comma-separated config strings; a value below the first threshold
// or outside every range shows the lowest level, a missing value hides the icon.
fun ImageView.setSignalStrength(strength: Int?, type: SignalType) {
    val resId: Int
    ViewHelpers.applyImportantIcon(this)
    val wifiSignal = when (type) {
        SignalType.RF -> {
            val textStrings = LocaleText.getText(StringKey.RF_SIGNAL_STRENGTH_CONFIG)
            // RF only checks that the config is non-empty, yet it indexes three entries, so it
            // needs at least three numeric values or the parse throws.
            if (textStrings.isNotEmpty()) {
                val strList = textStrings.split(",")
                // Upper bounds are exclusive. With config "-90,-70,-50": -95 gives point_0, -80
                // gives point_1, -60 gives point_2, and -50 or more gives point_3.
                when (strength) {
                    in Int.MIN_VALUE until strList[0].toInt() -> Integer.valueOf(R.drawable.point_0)
                    in strList[0].toInt() until strList[1].toInt() -> Integer.valueOf(R.drawable.point_1)
                    in strList[1].toInt() until strList[2].toInt() -> Integer.valueOf(R.drawable.point_2)
                    in strList[2].toInt()..Int.MAX_VALUE -> Integer.valueOf(R.drawable.point_3)
                    // A null reading matches none of the ranges and yields null, which hides the
                    // icon. The else branch catches values missed when the thresholds are not
                    // ascending.
                    null -> null
                    else -> Integer.valueOf(R.drawable.point_0)
                }
            } else {
                null
            }
        }
        // Always shows point_4, so the icon stays visible even when strength is null.
        SignalType.ARF -> Integer.valueOf(R.drawable.point_4)
        SignalType.WIFI -> {
            val itemStrings = LocaleText.getText(StringKey.WIFI_SIGNAL_STRENGTH_CONFIG).split(",")
            // Wi-Fi needs exactly four thresholds. An empty config splits into one empty item, so
            // it falls to null and the icon is hidden.
            if (itemStrings.size == 4) {
                // Four thresholds make five levels: below the first gives point_wifi_0, and at or
                // above the fourth gives point_wifi_4.
                when (strength) {
                    in Int.MIN_VALUE until itemStrings[0].toInt() -> Integer.valueOf(R.drawable.point_wifi_0)
                    in itemStrings[0].toInt() until itemStrings[1].toInt() -> Integer.valueOf(R.drawable.point_wifi_1)
                    in itemStrings[1].toInt() until itemStrings[2].toInt() -> Integer.valueOf(R.drawable.point_wifi_2)
                    in itemStrings[2].toInt() until itemStrings[3].toInt() -> Integer.valueOf(R.drawable.point_wifi_3)
                    in itemStrings[3].toInt()..Int.MAX_VALUE -> Integer.valueOf(R.drawable.point_wifi_4)
                    null -> null
                    else -> Integer.valueOf(R.drawable.point_wifi_0)
                }
            } else {
                null
            }
        }
        SignalType.BLE -> {
            val itemStrings = LocaleText.getText(StringKey.BLE_SIGNAL_STRENGTH_CONFIG).split(",")
            // BLE needs exactly three thresholds, which give four levels, point_ble_0 to
            // point_ble_3.
            if (itemStrings.size == 3) {
                when (strength) {
                    in Int.MIN_VALUE until itemStrings[0].toInt() -> Integer.valueOf(R.drawable.point_ble_0)
                    in itemStrings[0].toInt() until itemStrings[1].toInt() -> Integer.valueOf(R.drawable.point_ble_1)
                    in itemStrings[1].toInt() until itemStrings[2].toInt() -> Integer.valueOf(R.drawable.point_ble_2)
                    in itemStrings[2].toInt()..Int.MAX_VALUE -> Integer.valueOf(R.drawable.point_ble_3)
                    null -> null
                    else -> Integer.valueOf(R.drawable.point_ble_0)
                }
            } else {
                null
            }
        }
        SignalType.D4G -> {
            val textStrings = LocaleText.getText(StringKey.FOURG_SIGNAL_STRENGTH_CONFIG)
            // D4G checks only for non-empty text but reads four entries, so a shorter list throws
            // instead of hiding the icon.
            if (textStrings.isNotEmpty()) {
                val strList = textStrings.split(",")
                when (strength) {
                    in Int.MIN_VALUE until strList[0].toInt() -> Integer.valueOf(R.drawable.ic_4g_0)
                    in strList[0].toInt() until strList[1].toInt() -> Integer.valueOf(R.drawable.ic_4g_1)
                    in strList[1].toInt() until strList[2].toInt() -> Integer.valueOf(R.drawable.ic_4g_2)
                    in strList[2].toInt() until strList[3].toInt() -> Integer.valueOf(R.drawable.ic_4g_3)
                    in strList[3].toInt()..Int.MAX_VALUE -> Integer.valueOf(R.drawable.ic_4g_4)
                    null -> null
                    else -> Integer.valueOf(R.drawable.ic_4g_0)
                }
            } else {
                null
            }
        }
    }
    // Return early so a found drawable is not followed by the GONE below.
    if (wifiSignal != null) {
        resId = wifiSignal
        setVisibility(View.VISIBLE)
        setImageResource(resId)
        return
    }
    // GONE, not INVISIBLE, so a missing reading or unusable config frees the icon's layout space.
    setVisibility(View.GONE)
}
