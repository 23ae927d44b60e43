/*
 * Holds the views of one swipeable row built on QMUISwipeViewHolder, looking each up once by
 * resource id and styling only the title font and checkbox drawable at creation. Kind 0 of
 * ActionHandler reads this holder's bindingAdapterPosition to find the tapped scene.
 */
package app.plan

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

class RowItemHolder(view: View) : QMUISwipeViewHolder(view) {

    /**
     * A missing id throws NullPointerException at construction because every property is non-null,
     * and a view of another type throws ClassCastException.
     */
    @JvmField val checkBox : CheckBox = view.findViewById(2131296522)
    @JvmField val iconD : ImageView = view.findViewById(2131296905)
    @JvmField val layoutD : LinearLayout = view.findViewById(2131297143)
    @JvmField val iconE : ImageView = view.findViewById(2131296906)
    @JvmField val iconF : ImageView = view.findViewById(2131296907)
    @JvmField val layoutA : LinearLayout = view.findViewById(2131297122)
    @JvmField val iconA : ImageView = view.findViewById(2131296861)
    @JvmField val iconB : ImageView = view.findViewById(2131296862)
    @JvmField val layoutB : LinearLayout = view.findViewById(2131297123)
    @JvmField val iconC : ImageView = view.findViewById(2131296863)
    @JvmField val layoutC : LinearLayout = view.findViewById(2131297142)
    @JvmField val subtitleText : TextView = view.findViewById(2131298307)
    @JvmField val titleText : TextView = view.findViewById(2131298308)

    init {
        // Looked up only to verify the view type; the icon is not kept
        val iconG : ImageView = view.findViewById(2131296960)
        // Only titleText and the checkbox are styled here; subtitleText and all the icons and
        // layouts are left as inflated.
        UiConfigUtils.applyFontStyle(titleText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        UiConfigUtils.applyCheckBoxDrawable(checkBox)
    }
}
