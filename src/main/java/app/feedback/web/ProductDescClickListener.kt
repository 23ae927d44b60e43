package app.feedback.web

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.ProductDescFragment

/**
 * Mode 0 goes back in the web view or leaves the page, mode 1 leaves the page,
 * any other mode reloads the web view and hides the error view.
 */
class ProductDescClickListener(
    val fragment: ProductDescFragment,
    val mode: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            // Back steps through web history before leaving the fragment.
            0 -> if (fragment.wvProduct.canGoBack()) fragment.wvProduct.goBack() else fragment.navigateBack()
            1 -> fragment.navigateBack()
            else -> {
                fragment.wvProduct.reload()
                // The reloaded web view replaces the
                // error view.
                fragment.wvProduct.visibility = View.VISIBLE
                fragment.rlWebErr.visibility = View.GONE
            }
        }
    }
}
