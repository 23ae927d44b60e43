package com.lorrotor.ralnolix.bean

/**
 * This class has no members of its own. Its nested classes are static, so they can be built
 * without an instance of it.
 */
class UiConfigBean {

    /**
     * color_blue_1 is the only nullable entry, so callers must handle null for it; every other
     * color must be supplied. The positional constructor and the component functions follow this
     * declaration order, so inserting a property shifts every later argument.
     */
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
     * The sizes are plain Float values with no range check, so zero or negative values are
     * accepted as given.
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
    data class UiConfigFontStyle(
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
        val text_information_t3: FontBean
    )
}
