package common

import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.msg.EventMsg

/** Message checks, label styles and text padding used by the settings and info pages. */
object CommonUtils {
    @JvmStatic
    fun isMsgType(msg: EventMsg, name: String, mode: String): Boolean = msg.mode == mode

    @JvmStatic
    fun isTagged(msg: EventMsg, name: String, mode: String): Boolean = msg.mode == mode

    @JvmStatic
    fun matchesType(msg: EventMsg, name: String, mode: String): Boolean = msg.mode == mode

    /** "0" before 7 gives "07". */
    @JvmStatic
    fun prependText(value: Int, prefix: String): String = prefix + value

    @JvmStatic
    fun applyLabelStyle(view: TextView) = UiConfigUtils.applyFontStyle(view, UiConfigHolder.getUiConfig().fontStyle.level_2_title)

    @JvmStatic
    fun setSubTitleStyle(view: TextView) = UiConfigUtils.applyFontStyle(view, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
}

/** Stores the home in the local database (AppUtils.saveHome). */
fun com.lorrotor.ralnolix.bean.Home.saveHome() = app.util2.AppUtils.saveHome(this)
