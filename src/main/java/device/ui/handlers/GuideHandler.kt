package device.ui.handlers

import android.view.View
import app.guide.Guide
import com.lorrotor.ralnolix.base.BaseFragment
import guidepage.GuideListener

/**
 * Layout callback of the sub-device transfer guide: once the tips layout is up it is placed just
 * above the highlighted area (HighlightPositioner), and a tap on it closes the guide
 * (GuideCloseHandler). kind is handed on to both.
 */
class GuideHandler(val fragment: BaseFragment, val highlightTop: Float, val kind: Int) : GuideListener {
    override fun onLayoutInflated(view: View, guide: Guide) {
        view.post(HighlightPositioner(view, fragment, highlightTop, kind))
        view.setOnClickListener { GuideCloseHandler(guide, kind).invoke(it) }
    }
}
