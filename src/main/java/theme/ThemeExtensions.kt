package theme

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.text2.ViewUtils
import app.util2.UiConfigHolder
import app.util2.applyColorFilter
import com.lorrotor.ralnolix.bean.UiConfigBean

/** The UI-config styles of app.text2.ViewUtils, called on the view. */
fun TextView.applyNavigationTitleFont() = ViewUtils.applyNavigationTitleFont(this)
fun TextView.applyMainTitleFont() = ViewUtils.applyMainTitleFont(this)
fun TextView.applyLevel3TitleFont() = ViewUtils.applyLevel3TitleFont(this)
fun TextView.applyLevel3ContentFont() = ViewUtils.applyLevel3ContentFont(this)
fun TextView.applyLevel4SubInfoFont() = ViewUtils.applyLevel4SubInfoFont(this)
fun ImageView.applyImportantIcon() = applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
fun ImageView.applyNavigationIcon() = applyColorFilter(UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
fun ImageView.applyAuxiliaryIcon() = ViewUtils.applyAuxiliaryIcon(this)
fun ImageView.applyThemeIcon() = ViewUtils.applyThemeIcon(this)
fun applyDisabledButtonStyle(button: Button, bean: UiConfigBean.ImageBean) = ViewUtils.applyDisabledButtonStyle(button, bean)
fun getImageTheme(): UiConfigBean.ImageBean = ViewUtils.getImageTheme()
fun TextView.styleHintText() = app.util3.ViewUtils.styleHint(this)
