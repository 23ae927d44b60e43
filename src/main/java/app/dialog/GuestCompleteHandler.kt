/*
 * Click handler on a hint dialog. Type 0 closes the dialog and opens a guest-account completion
 * screen hosted in FragmentActivity, and every other type only closes it. Business.loginIso
 * decides which completion screen opens.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import app.listener.AccountType
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteTypeFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

class GuestCompleteHandler(
    private val builder: HintDialog.DialogBuilder,
    private val type: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (type) {
            0 -> {
                builder.dialog.dismiss()
                // The dialog is dismissed first, and then its context is used to start the new
                // screen.
                val activity = builder.dialog.context
                // With login region "CN" the user first lands on the completion-type screen with
                // an empty bundle. Any other region goes straight to the completion fragment.
                if (Business.loginIso == "CN") {
                    val intent = QMUIFragmentActivity.intentOf(
                        activity,
                        FragmentActivity::class.java,
                        GuestCompleteTypeFragment::class.java, Bundle()
                    )
                    activity.startActivity(intent)
                } else {
                    val bundle = Bundle()
                    // AccountType.EMAIL is passed under the key "type", so the completion fragment
                    // opens preset to email.
                    bundle.putSerializable("type", AccountType.EMAIL)
                    val intent = QMUIFragmentActivity.intentOf(
                        activity,
                        FragmentActivity::class.java,
                        GuestCompleteFragment::class.java, bundle
                    )
                    activity.startActivity(intent)
                }
            }
            else -> builder.dialog.dismiss()
        }
    }
}
