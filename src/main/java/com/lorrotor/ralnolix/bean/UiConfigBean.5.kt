package com.lorrotor.ralnolix.bean

import app.gateway.ViewHelpers

/**
 * Holds no state of its own and only scopes the nested font style class, so equal-looking
 * instances are simply separate objects.
 */
class UiConfigBean (
){

    // Keeps one font bean per UI text role.
    class UiConfigFontStyle(
            val navigation_title: FontBean,
            val navigation_title_dark: FontBean,
            val main_title: FontBean,
            val main_title_warning: FontBean,
            val main_title_dark: FontBean,
            val main_title_sub_information: FontBean,
            val level_1_title: FontBean,
            val level_1_title_dark: FontBean,
            val level_1_sub_information: FontBean,
            val level_1_content_alarm: FontBean,
            val level_2_title: FontBean,
            val level_2_title_dark: FontBean,
            val level_2_content: FontBean,
            val level_2_content_dark: FontBean,
            val level_2_content_alarm: FontBean,
            val level_2_content_reminder: FontBean,
            val level_3_title: FontBean,
            val level_3_content_reminder: FontBean,
            val level_3_content_successful: FontBean,
            val level_3_content: FontBean,
            val level_4_title: FontBean,
            val level_4_title_dark: FontBean,
            val level_4_content: FontBean,
            val level_4_content_dark: FontBean,
            val level_4_content_reminder: FontBean,
            val level_4_content_successful: FontBean,
            val level_4_content_alarm: FontBean,
            val level_4_sub_information: FontBean,
            val level_5_title: FontBean,
            val level_5_title_dark: FontBean,
            val level_5_content: FontBean,
            val level_5_content_dark: FontBean,
            val level_5_content_alarm: FontBean,
            val level_5_content_hint: FontBean,
            val text_information_t7: FontBean,
            val text_information_t2: FontBean,
            val text_information_t4: FontBean,
            val text_information_t3: FontBean,
            val text_information_t1: FontBean,
            val auxiliary_text_t3: FontBean,
            val list_option_text: FontBean,
            val digital_highlighting_dark: FontBean,
            val tag_column_unselected_state: FontBean,
            val card_label_important_dark: FontBean,
            val card_label_sub_information_dark: FontBean,
            val card_label_auxiliary_dark: FontBean,
            val card_label_hint: FontBean,
            val text_information: FontBean,
            val important_data: FontBean,
            val important_data_dark: FontBean,
            val important_data_offline_dark: FontBean,
            val important_data_alarm: FontBean,
            val card_label: FontBean,
            val weather_information_temperature_data_dark: FontBean,
            val auxiliary_text_t4: FontBean,
            val auxiliary_text_t2: FontBean,
            val numbers_highlighted_dark_t12: FontBean,
            val numbers_highlighted_alarm: FontBean,
            val numbers_highlighted_dark_t13: FontBean,
            val numbers_highlighted_t14: FontBean,
            val numbers_highlighted_t15: FontBean,
            val numbers_highlighted_t5: FontBean,
            val numbers_highlighted_t12: FontBean,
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
            val level_5_title_device: FontBean
        ) {
        // Combines every font into one hash, in declaration order.
        override fun hashCode(): Int {
            // Seeds the running hash with the first font's hash times 31. For example, a hash of 2
            // gives 62. Int arithmetic wraps silently on overflow and never throws, so large
            // hashes stay valid. The property is non-null, so this call needs no null guard.
            var result = navigation_title.hashCode() * 31
            // Each call takes the running result and returns the next one, so this chain of calls
            // defines the hash. Moving calls around may change the value, and a font property
            // added to the constructor has no effect on the hash until it gets its own call in
            // this chain.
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
            // The device font properties are chained after all the others, in their declaration
            // order, and go through the same helper with the same multiplier.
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
            // This is the last font passed through the helper. The final property is handled below
            // without it.
            result = ViewHelpers.hashFontBean(button_text_device, result, 31)
            // The last font's hash is added directly instead of being passed to the helper with
            // 31, so it counts unscaled. For example, a running result of 100 and a hash of 7
            // return 107. The sum also wraps on overflow.
            return level_5_title_device.hashCode() + result
        }
    }


}
