package com.lorrotor.ralnolix.bean

/**
 * The outer class has no state or members of its own; it only groups the nested style type under
 * one name.
 */
class UiConfigBean {
    /**
     * All 35 fields are non-null with no defaults, so every image must be supplied. Generated
     * equals, hashCode and copy cover every field, and componentN follow declaration order, so
     * reordering breaks positional destructuring.
     */
    data class UiConfigImageStyle(
        val img_page_background: ImageBean,
        val img_theme_disable: ImageBean,
        val img_auxiliary_icon: ImageBean,
        val img_important_icon_dark: ImageBean,
        val img_alarm_icon: ImageBean,
        val img_important_icon: ImageBean,
        val img_secondary_icon_dark: ImageBean,
        val img_background_within_the_module: ImageBean,
        val img_secondary_icon: ImageBean,
        val img_theme: ImageBean,
        val img_dividing_line: ImageBean,
        val img_indicative_icon: ImageBean,
        val img_wait_icon: ImageBean,
        val img_auxiliary_icon_dark: ImageBean,
        val img_suc_icon: ImageBean,
        val img_device_background: ImageBean,
        val img_functional_icon_device: ImageBean,
        val img_secondary_icon_device: ImageBean,
        val img_important_icon_device: ImageBean,
        val img_auxiliary_icon_device: ImageBean,
        val img_module_background_device: ImageBean,
        val img_alarm_widget_default: ImageBean,
        val img_alarm_widget_alarm: ImageBean,
        val img_device_divide_line: ImageBean,
        val img_splash_background: ImageBean,
        val img_small_weather_module_background: ImageBean,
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
