package app.util2

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import com.lorrotor.ralnolix.bean.UiConfigBean

/**
 * The UI-config styling extensions of TextStyleUtils.kt, called as UiConfigUtils.x(view, style).
 * Several names reach the same extension.
 */
object UiConfigUtils {

    fun applyFontStyle(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)

    fun setFontStyle(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)

    fun applyTextStyle(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)

    fun setTextStyle(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)

    // Checked and unchecked text of a tab button.
    fun setTextStyle(view: RadioButton, checked: UiConfigBean.FontBean, unchecked: UiConfigBean.FontBean) =
        view.applyRadioTextStyle(checked, unchecked)

    // Checked and unchecked icon of a tab button.
    fun setIconStyle(view: RadioButton, checked: UiConfigBean.ImageBean, unchecked: UiConfigBean.ImageBean) =
        view.applyRadioDrawableTint(checked, unchecked)

    fun applyHintColor(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyHintColor(fontStyle)

    fun applyHintFontStyle(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyHintColor(fontStyle)

    fun applySelectedTextStyle(
        view: TextView,
        selected: UiConfigBean.FontBean,
        unselected: UiConfigBean.FontBean,
        disabled: UiConfigBean.FontBean?
    ) = view.applySelectedTextStyle(selected, unselected, disabled)

    fun applyColorFilter(view: ImageView, imageStyle: UiConfigBean.ImageBean) = view.applyColorFilter(imageStyle)

    fun applyImageStyle(view: ImageView, imageStyle: UiConfigBean.ImageBean) = view.applyColorFilter(imageStyle)

    fun setImageStyle(view: ImageView, imageStyle: UiConfigBean.ImageBean) = view.applyColorFilter(imageStyle)

    fun setImage(view: ImageView, imageStyle: UiConfigBean.ImageBean) = view.applyColorFilter(imageStyle)

    fun setColorFilter(view: ImageView, imageStyle: UiConfigBean.ImageBean) = view.applyColorFilter(imageStyle)

    fun setViewTint(view: ImageView, imageStyle: UiConfigBean.ImageBean) = view.applyColorFilter(imageStyle)

    fun applyImageTint(view: View, selected: UiConfigBean.ImageBean, unselected: UiConfigBean.ImageBean) =
        view.applyImageTint(selected, unselected)

    fun applyImageViewTint(view: ImageView, enabled: UiConfigBean.ImageBean, disabled: UiConfigBean.ImageBean) =
        view.applyImageViewTint(enabled, disabled)

    fun applySelectedTint(view: View, selected: UiConfigBean.ImageBean) = app.util2.applySelectedTint(view, selected)

    fun applyButtonTint(view: Button, checked: UiConfigBean.ImageBean, unchecked: UiConfigBean.ImageBean) =
        view.applyButtonTint(checked, unchecked)

    fun applyCheckBoxStyle(view: CheckBox, checked: UiConfigBean.ImageBean, unchecked: UiConfigBean.ImageBean) =
        view.applyButtonTint(checked, unchecked)

    fun applyButtonStateTint(view: Button, enabled: UiConfigBean.ImageBean, disabled: UiConfigBean.ImageBean) =
        view.applyButtonStateTint(enabled, disabled)

    fun applyCheckBoxDrawable(view: CheckBox) = view.applyCheckBoxDrawable()

    fun styleCheckBox(view: CheckBox) = view.applyCheckBoxDrawable()

    fun applyCustomCheckBoxStyle(view: CheckBox) = view.applyCheckBoxDrawable()

    fun applyProgressColor(view: ProgressBar) = view.applyProgressColor()

    fun applyTextStyle(view: TextView, enabled: UiConfigBean.FontBean, disabled: UiConfigBean.FontBean) =
        view.applyTextStyle(enabled, disabled)

    fun setTextViewFontStyle(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)

    fun setContentFont(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)

    fun setTitleFont(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)

    fun applyButtonStyle(view: Button, enabled: UiConfigBean.ImageBean, disabled: UiConfigBean.ImageBean) =
        view.applyButtonStateTint(enabled, disabled)

    fun applyDisabledButtonStyle(view: Button, enabled: UiConfigBean.ImageBean) =
        view.applyButtonStateTint(enabled, UiConfigHolder.getUiConfig().imageStyle.img_theme_disable)

    val imageTheme: UiConfigBean.ImageBean get() = UiConfigHolder.getUiConfig().imageStyle.img_theme

    fun applyImportantIcon(view: ImageView) = view.applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_important_icon)

    fun applyNavigationTitleFont(view: TextView) = view.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.navigation_title)

    fun applyLevel1TitleFont(view: TextView) = view.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_1_title)

    fun applyCategoryTitleFont(view: TextView) = view.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_2_title)

    fun applyLevel3ContentFont(view: TextView) = view.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_3_content)

    fun applyContentFontStyle(view: TextView) = view.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_4_content)
}
