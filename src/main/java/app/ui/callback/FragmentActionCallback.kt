package app.ui.callback

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import app.dialog.PumpDurationDialog
import com.lorrotor.ralnolix.api.Business
import app.listener.AccountType
import com.lorrotor.ralnolix.ui.activity.FragmentActivity
import com.lorrotor.ralnolix.ui.activity.SmartConfigActivity
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteTypeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment
import com.lorrotor.ralnolix.ui.widget.AddGuideView
import com.qmuiteam.qmui.arch.QMUIFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/**
 * Click handler of several pages, dialogs and views; kind picks what target is and does:
 * 6 the room page's add-device button (opens device pairing), 11 the add guide's OK (its
 * okClickListener), 12 the guest hint's "complete" row (target is a Context; opens account
 * completion), 13 the home picker's background (closes the popup), the dialogs' cancel buttons
 * (18, 20, 21, 23, 24, 26, 29: close the dialog) and every other kind a page's back button.
 * The (kind, callback, dialog) form is the pump duration dialog's confirm: callback gets the
 * picked seconds and the dialog closes.
 */
class FragmentActionCallback(val target: Any, val kind: Int) : (View) -> Unit {
    private var callback: ((Int) -> Unit)? = null

    constructor(kind: Int, callback: (Int) -> Unit, dialog: PumpDurationDialog) : this(dialog, kind) {
        this.callback = callback
    }

    override fun invoke(view: View) {
        val onConfirm = callback
        if (onConfirm != null) {
            val dialog = target as PumpDurationDialog
            onConfirm(dialog.durationPicker.getValue())
            dialog.dismiss()
            return
        }
        when (kind) {
            6 -> {
                val fragment = target as QMUIFragment
                fragment.startActivity(
                    QMUIFragmentActivity.intentOf(fragment.requireContext(), SmartConfigActivity::class.java, ChooseRealDeviceFragment::class.java, null)
                )
            }
            11 -> (target as AddGuideView).okClickListener?.onDismiss()
            12 -> {
                val context = target as Context
                // "CN" logins pick a completion type first; all others go straight to email completion.
                if (Business.loginIso == "CN") {
                    context.startActivity(QMUIFragmentActivity.intentOf(context, FragmentActivity::class.java, GuestCompleteTypeFragment::class.java, Bundle()))
                } else {
                    val bundle = Bundle()
                    bundle.putSerializable("type", AccountType.EMAIL)
                    context.startActivity(QMUIFragmentActivity.intentOf(context, FragmentActivity::class.java, GuestCompleteFragment::class.java, bundle))
                }
            }
            13 -> (target as PopupWindow).dismiss()
            18, 20, 21, 23, 24, 26, 29 -> (target as Dialog).dismiss()
            else -> (target as QMUIFragment).popBackStack()
        }
    }
}
