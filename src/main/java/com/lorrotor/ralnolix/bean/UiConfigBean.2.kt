package com.lorrotor.ralnolix.bean

import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.Keep
import app.util2.UiConfigHolder

data class UiConfigBean(
    val color: UiConfigColor,
    //字号
    val fontSize: UiConfigFont,
) {
    @Keep
    data class UiConfigColor(
        val color_theme: ColorBean,
        val color_light_text_1: ColorBean,
        val color_light_text_2: ColorBean,
        val color_light_text_3: ColorBean,
        val color_light_text_4: ColorBean,
        val color_light_text_5: ColorBean,
        val color_dark_text_1: ColorBean,
        val color_brand_text_2: ColorBean,
        val color_brand_text_3: ColorBean,
        val color_brand_text_4: ColorBean,
        val color_brand_text_5: ColorBean,
        val color_error_red_1: ColorBean,
        val color_error_red_4: ColorBean,
        val color_prompt_orange_1: ColorBean,
        val color_prompt_orange_2: ColorBean,
        val color_prompt_orange_4: ColorBean,
        val color_wait_gold: ColorBean,
        val color_success_green_1: ColorBean,
        val color_background_fill_2: ColorBean,
        val color_dark_text_2: ColorBean,
        val color_dark_text_3: ColorBean,
        val color_dark_text_4: ColorBean,
        val color_dark_fill_2: ColorBean,
        val color_dark_fill_3: ColorBean,
        val color_dark_fill_4: ColorBean,
        val color_blue_1: ColorBean?,
    )

    @Keep
    data class DiyBean(
        private val itemColor: String,
        private val selectIcon: String
    ){
        fun getItemColorBean():ColorBean{
            // The key is resolved on each call, so it reflects whatever config the holder has now.
            return UiConfigHolder.getColorByKey(itemColor)
        }

        fun getSelectIconColorBean():ColorBean{
            return UiConfigHolder.getColorByKey(selectIcon)
        }
    }

    @Keep
    data class ImageBean(
        private val color: String,
    ){
        fun getColorBean():ColorBean{
            return UiConfigHolder.getColorByKey(color)
        }
    }
    @Keep
    data class FontBean(
        private val color: String,
        private val fontSize: String

    ){
        fun getColorBean():ColorBean{
            return UiConfigHolder.getColorByKey(color)
        }

        fun getFontPxSize():Float{
            // Converts as dp, not sp, so the system font scale is ignored. With a value of 14 at
            // density 2.0 this gives 28 px.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                getFontSPSize(),
                Resources.getSystem().displayMetrics
            )
        }
        // Looks up the UiConfigFont field named by fontSize in the current UI config
        fun getFontSPSize():Float{
            // fontSize must exactly match a declared field name of UiConfigFont, or this throws
            // NoSuchFieldException. The value read must be a Float, or the cast throws.
            val declaredField = UiConfigFont::class.java.getDeclaredField(fontSize)
            // The backing fields of Kotlin vals are private, so reading them without this throws
            // IllegalAccessException.
            declaredField.isAccessible = true
            return declaredField.get(UiConfigHolder.getUiConfig().fontSize) as Float
        }
    }
}
