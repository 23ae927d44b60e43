package com.lorrotor.ralnolix.bean

// This file shows part 8 of 11 of the class UiConfigBean. This part holds the nested
// class UiConfigFontStyle and its copy function, which builds a new style from font values.
// Used here, declared in other parts:
//   class FontBean
class UiConfigBean { // UI配置模型

    // copy() with one FontBean per property is generated for this data class
    data class UiConfigFontStyle(
            val navigation_title: FontBean, // 导航标题
            val navigation_title_dark: FontBean, // 导航标题文本（深）
            val main_title: FontBean, // 主标题
            val main_title_warning: FontBean, // 主标题文本（警告）
            val main_title_dark: FontBean, // 主标题文本（深）
            val main_title_sub_information: FontBean, // 主标题副信息
            val level_1_title: FontBean, // 一级标题
            val level_1_title_dark: FontBean, // 一级标题文本（深）
            val level_1_sub_information: FontBean, // 一级标题副信息
            val level_1_content_alarm: FontBean, // 一级文本（警告）
            val level_2_title: FontBean, // 二级标题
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
            val level_5_title_device: FontBean,
    )
}
