package com.lorrotor.ralnolix.bean

/**
 * UiConfigBean declares no state of its own and only scopes UiConfigFontStyle. That nested class
 * is not `inner`, so it holds no reference to an outer instance and can be built on its own as
 * UiConfigBean.UiConfigFontStyle(...). Every constructor parameter is a non-null FontBean with no
 * default, so all styles must be passed on each construction and none can be left null. Callers
 * that pass them by position depend on the exact parameter order, so reordering, inserting or
 * removing a parameter breaks those calls even when the count still matches. Renaming a parameter
 * breaks callers that use named arguments, and renaming a public `val` also changes its getter. It
 * is a plain class rather than a data class, so equality is by identity and there is no generated
 * copy or componentN.
 */
class UiConfigBean {
    // Keeps one FontBean per UI text style; only some of them are exposed through getters.
    class UiConfigFontStyle(

        private val navigation_title: FontBean,

        private val navigation_title_dark: FontBean,

        private val main_title: FontBean,

        private val main_title_warning: FontBean,

        private val main_title_dark: FontBean,

        private val main_title_sub_information: FontBean,

        private val level_1_title: FontBean,

        private val level_1_title_dark: FontBean,

        private val level_1_sub_information: FontBean,

        private val level_1_content_alarm: FontBean,

        private val level_2_title: FontBean,

        private val level_2_title_dark: FontBean,

        private val level_2_content: FontBean,

        private val level_2_content_dark: FontBean,

        private val level_2_content_alarm: FontBean,

        private val level_2_content_reminder: FontBean,

        private val level_3_title: FontBean,

        private val level_3_content_reminder: FontBean,

        private val level_3_content_successful: FontBean,

        private val level_3_content: FontBean,

        private val level_4_title: FontBean,

        private val level_4_title_dark: FontBean,

        private val level_4_content: FontBean,

        private val level_4_content_dark: FontBean,

        private val level_4_content_reminder: FontBean,

        private val level_4_content_successful: FontBean,

        private val level_4_content_alarm: FontBean,

        private val level_4_sub_information: FontBean,

        private val level_5_title: FontBean,

        private val level_5_title_dark: FontBean,

        private val level_5_content: FontBean,

        private val level_5_content_dark: FontBean,

        private val level_5_content_alarm: FontBean,

        private val level_5_content_hint: FontBean,

        private val text_information_t7: FontBean,

        private val text_information_t2: FontBean,

        private val text_information_t4: FontBean,

        private val text_information_t3: FontBean,

        private val text_information_t1: FontBean,

        val auxiliary_text_t3: FontBean,

        private val list_option_text: FontBean,

        val digital_highlighting_dark: FontBean,

        private val tag_column_unselected_state: FontBean,

        val card_label_important_dark: FontBean,

        val card_label_sub_information_dark: FontBean,

        val card_label_auxiliary_dark: FontBean,

        val card_label_hint: FontBean,

        private val text_information: FontBean,

        val important_data: FontBean,

        val important_data_dark: FontBean,

        private val important_data_offline_dark: FontBean,

        val important_data_alarm: FontBean,

        val card_label: FontBean,

        private val weather_information_temperature_data_dark: FontBean,

        val auxiliary_text_t4: FontBean,

        val auxiliary_text_t2: FontBean,

        private val numbers_highlighted_dark_t12: FontBean,

        private val numbers_highlighted_alarm: FontBean,

        private val numbers_highlighted_dark_t13: FontBean,

        private val numbers_highlighted_t14: FontBean,

        private val numbers_highlighted_t15: FontBean,

        private val numbers_highlighted_t5: FontBean,

        private val numbers_highlighted_t12: FontBean,

        private val level_4_title_device: FontBean,

        private val navigation_title_device: FontBean,

        private val level_1_title_device: FontBean,

        private val level_2_title_device: FontBean,

        private val level_4_content_device: FontBean,

        private val important_data_offline_device: FontBean,

        val digital_highlighting_device: FontBean,

        private val main_title_device: FontBean,

        private val numbers_highlighted_device_t12: FontBean,

        private val numbers_highlighted_device_t13: FontBean,

        private val level_5_content_device: FontBean,

        val card_label_sub_information_device: FontBean,

        val card_label_auxiliary_device: FontBean,

        private val level_2_content_device: FontBean,

        val important_data_device: FontBean,

        val card_label_important_device: FontBean,

        private val numbers_highlighted_device_t14: FontBean,

        private val numbers_highlighted_device_t5: FontBean,

        private val numbers_highlighted_device_t15: FontBean,

        private val level_3_title_device: FontBean,

        private val numbers_highlighted_alarm_t5: FontBean,

        private val numbers_highlighted_alarm_t15: FontBean,

        private val numbers_highlighted_t13: FontBean,

        val chart_data_dark_today_device: FontBean,

        val chart_data_dark_yesterday_device: FontBean,

        val chart_data_dark_threshold_device: FontBean,

        val button_text_device: FontBean,

        private val level_5_title_device: FontBean
    )
}
