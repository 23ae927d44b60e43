package com.lorrotor.ralnolix.bean

/**
 * Holds a name plus image and font entries for the UI. Every property is nullable and starts as
 * null, so each reader has to handle any of them being absent.
 */
class UiConfigBean {


    /**
     * These are vals with null initializers and no constructor parameters. Kotlin code cannot
     * assign them, so a non-null value can only arrive by writing the backing field directly, such
     * as by reflection.
     */
    val name: String? = null
    val images: ImageBean? = null
    val fonts: FontBean? = null
    /**
     * Font entries, one per text role. Variants marked _dark, _device, _alarm, _reminder,
     * _successful or with a t-number are separate nullable fields. Nothing in this class falls
     * back from a variant to its base entry when the variant is null.
     */
    class UiConfigFontStyle {

        /**
         * 导航栏标题
         */
        private val navigation_title: FontBean? = null

        /**
         * This is independent of navigation_title. A null here says nothing about whether
         * navigation_title is set.
         */
        private val navigation_title_dark: FontBean? = null

        /**
         * 首页标题 和 信息维度1（一级字体）  --  标题
         */
        private val main_title: FontBean? = null
        private val main_title_warning: FontBean? = null

        /**
         * This is a separate entry from main_title_warning and main_title. The three can hold
         * different values or be null independently.
         */
        private val main_title_dark: FontBean? = null

        /**
         * 首页标题 和 信息维度1（一级字体）  --  副信息
         */
        private val main_title_sub_information: FontBean? = null


        /**
         * 信息维度1（一级字体）  --  标题
         */
        private val level_1_title: FontBean? = null

        private val level_1_title_dark: FontBean? = null

        /**
         * 信息维度1（一级字体）  --  副信息
         */
        private val level_1_sub_information: FontBean? = null

        private val level_1_content_alarm: FontBean? = null


        private val level_2_title: FontBean? = null

        private val level_2_title_dark: FontBean? = null
        /**
         * 信息维度2（二级字体）  --  内容
         */
        private val level_2_content: FontBean? = null

        private val level_2_content_dark: FontBean? = null

        private val level_2_content_alarm: FontBean? = null

        private val level_2_content_reminder: FontBean? = null


        /**
         * 信息维度3（三级标题）
         */
        private val level_3_title: FontBean? = null
        private val level_3_content_reminder: FontBean? = null
        private val level_3_content_successful: FontBean? = null
        private val level_3_content: FontBean? = null

        private val level_4_title: FontBean? = null
        private val level_4_title_dark: FontBean? = null

        /**
         * 信息维度4（四级字体)-- 内容
         * 文字标签(浅色模式 > 正文信息 标签)
         * 基础按钮文字
         */
        private val level_4_content: FontBean? = null
        private val level_4_content_dark: FontBean? = null
        private val level_4_content_reminder: FontBean? = null
        private val level_4_content_successful: FontBean? = null
        private val level_4_content_alarm: FontBean? = null
        private val level_4_sub_information: FontBean? = null


        /**
         * 信息维度5（五级字体)
         */
        private val level_5_title: FontBean? = null

        private val level_5_title_dark: FontBean? = null

        private val level_5_content: FontBean? = null

        private val level_5_content_dark: FontBean? = null

        private val level_5_content_alarm: FontBean? = null

        private val level_5_content_hint: FontBean? = null

        /**
         * 文字信息标签
         */
        private val text_information_t7: FontBean? = null
        private val text_information_t2: FontBean? = null
        private val text_information_t4: FontBean? = null
        private val text_information_t3: FontBean? = null
        private val text_information_t1: FontBean? = null

        /**
         * 辅助信息文字标签
         */
        private val auxiliary_text_t3: FontBean? = null

        /**
         * 列表选项文字标签
         */
        private val list_option_text: FontBean? = null

        private val digital_highlighting_dark: FontBean? = null
        /**
         * 标签栏未选中状态
         */
        private val tag_column_unselected_state: FontBean? = null

        /**
         * 卡片式标签(重要信息 标签)
         */
        private val card_label_important_dark: FontBean? = null


        /**
         * 卡片式标签(副信息 标签)
         */
        private val card_label_sub_information_dark: FontBean? = null

        /**
         *  卡片式标签(辅助信息 标签)
         */
        private val card_label_auxiliary_dark: FontBean? = null


        /**
         * 卡片式标签(提示 标签)
         */
        private val card_label_hint: FontBean? = null

        private val text_information: FontBean? = null

        private val important_data: FontBean? = null

        private val important_data_dark: FontBean? = null

        private val important_data_offline_dark: FontBean? = null

        private val important_data_alarm: FontBean? = null


        /**
         * 卡片式标签(浅色模式 > 重要信息 标签)
         */
        private val card_label: FontBean? = null

        private val weather_information_temperature_data_dark: FontBean? = null

        /**
         * 辅助信息文字标签(Tab 或 按钮)
         * 按钮文字
         */
        private val auxiliary_text_t4: FontBean? = null


        private val auxiliary_text_t2: FontBean? = null


        private val numbers_highlighted_dark_t12: FontBean? = null

        private val numbers_highlighted_alarm: FontBean? = null

        private val numbers_highlighted_dark_t13: FontBean? = null

        private val numbers_highlighted_t14: FontBean? = null
        private val numbers_highlighted_t15: FontBean? = null
        private val numbers_highlighted_t5: FontBean? = null
        private val numbers_highlighted_t12: FontBean? = null
        /**
         * 标题 和 内容/次级标签
         */
        private val level_4_title_device: FontBean? = null

        /**
         * The _device entries are stored alongside their plain and _dark counterparts rather than
         * replacing them. Both can be present at once.
         */
        private val navigation_title_device: FontBean? = null

        private val level_1_title_device: FontBean? = null

        private val level_2_title_device: FontBean? = null

        private val level_4_content_device: FontBean? = null

        private val important_data_offline_device: FontBean? = null

        private val digital_highlighting_device: FontBean? = null

        private val main_title_device: FontBean? = null

        private val numbers_highlighted_device_t12: FontBean? = null

        private val numbers_highlighted_device_t13: FontBean? = null

        private val level_5_content_device: FontBean? = null


        private val card_label_sub_information_device: FontBean? = null

        private val card_label_auxiliary_device: FontBean? = null
        private val level_2_content_device: FontBean? = null

        private val important_data_device: FontBean? = null

        private val card_label_important_device: FontBean? = null

        private val numbers_highlighted_device_t14: FontBean? = null
        private val numbers_highlighted_device_t5: FontBean? = null
        private val numbers_highlighted_device_t15: FontBean? = null
        /**
         * Any field added to this class must also get a check in equals. Otherwise two instances
         * that differ only in that field compare equal.
         */
        private val level_3_title_device: FontBean? = null
        private val numbers_highlighted_alarm_t5: FontBean? = null
        private val numbers_highlighted_alarm_t15: FontBean? = null
        private val numbers_highlighted_t13: FontBean? = null
        private val chart_data_dark_today_device: FontBean? = null
        private val chart_data_dark_yesterday_device: FontBean? = null
        private val chart_data_dark_threshold_device: FontBean? = null
        private val button_text_device: FontBean? = null
        /**
         * This is the last field compared in equals. Keep the field list and the checks below in
         * step.
         */
        private val level_5_title_device: FontBean? = null
        /**
         * Two instances are equal only when every font entry matches. Each check uses Kotlin's
         * null-safe !=, so two nulls match and null against non-null does not. Otherwise
         * FontBean.equals decides. Only the fields checked here take part, so a field left out is
         * ignored when comparing.
         */
        override fun equals(o: Any?): Boolean {
            // Comparing an instance with itself returns true without walking every field.
            if (this === o) return true
            // This also returns false for a null argument, since null is not an instance of any
            // class. The smart cast that follows lets the private fields of o be read directly.
            if (o !is UiConfigFontStyle) return false
            // Checks stop at the first mismatch. Their order changes only how soon false comes
            // back, never the result.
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
            if (level_5_title_device != o.level_5_title_device) return false
            // This is reached only when all of the checks above matched.
            return true
        }

    }

    /**
     * Image entries, one per colour or background role. Like the font entries, they are private,
     * nullable and null unless written from outside normal assignment. This class does not
     * override equals, so two instances compare equal only when they are the same object.
     */
    class UiConfigImageStyle {

        /**
         * The trailing notes name the role of each entry. Entries marked _dark are separate fields
         * from their light counterparts, with no fallback between them here.
         */
        private val img_page_background: ImageBean? = null//Page base color
        private val img_theme_disable: ImageBean? = null//Disabled theme
        private val img_auxiliary_icon: ImageBean? = null//Auxiliary Icon (Light)
        private val img_important_icon_dark: ImageBean? = null//Important icons (dark mode)
        private val img_alarm_icon: ImageBean? = null//Alert Icon
        private val img_important_icon: ImageBean? = null//Important Icons (Light Mode)
        private val img_secondary_icon_dark: ImageBean? = null//Secondary icon (dark mode)
        private val img_background_within_the_module: ImageBean? = null//Background color in module
        private val img_secondary_icon: ImageBean? = null//Secondary Icon (Light Mode)
        private val img_theme: ImageBean? = null//Theme
        private val img_dividing_line: ImageBean? = null//rule
        private val img_indicative_icon: ImageBean? = null//Hint Icon
        private val img_wait_icon: ImageBean? = null//await
        private val img_auxiliary_icon_dark: ImageBean? = null//Auxiliary icon (dark mode)
        private val img_suc_icon: ImageBean? = null//success

        /**
         * The _device entries below are kept separately from the general page and module entries
         * above. Setting one does not affect the other.
         */
        private val img_device_background: ImageBean? = null//设备背景色

        /**
         * 设备状态图标色(浅色模式)
         */
        private val img_functional_icon_device: ImageBean? = null

        /**
         * 模块中图标色(浅色模式)
         */
        private val img_secondary_icon_device: ImageBean? = null


        /**
         * 模块中图标色(浅色模式) 深色模式使用
         */
        private val img_important_icon_device: ImageBean? = null

        /**
         * This entry is distinct from img_auxiliary_icon and img_auxiliary_icon_dark, and each may
         * be null on its own.
         */
        private val img_auxiliary_icon_device: ImageBean? = null//辅助图标色
        private val img_module_background_device: ImageBean? = null//模块背景色
        private val img_alarm_widget_default: ImageBean? = null//报警_提示度


        /**
         * img_alarm_widget_alarm and img_alarm_widget_default are independent fields. Neither is
         * derived from the other.
         */
        private val img_alarm_widget_alarm: ImageBean? = null// 报警背景色

        private val img_device_divide_line: ImageBean? = null//设备界面分割线色

        private val img_splash_background: ImageBean? = null//启动页背景
        private val img_small_weather_module_background: ImageBean? = null//device weather
        private val img_label_background_device: ImageBean? = null//device label
        /**
         * The chart entries for today and yesterday are separate fields, so one can be set while
         * the other stays null.
         */
        private val img_curve_chart_today_device: ImageBean? = null
        private val img_curve_chart_yesterday_device: ImageBean? = null
        private val img_chart_wireframe_device: ImageBean? = null
        private val img_vertical_line_device: ImageBean? = null
        private val img_tooltip_module_background_device: ImageBean? = null
        private val img_tooltip_stroke_device: ImageBean? = null
        private val img_button_background_color_device: ImageBean? = null
        private val img_plan_background_color_device: ImageBean? = null
    }

}
