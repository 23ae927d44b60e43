package com.lorrotor.ralnolix.bean

import android.graphics.Color
import java.util.Locale
import w1.a_2

data class UiConfigBean(
    val fontStyle: UiConfigFontStyle,
    val imageStyle: UiConfigImageStyle,
    val color: UiConfigColor,
    val fontSize: UiConfigFont,
    val appConfig: AppConfig,
    val colorDiy: ColorDiy
) {
    private val TAG: String? = UiConfigBean::class.simpleName

    data class ColorBean(private val rgb: String, private val alpha: Float) {
        /**
         * Locale.US keeps the uppercasing independent of the device locale.
         */
        val rgbString: String get() = rgb.replace("#", "").uppercase(Locale.US)
        /**
         * Recomputed on every read. Color.parseColor throws IllegalArgumentException unless rgb
         * has a leading "#" or is a named colour. Alpha is truncated, not rounded: 0.5 gives 127.
         */
        val argb: Int get() = a_2.e(Color.parseColor(rgb), (alpha * 255).toInt())
        /**
         * Ignores the stored alpha, so one base colour can serve several opacities.
         */
        fun getColorByAlpha(alpha: Float): Int = a_2.e(Color.parseColor(rgb), (alpha * 255).toInt())
    }

    data class AppConfig(
        val planSupport: ConfigBean,
        val smartSupport: ConfigBean,
        val meSmartSpeakerSupport: ConfigBean,
        val meHelpSupport: ConfigBean,
        val meShopSupport: ConfigBean,
        val productIntroSupport: ConfigBean,
        val rainDelaySupport: ConfigBean,
        val noPermissionWifiProvisioning: ConfigBean
    )

    data class ConfigBean(val support: Boolean, val config: String)

    data class ColorDiy(
        val item0: DiyBean,
        val item1: DiyBean,
        val item2: DiyBean,
        val item3: DiyBean,
        val item4: DiyBean,
    )

}
