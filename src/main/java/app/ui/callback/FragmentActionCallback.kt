package app.ui.callback

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import app.dialog.PumpDurationDialog
import app.listener.AccountType
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteTypeFragment
import com.lorrotor.ralnolix.ui.widget.AddGuideView
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/**
 * Click handler shared by pages, dialogs and views; [kind] picks what a click on the view does
 * with [receiver] (the page, dialog, popup or view that set it) and [argument].
 */
class FragmentActionCallback(
    val kind: Int,
    val receiver: Any?,
    val argument: Any?
) : (View) -> Unit {

    constructor(owner: Any, kind: Int) : this(kind, owner, null)

    override fun invoke(view: View) {
        when (kind) {
            // A page's back button.
            0, 2, 4, 5, 7, 8, 10 -> (receiver as QMUIFragment).popBackStack()
            // The room page's add button opens the device chooser.
            6 -> {
                val fragment = receiver as BaseFragment
                fragment.startActivity(Intent(fragment.getHostContext(), SmartConfigActivity::class.java))
            }
            // The add guide's OK button hands on to its listener.
            11 -> (receiver as AddGuideView).okClickListener?.onDismiss()
            12 -> {
                val dialog = argument
                if (dialog is PumpDurationDialog) {
                    // The pump duration's confirm button hands on the chosen seconds.
                    @Suppress("UNCHECKED_CAST")
                    (receiver as (Int) -> Unit).invoke(dialog.durationPicker.getValue())
                    dialog.dismiss()
                } else {
                    // The guest hint's row opens account completion; "CN" logins choose the type first.
                    val context = receiver as Context
                    if (Business.loginIso == "CN") {
                        context.startActivity(QMUIFragmentActivity.intentOf(context, FragmentActivity::class.java, GuestCompleteTypeFragment::class.java, Bundle()))
                    } else {
                        val args = Bundle().apply { putSerializable("type", AccountType.EMAIL) }
                        context.startActivity(QMUIFragmentActivity.intentOf(context, FragmentActivity::class.java, GuestCompleteFragment::class.java, args))
                    }
                }
            }
            // A click on the home popup's background closes it.
            13 -> (receiver as PopupWindow).dismiss()
            // A dialog's cancel button.
            else -> (receiver as Dialog).dismiss()
        }
    }
}
