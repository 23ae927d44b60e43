/*
 * Click callback for a URL entry in a MultiModeAdapter. Both index branches do the same thing: at
 * click time they read adapter.extra. If it is null nothing happens. Otherwise they pass urlData
 * to its callback as a ChartWebActionHandler and then dismiss the dialog held by its
 * WebSelectDialog.DialogBuilder. If those objects have other types, the casts throw
 * ClassCastException.
 */
package app.ui.adapter

import android.view.View
import app.callback.ActionRunnable
import app.splash.ChartWebActionHandler
import com.lorrotor.ralnolix.bean.UrlData
import com.lorrotor.ralnolix.ui.widget.dialog.WebSelectDialog

class UrlSelectAction(
    val adapter: MultiModeAdapter,
    val urlData: UrlData,
    val index: Int
) : (View) -> Unit {

    override fun invoke(p1: View) {
        when (index) {
            0 -> {
                val urlAction = adapter.extra as ActionRunnable<*, *>?
                if (urlAction != null) {
                    (urlAction.callback as ChartWebActionHandler).invoke(urlData)
                    (urlAction.dialogBuilder as WebSelectDialog.DialogBuilder).dialog.dismiss()
                }
            }

            else -> {
                val urlAction = adapter.extra as ActionRunnable<*, *>?
                if (urlAction != null) {
                    (urlAction.callback as ChartWebActionHandler).invoke(urlData)
                    (urlAction.dialogBuilder as WebSelectDialog.DialogBuilder).dialog.dismiss()
                }
            }
        }
    }
}
