/*
 * Handles clicks for HomeManagementFragment: index 0 goes back, and any other index starts home
 * creation. For a guest user, a guest hint dialog is shown instead of starting home creation. The
 * argument is cast to View before the index is checked, so every caller must pass a View.
 */
package app.listener.click

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class HomeManagementClickHandler : (Any?) -> Unit {

    /**
     * Selects the action that [invoke] performs on [fragment].
     */
    @JvmField
    val index: Int

    @JvmField
    val fragment: HomeManagementFragment

    constructor(fragment: HomeManagementFragment, index: Int): super() {
        this.index = index
        this.fragment = fragment
    }

    override fun invoke(any1: Any?) {
        val btn = any1 as View
        when (index) {
            0 -> {
                fragment.goBack()
            }
            else -> {
                if (Business.isGuest) { 
                    // A dialog that is still showing is dismissed before a new one replaces it in
                    // mHintDialog; one that is not showing is simply overwritten.
                    if (fragment.mHintDialog?.isShowing == true) {
                        fragment.mHintDialog?.dismiss()
                        fragment.mHintDialog = null
                    }
                    val builder = HintDialog.DialogBuilder(fragment.requireContext())
                    builder.setGuestHint()
                    val hintDialog = builder.create(false)
                    fragment.mHintDialog = hintDialog
                    hintDialog.show()
                } else {
                    val args = Bundle()
                    args.putBoolean("show_back_button", true)
                    val dialog = CreateHomeFragment()
                    dialog.arguments = args
                    fragment.startFragment(dialog)
                }
            }
        }
    }


}
