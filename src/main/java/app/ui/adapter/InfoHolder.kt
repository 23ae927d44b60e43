/*
 * Finds an info row's title, subtitle and value text views and sets their fonts from uiConfig
 * once, then exposes them through getters so callers only set text.
 */
package app.ui.adapter

import android.widget.TextView
import android.view.View
import app.util2.UiConfigUtils.applyFontStyle
import app.util2.UiConfigHolder.uiConfig
import com.lorrotor.ralnolix.R

class InfoHolder(inflate: View) {

    private val title: TextView
    private val subtitle: TextView
    private val value: TextView

    init {
        title = inflate.findViewById(R.id.info_title)
        // subtitle is bound to the id value, while the value field uses info_value.
        subtitle = inflate.findViewById(R.id.value)
        value = inflate.findViewById(R.id.info_value)
        // The title uses the information text style; subtitle and value share the level-2 title
        // style.
        applyFontStyle(title,
            uiConfig.fontStyle.text_information_t2)
        applyFontStyle(subtitle,
            uiConfig.fontStyle.level_2_title)
        applyFontStyle(value,
            uiConfig.fontStyle.level_2_title)
    }

    fun getTitle(): TextView {
        return title
    }

    fun getValue(): TextView {
        return value
    }

    fun getSubtitle(): TextView {
        return subtitle
    }
}
