package app.util3

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.dialog.InputDialog
import app.react.ClickListener
import app.util2.UiConfigHolder
import app.util2.applyButtonStateTint
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import app.util2.applyHintColor
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.UiConfigBean
import display.DensityUtils

/**
 * The shared view helpers: filtered clicks, the UI-config styles callers apply by name, and the
 * text helpers of app/anim/ViewUtils.kt.
 */
object ViewUtils {

    /**
     * Clicks reach listener through the app's shared 500 ms double-click filter.
     */
    @JvmStatic
    fun setOnClick(view: View, listener: (View) -> Any?) {
        view.setOnClickListener(ClickListener(listener, 2))
    }

    @JvmStatic fun onClick(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setClick(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setClickAction(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setClickHandler(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setClickDispatcher(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnClickAction(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnClickHandler(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnSafeClick(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setSafeClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnSingleClick(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun setOnSingleClickListener(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun bindClick(view: View, listener: (View) -> Any?) = setOnClick(view, listener)
    @JvmStatic fun bindAction(view: View, listener: (View) -> Any?) = setOnClick(view, listener)

    /**
     * Item clicks of a list or grid. The listener is an AdapterView.OnItemClickListener or a
     * function of (parent, view, position, id).
     */
    @JvmStatic fun setItemClickListener(view: AdapterView<*>, listener: Any) {
        view.setOnItemClickListener { parent, item, position, id ->
            @Suppress("UNCHECKED_CAST")
            when (listener) {
                is AdapterView.OnItemClickListener -> listener.onItemClick(parent, item, position, id)
                is Function4<*, *, *, *, *> -> (listener as (Any?, Any?, Any?, Any?) -> Any?).invoke(parent, item, position, id)
            }
        }
    }
    @JvmStatic fun setItemClick(view: AdapterView<*>, listener: Any) = setItemClickListener(view, listener)
    @JvmStatic fun setOnItemClick(view: AdapterView<*>, listener: Any) = setItemClickListener(view, listener)
    @JvmStatic fun setOnItemClickAction(view: AdapterView<*>, listener: Any) = setItemClickListener(view, listener)
    @JvmStatic fun setItemSelectListener(view: AdapterView<*>, listener: Any) = setItemClickListener(view, listener)
    @JvmStatic fun setOnItemSelect(view: AdapterView<*>, listener: Any) = setItemClickListener(view, listener)
    @JvmStatic fun bindItemSelect(view: AdapterView<*>, listener: Any) = setItemClickListener(view, listener)

    private fun fonts() = UiConfigHolder.getUiConfig().fontStyle
    private fun images() = UiConfigHolder.getUiConfig().imageStyle

    // Image and button styles
    @get:JvmName("imageThemeValue")
    @JvmStatic val imageTheme: UiConfigBean.ImageBean get() = images().img_theme
    @JvmStatic val buttonTheme: UiConfigBean.ImageBean get() = images().img_theme
    @JvmStatic fun getImageTheme(): UiConfigBean.ImageBean = images().img_theme
    @JvmStatic fun mainButtonStyle(): UiConfigBean.ImageBean = images().img_theme
    @JvmStatic fun buttonStyle(): UiConfigBean.ImageBean = images().img_theme
    @JvmStatic fun defaultButtonStyle(): UiConfigBean.ImageBean = images().img_theme

    /** The button tinted with [imageStyle] while enabled and the theme's disabled tint otherwise. */
    @JvmStatic fun applyButtonStyle(button: Button, imageStyle: UiConfigBean.ImageBean) =
        button.applyButtonStateTint(imageStyle, images().img_theme_disable)
    @JvmStatic fun applyDisabledButtonStyle(button: Button, imageStyle: UiConfigBean.ImageBean) = applyButtonStyle(button, imageStyle)
    @JvmStatic fun styleButton(button: Button, imageStyle: UiConfigBean.ImageBean) = applyButtonStyle(button, imageStyle)

    @JvmStatic fun applyImportantIcon(view: ImageView) = view.applyColorFilter(images().img_important_icon)
    @JvmStatic fun setImportantIcon(view: ImageView) = applyImportantIcon(view)
    @JvmStatic fun applyBackIcon(view: ImageView) = applyImportantIcon(view)
    @JvmStatic fun applyBackStyle(view: ImageView) = applyImportantIcon(view)
    @JvmStatic fun applyBackButtonStyle(view: ImageView) = applyImportantIcon(view)
    @JvmStatic fun styleBackButton(view: ImageView) = applyImportantIcon(view)
    @JvmStatic fun styleButton(view: ImageView) = applyImportantIcon(view)
    @JvmStatic fun styleTopButton(view: ImageView) = applyImportantIcon(view)
    @JvmStatic fun applyIconStyle(view: ImageView) = view.applyColorFilter(images().img_auxiliary_icon)
    @JvmStatic fun styleIcon(view: ImageView) = view.applyColorFilter(images().img_auxiliary_icon)
    @JvmStatic fun styleChevron(view: ImageView) = view.applyColorFilter(images().img_auxiliary_icon)
    @JvmStatic fun styleImage(view: ImageView) = view.applyColorFilter(images().img_theme)

    // Text styles
    @JvmStatic fun applyNavigationTitleFont(view: TextView) = view.applyFontStyle(fonts().navigation_title)
    @JvmStatic fun applyTitleStyle(view: TextView) = view.applyFontStyle(fonts().navigation_title)
    @JvmStatic fun styleTitle(view: TextView) = view.applyFontStyle(fonts().navigation_title)
    @JvmStatic fun styleHeader(view: TextView) = view.applyFontStyle(fonts().navigation_title)
    @JvmStatic fun applyMainTitleFont(view: TextView) = view.applyFontStyle(fonts().main_title)
    @JvmStatic fun setMainTitleFont(view: TextView) = view.applyFontStyle(fonts().main_title)
    @JvmStatic fun styleSubTitle(view: TextView) = view.applyFontStyle(fonts().main_title_sub_information)
    @JvmStatic fun applyLevel1TitleFont(view: TextView) = view.applyFontStyle(fonts().level_1_title)
    @JvmStatic fun applyLevel4TitleFont(view: TextView) = view.applyFontStyle(fonts().level_4_title)
    @JvmStatic fun setLevel4TitleFont(view: TextView) = view.applyFontStyle(fonts().level_4_title)
    @JvmStatic fun styleValueText(view: TextView) = view.applyFontStyle(fonts().level_4_content)
    @JvmStatic fun applyLevel3ContentFont(view: TextView) = view.applyFontStyle(fonts().level_3_content)
    @JvmStatic fun setLevel3ContentFont(view: TextView) = view.applyFontStyle(fonts().level_3_content)
    @JvmStatic fun applyTextStyle(view: TextView) = view.applyFontStyle(fonts().level_3_content)
    @JvmStatic fun styleText(view: TextView) = view.applyFontStyle(fonts().level_3_content)
    @JvmStatic fun styleFilterText(view: TextView) = view.applyFontStyle(fonts().level_3_content)
    @JvmStatic fun applyContentFontStyle(view: TextView) = app.anim.applyContentFontStyle(view)
    @JvmStatic fun applyHintStyle(view: TextView) = view.applyHintColor(fonts().level_5_content_hint)
    @JvmStatic fun styleHint(view: TextView) = view.applyFontStyle(fonts().level_5_content_hint)

    @JvmStatic fun applyAuxiliaryIcon(view: ImageView) = view.applyColorFilter(images().img_auxiliary_icon)
    @JvmStatic fun applyImageStyle(view: ImageView, imageStyle: UiConfigBean.ImageBean) = view.applyColorFilter(imageStyle)
    @JvmStatic fun applyTextStyle(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)
    @JvmStatic fun applyLevel3TitleFont(view: TextView) = view.applyFontStyle(fonts().level_3_title)
    @JvmStatic fun applyLevel5TitleFont(view: TextView) = view.applyFontStyle(fonts().level_5_title)

    // Sizes
    @JvmStatic fun dp2px(context: Context?, value: Number): Int = DensityUtils.dp2px(context, value)
    @JvmStatic fun sp2px(context: Context?, value: Number): Int = DensityUtils.sp(context, value)

    // The helpers of app/anim/ViewUtils.kt
    @JvmStatic fun findRightCode(business: Business): Int? = app.anim.findRightCode(business)
    @JvmStatic fun findOwnerId(business: Business): Int? = app.anim.findOwnerId(business)
    @JvmStatic fun parseColorString(prefix: String, suffix: String): Int = app.anim.parseColorString(prefix, suffix)
    @JvmStatic fun concatStrings(first: String, second: String): String = app.anim.concatStrings(first, second)
    @JvmStatic fun concat(first: String, second: String): String = app.anim.concatStrings(first, second)
    @JvmStatic fun appendTwoStrings(builder: StringBuilder, first: String, second: String): String =
        app.anim.appendTwoStrings(builder, first, second)
    @JvmStatic fun trimmedLength(dialog: InputDialog, tag: String?, first: String, second: String, text: String): Int =
        app.anim.trimmedLength(dialog, tag, first, second, text)
    @JvmStatic fun assertNull(value: Any?) = app.anim.assertNull(value)
}

/** view.setSafeClick(listener): the filtered click of [ViewUtils.setOnClick]. */
fun View.setSafeClick(listener: (View) -> Any?) = ViewUtils.setOnClick(this, listener)
