package util

import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import com.lorrotor.ralnolix.bean.UiConfigBean

/** Extension forms of the UI-config styles: a font style on a text, an image style (the auxiliary icon unless given) on an icon. */
fun TextView.applyFont(fontStyle: UiConfigBean.FontBean) = applyFontStyle(fontStyle)

fun ImageView.applyIconStyle(imageStyle: UiConfigBean.ImageBean = UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon) =
    applyColorFilter(imageStyle)
