package font

import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.applyFontStyle
import com.lorrotor.ralnolix.bean.UiConfigBean

/** Text styles of the UI config. */
object FontUtils {
    @JvmStatic fun applyFontStyle(view: TextView, fontStyle: UiConfigBean.FontBean) = view.applyFontStyle(fontStyle)
    @JvmStatic fun applyContentFontStyle(view: TextView) = view.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_4_content)
    @JvmStatic fun applyLevel5TitleFont(view: TextView) = view.applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_5_title)
}
