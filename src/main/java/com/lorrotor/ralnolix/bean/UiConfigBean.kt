/*
 * Models a UI theme configuration: base colors, a table of fifteen font sizes, per-role font and
 * image styles, feature switches and five customizable item entries. ColorBean holds a concrete
 * color string plus a 0–1 opacity and turns them into packed ARGB ints. DiyBean, ImageBean and
 * FontBean hold only string keys and resolve them on every read through UiConfigHolder, so they
 * give useful results only once that holder can answer getColorByKey and getUiConfig. Font sizes
 * are resolved by reflection: FontBean.fontSize names a UiConfigFont property, which is read from
 * the holder's current config and converted to pixels. UiConfigFontStyle compares and hashes its
 * 91 font roles with hand-written members instead of the generated ones.
 */
package com.lorrotor.ralnolix.bean

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.Keep
import app.gateway.ViewHelpers
import app.util2.UiConfigHolder
import java.util.Locale
import androidx.core.graphics.ColorUtils

/**
 * Root of the configuration. Only the six constructor properties take part in the generated
 * equals, hashCode, toString, copy and componentN. The fontSize table held here is not what
 * FontBean reads: FontBean goes through UiConfigHolder.getUiConfig(), so resolved sizes follow
 * whichever config the holder returns, not necessarily this instance.
 */
data class UiConfigBean(
    val fontStyle: UiConfigFontStyle,
    val imageStyle: UiConfigImageStyle,
    val color: UiConfigColor,
    //字号
    val fontSize: UiConfigFont,
    val appConfig: AppConfig,
    val colorDiy: ColorDiy
) {
    /**
     * A body property rather than a companion constant, so it is evaluated once per instance; for
     * this named class simpleName yields the class name.
     */
    private val TAG: String? = UiConfigBean::class.simpleName

    /**
     * These three are declared in the body, not the constructor, so they start as null in every
     * instance the constructor builds, are not carried over by copy() and are ignored by equals
     * and hashCode.
     */
    val name: String? = null
    val images: ImageBean? = null
    val fonts: FontBean? = null

    /**
     * Keeps a color as text plus a separate opacity. rgb must be a string Color.parseColor
     * accepts, such as #RRGGBB; anything else makes argb and getColorByAlpha throw
     * IllegalArgumentException. Both fields are private, so callers see only the derived views
     * below, which are recomputed on every read.
     */
    data class ColorBean(private val rgb: String, private val alpha: Float) {
        /**
         * Strips every '#' and uppercases with a fixed locale, so the result does not depend on
         * the device language; for example "#1a2b3c" becomes "1A2B3C". No parsing happens here, so
         * an invalid color string passes through without error.
         */
        val rgbString: String get() = rgb.replace("#", "").uppercase(Locale.US)
        /**
         * Parses rgb, then overwrites its alpha byte with the stored opacity scaled to 0–255 and
         * truncated: alpha 0.5 gives 127.5, truncated to 127, so #1A2B3C becomes 0x7F1A2B3C. Any
         * alpha written into an #AARRGGBB string is discarded. ColorUtils.setAlphaComponent
         * rejects values outside 0–255, so the stored alpha must lie in 0..1.
         */
        val argb: Int get() = ColorUtils.setAlphaComponent(Color.parseColor(rgb), (alpha * 255).toInt())
        /**
         * Same computation with the caller's alpha, which shadows the stored one, so the stored
         * opacity plays no part. For example getColorByAlpha(1f) gives 255 in the top byte, a
         * fully opaque color.
         */
        fun getColorByAlpha(alpha: Float): Int = ColorUtils.setAlphaComponent(Color.parseColor(rgb), (alpha * 255).toInt())
    }

    /**
     * Feature switches, each pairing an on/off flag with a text value. All eight are non-null with
     * no defaults, so every constructor call must supply each one.
     */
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

    /**
     * The flag and its string are independent of each other; the string is kept even when support
     * is false.
     */
    data class ConfigBean(val support: Boolean, val config: String)

    /**
     * Five fixed slots addressed by name rather than an indexed list, so adding a slot means
     * adding a property here and updating every constructor call. The trailing comma after item4
     * is accepted by Kotlin and changes nothing.
     */
    data class ColorDiy(
        val item0: DiyBean,
        val item1: DiyBean,
        val item2: DiyBean,
        val item3: DiyBean,
        val item4: DiyBean,
    )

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
        val color_blue_1: ColorBean?
    )

    /**
     * Stores two color keys rather than colors. Both getters pass their key to
     * UiConfigHolder.getColorByKey and return the ColorBean it gives. Nothing is cached, so every
     * read repeats the lookup and reflects the holder's state at that moment.
     */
    @Keep
    data class DiyBean(
        private val itemColor: String,
        private val selectIcon: String
    ){
        val itemColorBean:ColorBean get() {
            return UiConfigHolder.getColorByKey(itemColor)
        }

        val selectIconColorBean:ColorBean get() {
            return UiConfigHolder.getColorByKey(selectIcon)
        }
    }

    /**
     * Carries only a tint: colorBean passes the color key to UiConfigHolder.getColorByKey on each
     * read, just as DiyBean does.
     */
    @Keep
    data class ImageBean(
        private val color: String,
    ){
        val colorBean:ColorBean get() {
            return UiConfigHolder.getColorByKey(color)
        }
    }
    /**
     * Holds two keys: color is resolved through UiConfigHolder.getColorByKey, while fontSize names
     * a property of UiConfigFont. The two are independent, so any color key can be paired with any
     * size key.
     */
    @Keep
    data class FontBean(
        private val color: String,
        private val fontSize: String

    ){
        val colorBean:ColorBean get() {
            return UiConfigHolder.getColorByKey(color)
        }

        /**
         * Treats the looked-up size as dp, not sp: px = size × density from the system display
         * metrics, so the user's font-scale setting does not enter. For example, a size of 14 on a
         * density-3.0 screen gives 42.0 px. Every read repeats the reflective lookup in
         * fontSPSize.
         */
        val fontPxSize:Float get() {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                fontSPSize,
                Resources.getSystem().displayMetrics
            )
        }
        // Looks up the UiConfigFont field named by fontSize in the current UI config
        val fontSPSize:Float get() {
            // fontSize must equal a UiConfigFont backing-field name exactly, for example
            // "font_size_3"; any other string makes getDeclaredField throw NoSuchFieldException.
            // Because the match is by name, renaming a UiConfigFont property breaks every stored
            // key that used the old name.
            val declaredField = UiConfigFont::class.java.getDeclaredField(fontSize)
            // Kotlin compiles constructor vals to private fields, so access checks must be lifted
            // before get() can read them.
            declaredField.isAccessible = true
            // Reads from the UiConfigFont of whatever config UiConfigHolder returns now, not from
            // the config that owns this FontBean. Each UiConfigFont property is a primitive float,
            // which Field.get boxes to java.lang.Float, so the cast succeeds for any of the
            // fifteen.
            return declaredField.get(UiConfigHolder.getUiConfig().fontSize) as Float
        }
    }

    /**
     * Fifteen size slots that FontBean reaches by property name; the numbers in the names impose
     * no ordering or range that this code checks. FontBean.fontPxSize converts these values as dp.
     */
    data class UiConfigFont(
        val font_size_1: Float,
        val font_size_2: Float,
        val font_size_3: Float,
        val font_size_4: Float,
        val font_size_5: Float,
        val font_size_6: Float,
        val font_size_7: Float,
        val font_size_8: Float,
        val font_size_9: Float,
        val font_size_10: Float,
        val font_size_11: Float,
        val font_size_12: Float,
        val font_size_13: Float,
        val font_size_14: Float,
        val font_size_15: Float
    )

    /**
     * The text_information properties are declared in the order t7, t2, t4, t3. Positional
     * constructor calls must follow that order, not the numbers.
     */
    // Keeps one font bean per UI text role.
    // Groups the font settings for each named text style.
    // copy() with one FontBean per property is generated for this data class
    data class UiConfigFontStyle(
        /**
         * 导航栏标题
         */
        val navigation_title: FontBean, // 导航标题
        val navigation_title_dark: FontBean, // 导航标题文本（深）
        /**
         * 首页标题 和 信息维度1（一级字体）  --  标题
         */
        val main_title: FontBean, // 主标题
        val main_title_warning: FontBean, // 主标题文本（警告）
        val main_title_dark: FontBean, // 主标题文本（深）
        /**
         * 首页标题 和 信息维度1（一级字体）  --  副信息
         */
        val main_title_sub_information: FontBean, // 主标题副信息
        /**
         * 信息维度1（一级字体）  --  标题
         */
        val level_1_title: FontBean, // 一级标题
        val level_1_title_dark: FontBean, // 一级标题文本（深）
        /**
         * 信息维度1（一级字体）  --  副信息
         */
        val level_1_sub_information: FontBean, // 一级标题副信息
        val level_1_content_alarm: FontBean, // 一级文本（警告）
        val level_2_title: FontBean, // 二级标题
        val level_2_title_dark: FontBean,
        /**
         * 信息维度2（二级字体）  --  内容
         */
        val level_2_content: FontBean,
        val level_2_content_dark: FontBean,
        val level_2_content_alarm: FontBean,
        val level_2_content_reminder: FontBean,
        /**
         * 信息维度3（三级标题）
         */
        val level_3_title: FontBean,
        val level_3_content_reminder: FontBean,
        val level_3_content_successful: FontBean,
        val level_3_content: FontBean,
        val level_4_title: FontBean,
        val level_4_title_dark: FontBean,
        /**
         * 信息维度4（四级字体)-- 内容
         * 文字标签(浅色模式 > 正文信息 标签)
         * 基础按钮文字
         */
        val level_4_content: FontBean,
        val level_4_content_dark: FontBean,
        val level_4_content_reminder: FontBean,
        val level_4_content_successful: FontBean,
        val level_4_content_alarm: FontBean,
        val level_4_sub_information: FontBean,
        /**
         * 信息维度5（五级字体)
         */
        val level_5_title: FontBean,
        val level_5_title_dark: FontBean,
        val level_5_content: FontBean,
        val level_5_content_dark: FontBean,
        val level_5_content_alarm: FontBean,
        val level_5_content_hint: FontBean,
        /**
         * 文字信息标签
         */
        val text_information_t7: FontBean,
        val text_information_t2: FontBean,
        val text_information_t4: FontBean,
        val text_information_t3: FontBean,
        val text_information_t1: FontBean,
        /**
         * 辅助信息文字标签
         */
        val auxiliary_text_t3: FontBean,
        /**
         * 列表选项文字标签
         */
        val list_option_text: FontBean,
        val digital_highlighting_dark: FontBean,
        /**
         * 标签栏未选中状态
         */
        val tag_column_unselected_state: FontBean,
        /**
         * 卡片式标签(重要信息 标签)
         */
        val card_label_important_dark: FontBean,
        /**
         * 卡片式标签(副信息 标签)
         */
        val card_label_sub_information_dark: FontBean,
        /**
         *  卡片式标签(辅助信息 标签)
         */
        val card_label_auxiliary_dark: FontBean,
        /**
         * 卡片式标签(提示 标签)
         */
        val card_label_hint: FontBean,
        val text_information: FontBean,
        val important_data: FontBean,
        val important_data_dark: FontBean,
        val important_data_offline_dark: FontBean,
        val important_data_alarm: FontBean,
        /**
         * 卡片式标签(浅色模式 > 重要信息 标签)
         */
        val card_label: FontBean,
        val weather_information_temperature_data_dark: FontBean,
        /**
         * 辅助信息文字标签(Tab 或 按钮)
         * 按钮文字
         */
        val auxiliary_text_t4: FontBean,
        val auxiliary_text_t2: FontBean,
        val numbers_highlighted_dark_t12: FontBean,
        val numbers_highlighted_alarm: FontBean,
        val numbers_highlighted_dark_t13: FontBean,
        val numbers_highlighted_t14: FontBean,
        val numbers_highlighted_t15: FontBean,
        val numbers_highlighted_t5: FontBean,
        val numbers_highlighted_t12: FontBean,
        /**
         * 标题 和 内容/次级标签
         */
        val level_4_title_device: FontBean,
        val navigation_title_device: FontBean,
        val level_1_title_device: FontBean,
        val level_2_title_device: FontBean,
        val level_4_content_device: FontBean,
        val important_data_offline_device: FontBean,
        val digital_highlighting_device: FontBean,
        val main_title_device: FontBean,
        val numbers_highlighted_device_t12: FontBean,
        val numbers_highlighted_device_t13: FontBean,
        val level_5_content_device: FontBean,
        val card_label_sub_information_device: FontBean,
        val card_label_auxiliary_device: FontBean,
        val level_2_content_device: FontBean,
        val important_data_device: FontBean,
        val card_label_important_device: FontBean,
        val numbers_highlighted_device_t14: FontBean,
        val numbers_highlighted_device_t5: FontBean,
        val numbers_highlighted_device_t15: FontBean,
        val level_3_title_device: FontBean,
        val numbers_highlighted_alarm_t5: FontBean,
        val numbers_highlighted_alarm_t15: FontBean,
        val numbers_highlighted_t13: FontBean,
        val chart_data_dark_today_device: FontBean,
        val chart_data_dark_yesterday_device: FontBean,
        val chart_data_dark_threshold_device: FontBean,
        val button_text_device: FontBean,
        val level_5_title_device: FontBean,
    ) {
        // Combines every font into one hash, in declaration order.
        override fun hashCode(): Int {
            // Writing equals and hashCode by hand in a data class suppresses the generated
            // versions, so a new constructor property is neither compared nor hashed until it is
            // added to both by hand. Equal instances must produce equal hashes, so every property
            // that equals compares has to feed this chain as well. The first role seeds the chain,
            // multiplied by 31.
            var result = navigation_title.hashCode() * 31
            // Each middle role is folded in through ViewHelpers.hashFontBean, which receives the
            // running result and the multiplier 31 and returns the next result, so every call
            // depends on all earlier ones.
            result = ViewHelpers.hashFontBean(navigation_title_dark, result, 31)
            result = ViewHelpers.hashFontBean(main_title, result, 31)
            result = ViewHelpers.hashFontBean(main_title_warning, result, 31)
            result = ViewHelpers.hashFontBean(main_title_dark, result, 31)
            result = ViewHelpers.hashFontBean(main_title_sub_information, result, 31)
            result = ViewHelpers.hashFontBean(level_1_title, result, 31)
            result = ViewHelpers.hashFontBean(level_1_title_dark, result, 31)
            result = ViewHelpers.hashFontBean(level_1_sub_information, result, 31)
            result = ViewHelpers.hashFontBean(level_1_content_alarm, result, 31)
            result = ViewHelpers.hashFontBean(level_2_title, result, 31)
            result = ViewHelpers.hashFontBean(level_2_title_dark, result, 31)
            result = ViewHelpers.hashFontBean(level_2_content, result, 31)
            result = ViewHelpers.hashFontBean(level_2_content_dark, result, 31)
            result = ViewHelpers.hashFontBean(level_2_content_alarm, result, 31)
            result = ViewHelpers.hashFontBean(level_2_content_reminder, result, 31)
            result = ViewHelpers.hashFontBean(level_3_title, result, 31)
            result = ViewHelpers.hashFontBean(level_3_content_reminder, result, 31)
            result = ViewHelpers.hashFontBean(level_3_content_successful, result, 31)
            result = ViewHelpers.hashFontBean(level_3_content, result, 31)
            result = ViewHelpers.hashFontBean(level_4_title, result, 31)
            result = ViewHelpers.hashFontBean(level_4_title_dark, result, 31)
            result = ViewHelpers.hashFontBean(level_4_content, result, 31)
            result = ViewHelpers.hashFontBean(level_4_content_dark, result, 31)
            result = ViewHelpers.hashFontBean(level_4_content_reminder, result, 31)
            result = ViewHelpers.hashFontBean(level_4_content_successful, result, 31)
            result = ViewHelpers.hashFontBean(level_4_content_alarm, result, 31)
            result = ViewHelpers.hashFontBean(level_4_sub_information, result, 31)
            result = ViewHelpers.hashFontBean(level_5_title, result, 31)
            result = ViewHelpers.hashFontBean(level_5_title_dark, result, 31)
            result = ViewHelpers.hashFontBean(level_5_content, result, 31)
            result = ViewHelpers.hashFontBean(level_5_content_dark, result, 31)
            result = ViewHelpers.hashFontBean(level_5_content_alarm, result, 31)
            result = ViewHelpers.hashFontBean(level_5_content_hint, result, 31)
            result = ViewHelpers.hashFontBean(text_information_t7, result, 31)
            result = ViewHelpers.hashFontBean(text_information_t2, result, 31)
            result = ViewHelpers.hashFontBean(text_information_t4, result, 31)
            result = ViewHelpers.hashFontBean(text_information_t3, result, 31)
            result = ViewHelpers.hashFontBean(text_information_t1, result, 31)
            result = ViewHelpers.hashFontBean(auxiliary_text_t3, result, 31)
            result = ViewHelpers.hashFontBean(list_option_text, result, 31)
            result = ViewHelpers.hashFontBean(digital_highlighting_dark, result, 31)
            result = ViewHelpers.hashFontBean(tag_column_unselected_state, result, 31)
            result = ViewHelpers.hashFontBean(card_label_important_dark, result, 31)
            result = ViewHelpers.hashFontBean(card_label_sub_information_dark, result, 31)
            result = ViewHelpers.hashFontBean(card_label_auxiliary_dark, result, 31)
            result = ViewHelpers.hashFontBean(card_label_hint, result, 31)
            result = ViewHelpers.hashFontBean(text_information, result, 31)
            result = ViewHelpers.hashFontBean(important_data, result, 31)
            result = ViewHelpers.hashFontBean(important_data_dark, result, 31)
            result = ViewHelpers.hashFontBean(important_data_offline_dark, result, 31)
            result = ViewHelpers.hashFontBean(important_data_alarm, result, 31)
            result = ViewHelpers.hashFontBean(card_label, result, 31)
            result = ViewHelpers.hashFontBean(weather_information_temperature_data_dark, result, 31)
            result = ViewHelpers.hashFontBean(auxiliary_text_t4, result, 31)
            result = ViewHelpers.hashFontBean(auxiliary_text_t2, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_dark_t12, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_alarm, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_dark_t13, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_t14, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_t15, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_t5, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_t12, result, 31)
            result = ViewHelpers.hashFontBean(level_4_title_device, result, 31)
            result = ViewHelpers.hashFontBean(navigation_title_device, result, 31)
            result = ViewHelpers.hashFontBean(level_1_title_device, result, 31)
            result = ViewHelpers.hashFontBean(level_2_title_device, result, 31)
            result = ViewHelpers.hashFontBean(level_4_content_device, result, 31)
            result = ViewHelpers.hashFontBean(important_data_offline_device, result, 31)
            result = ViewHelpers.hashFontBean(digital_highlighting_device, result, 31)
            result = ViewHelpers.hashFontBean(main_title_device, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_device_t12, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_device_t13, result, 31)
            result = ViewHelpers.hashFontBean(level_5_content_device, result, 31)
            result = ViewHelpers.hashFontBean(card_label_sub_information_device, result, 31)
            result = ViewHelpers.hashFontBean(card_label_auxiliary_device, result, 31)
            result = ViewHelpers.hashFontBean(level_2_content_device, result, 31)
            result = ViewHelpers.hashFontBean(important_data_device, result, 31)
            result = ViewHelpers.hashFontBean(card_label_important_device, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_device_t14, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_device_t5, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_device_t15, result, 31)
            result = ViewHelpers.hashFontBean(level_3_title_device, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_alarm_t5, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_alarm_t15, result, 31)
            result = ViewHelpers.hashFontBean(numbers_highlighted_t13, result, 31)
            result = ViewHelpers.hashFontBean(chart_data_dark_today_device, result, 31)
            result = ViewHelpers.hashFontBean(chart_data_dark_yesterday_device, result, 31)
            result = ViewHelpers.hashFontBean(chart_data_dark_threshold_device, result, 31)
            result = ViewHelpers.hashFontBean(button_text_device, result, 31)
            // The last role bypasses hashFontBean and is added to the chain's result directly; Int
            // addition wraps on overflow without error.
            return level_5_title_device.hashCode() + result
        }

        // Returns true at once for the same reference, then compares all 91 roles in declaration
        // order with the generated FontBean equals, returning false at the first mismatch. Since
        // FontBean equality covers only its color and fontSize keys, two styles are equal when
        // every role names the same keys; the resolved colors and pixel sizes are never compared.
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            // The is-check rejects null and other types, and it smart-casts o so the checks below
            // can read its properties directly.
            if (o !is UiConfigFontStyle) return false
            if (navigation_title != o.navigation_title) return false
            if (navigation_title_dark != o.navigation_title_dark) return false
            if (main_title != o.main_title) return false
            if (main_title_warning != o.main_title_warning) return false
            if (main_title_dark != o.main_title_dark) return false
            if (main_title_sub_information != o.main_title_sub_information) return false
            if (level_1_title != o.level_1_title) return false
            if (level_1_title_dark != o.level_1_title_dark) return false
            if (level_1_sub_information != o.level_1_sub_information) return false
            if (level_1_content_alarm != o.level_1_content_alarm) return false
            if (level_2_title != o.level_2_title) return false
            if (level_2_title_dark != o.level_2_title_dark) return false
            if (level_2_content != o.level_2_content) return false
            if (level_2_content_dark != o.level_2_content_dark) return false
            if (level_2_content_alarm != o.level_2_content_alarm) return false
            if (level_2_content_reminder != o.level_2_content_reminder) return false
            if (level_3_title != o.level_3_title) return false
            if (level_3_content_reminder != o.level_3_content_reminder) return false
            if (level_3_content_successful != o.level_3_content_successful) return false
            if (level_3_content != o.level_3_content) return false
            if (level_4_title != o.level_4_title) return false
            if (level_4_title_dark != o.level_4_title_dark) return false
            if (level_4_content != o.level_4_content) return false
            if (level_4_content_dark != o.level_4_content_dark) return false
            if (level_4_content_reminder != o.level_4_content_reminder) return false
            if (level_4_content_successful != o.level_4_content_successful) return false
            if (level_4_content_alarm != o.level_4_content_alarm) return false
            if (level_4_sub_information != o.level_4_sub_information) return false
            if (level_5_title != o.level_5_title) return false
            if (level_5_title_dark != o.level_5_title_dark) return false
            if (level_5_content != o.level_5_content) return false
            if (level_5_content_dark != o.level_5_content_dark) return false
            if (level_5_content_alarm != o.level_5_content_alarm) return false
            if (level_5_content_hint != o.level_5_content_hint) return false
            if (text_information_t7 != o.text_information_t7) return false
            if (text_information_t2 != o.text_information_t2) return false
            if (text_information_t4 != o.text_information_t4) return false
            if (text_information_t3 != o.text_information_t3) return false
            if (text_information_t1 != o.text_information_t1) return false
            if (auxiliary_text_t3 != o.auxiliary_text_t3) return false
            if (list_option_text != o.list_option_text) return false
            if (digital_highlighting_dark != o.digital_highlighting_dark) return false
            if (tag_column_unselected_state != o.tag_column_unselected_state) return false
            if (card_label_important_dark != o.card_label_important_dark) return false
            if (card_label_sub_information_dark != o.card_label_sub_information_dark) return false
            if (card_label_auxiliary_dark != o.card_label_auxiliary_dark) return false
            if (card_label_hint != o.card_label_hint) return false
            if (text_information != o.text_information) return false
            if (important_data != o.important_data) return false
            if (important_data_dark != o.important_data_dark) return false
            if (important_data_offline_dark != o.important_data_offline_dark) return false
            if (important_data_alarm != o.important_data_alarm) return false
            if (card_label != o.card_label) return false
            if (weather_information_temperature_data_dark != o.weather_information_temperature_data_dark) return false
            if (auxiliary_text_t4 != o.auxiliary_text_t4) return false
            if (auxiliary_text_t2 != o.auxiliary_text_t2) return false
            if (numbers_highlighted_dark_t12 != o.numbers_highlighted_dark_t12) return false
            if (numbers_highlighted_alarm != o.numbers_highlighted_alarm) return false
            if (numbers_highlighted_dark_t13 != o.numbers_highlighted_dark_t13) return false
            if (numbers_highlighted_t14 != o.numbers_highlighted_t14) return false
            if (numbers_highlighted_t15 != o.numbers_highlighted_t15) return false
            if (numbers_highlighted_t5 != o.numbers_highlighted_t5) return false
            if (numbers_highlighted_t12 != o.numbers_highlighted_t12) return false
            if (level_4_title_device != o.level_4_title_device) return false
            if (navigation_title_device != o.navigation_title_device) return false
            if (level_1_title_device != o.level_1_title_device) return false
            if (level_2_title_device != o.level_2_title_device) return false
            if (level_4_content_device != o.level_4_content_device) return false
            if (important_data_offline_device != o.important_data_offline_device) return false
            if (digital_highlighting_device != o.digital_highlighting_device) return false
            if (main_title_device != o.main_title_device) return false
            if (numbers_highlighted_device_t12 != o.numbers_highlighted_device_t12) return false
            if (numbers_highlighted_device_t13 != o.numbers_highlighted_device_t13) return false
            if (level_5_content_device != o.level_5_content_device) return false
            if (card_label_sub_information_device != o.card_label_sub_information_device) return false
            if (card_label_auxiliary_device != o.card_label_auxiliary_device) return false
            if (level_2_content_device != o.level_2_content_device) return false
            if (important_data_device != o.important_data_device) return false
            if (card_label_important_device != o.card_label_important_device) return false
            if (numbers_highlighted_device_t14 != o.numbers_highlighted_device_t14) return false
            if (numbers_highlighted_device_t5 != o.numbers_highlighted_device_t5) return false
            if (numbers_highlighted_device_t15 != o.numbers_highlighted_device_t15) return false
            if (level_3_title_device != o.level_3_title_device) return false
            if (numbers_highlighted_alarm_t5 != o.numbers_highlighted_alarm_t5) return false
            if (numbers_highlighted_alarm_t15 != o.numbers_highlighted_alarm_t15) return false
            if (numbers_highlighted_t13 != o.numbers_highlighted_t13) return false
            if (chart_data_dark_today_device != o.chart_data_dark_today_device) return false
            if (chart_data_dark_yesterday_device != o.chart_data_dark_yesterday_device) return false
            if (chart_data_dark_threshold_device != o.chart_data_dark_threshold_device) return false
            if (button_text_device != o.button_text_device) return false
            // level_5_title_device is the last constructor property. A property appended after it
            // needs its own check before the final return and its own step in hashCode.
            if (level_5_title_device != o.level_5_title_device) return false
            return true
        }
    }

    /**
     * All 35 fields are non-null with no defaults, so every image must be supplied. Generated
     * equals, hashCode and copy cover every field, and componentN follow declaration order, so
     * reordering breaks positional destructuring.
     */
    // Groups the image settings of a UI configuration.
    data class UiConfigImageStyle(
        /**
         * The trailing notes name the role of each entry. Entries marked _dark are separate fields
         * from their light counterparts, with no fallback between them here.
         */
        //Page base color
        val img_page_background: ImageBean,
        //Disabled theme
        val img_theme_disable: ImageBean,
        //Auxiliary Icon (Light)
        val img_auxiliary_icon: ImageBean,
        //Important icons (dark mode)
        val img_important_icon_dark: ImageBean,
        //Alert Icon
        val img_alarm_icon: ImageBean,
        //Important Icons (Light Mode)
        val img_important_icon: ImageBean,
        //Secondary icon (dark mode)
        val img_secondary_icon_dark: ImageBean,
        //Background color in module
        val img_background_within_the_module: ImageBean,
        //Secondary Icon (Light Mode)
        val img_secondary_icon: ImageBean,
        //Theme
        val img_theme: ImageBean,
        //rule
        val img_dividing_line: ImageBean,
        //Hint Icon
        val img_indicative_icon: ImageBean,
        //await
        val img_wait_icon: ImageBean,
        //Auxiliary icon (dark mode)
        val img_auxiliary_icon_dark: ImageBean,
        //success
        val img_suc_icon: ImageBean,
        /**
         * The _device entries below are kept separately from the general page and module entries
         * above. Setting one does not affect the other.
         */
        //设备背景色
        val img_device_background: ImageBean,
        /**
         * 设备状态图标色(浅色模式)
         */
        val img_functional_icon_device: ImageBean,
        /**
         * 模块中图标色(浅色模式)
         */
        val img_secondary_icon_device: ImageBean,
        /**
         * 模块中图标色(浅色模式) 深色模式使用
         */
        val img_important_icon_device: ImageBean,
        //辅助图标色
        val img_auxiliary_icon_device: ImageBean,
        //模块背景色
        val img_module_background_device: ImageBean,
        //报警_提示度
        val img_alarm_widget_default: ImageBean,
        /**
         * img_alarm_widget_alarm and img_alarm_widget_default are independent fields. Neither is
         * derived from the other.
         */
        // 报警背景色
        val img_alarm_widget_alarm: ImageBean,
        //设备界面分割线色
        val img_device_divide_line: ImageBean,
        //启动页背景
        val img_splash_background: ImageBean,
        //device weather
        val img_small_weather_module_background: ImageBean,
        //device label
        val img_label_background_device: ImageBean,
        val img_curve_chart_today_device: ImageBean,
        val img_curve_chart_yesterday_device: ImageBean,
        val img_chart_wireframe_device: ImageBean,
        val img_vertical_line_device: ImageBean,
        val img_tooltip_module_background_device: ImageBean,
        val img_tooltip_stroke_device: ImageBean,
        val img_button_background_color_device: ImageBean,
        val img_plan_background_color_device: ImageBean,
    )

}
