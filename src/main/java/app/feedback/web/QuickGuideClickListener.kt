package app.feedback.web

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.QuickGuideFragment

/**
 * Mode 0 leaves the page, any other mode reloads the web view and hides the error view.
 */
class QuickGuideClickListener(
    val fragment: QuickGuideFragment,
    val mode: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> fragment.navigateBack()
            else -> {
                fragment.wvContent.reload()
                // The reloaded web view replaces the
                // error view.
                fragment.wvContent.visibility = View.VISIBLE
                fragment.rlWebErr.visibility = View.GONE
            }
        }
    }
}
