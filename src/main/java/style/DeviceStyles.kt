package style

import android.widget.Button
import android.widget.TextView
import com.lorrotor.ralnolix.bean.UiConfigBean
import app.util3.ViewUtils

/** Extension forms of the theme styles the device pages call. */
fun TextView.styleTitle() = ViewUtils.styleTitle(this)

fun TextView.applyLevel1TitleFont() = ViewUtils.applyLevel1TitleFont(this)

fun Button.styleButton(imageStyle: UiConfigBean.ImageBean) = ViewUtils.styleButton(this, imageStyle)

fun TextView.applyHintStyle() = ViewUtils.applyHintStyle(this)

@JvmName("applyHintStyleTo")
fun applyHintStyle(view: TextView) = ViewUtils.applyHintStyle(view)
