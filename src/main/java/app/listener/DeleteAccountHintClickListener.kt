/*
 * Handles clicks on the delete-account hint screen, with the action chosen by the constructor
 * mode. Mode 0 opens a new DeleteAccountFragment on top of this one, while 1 and any other value
 * both pop the back stack.
 */
package app.listener

import android.view.View

import com.lorrotor.ralnolix.ui.fragment.account.DeleteAccountFragment
import com.lorrotor.ralnolix.ui.fragment.account.DeleteAccountHintFragment

class DeleteAccountHintClickListener(val fragment: DeleteAccountHintFragment, val mode: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> onContinueClick(view)
            1 -> onBackClick(view)
            else -> onCancelClick(view)
        }
    }

    private fun onContinueClick(view: View) {
        val deleteFragment = DeleteAccountFragment()
        deleteFragment.arguments = null
        fragment.startFragment(deleteFragment)
    }
    private fun onBackClick(view: View) {
        fragment.popBackStack()
    }

    private fun onCancelClick(view: View) {
        fragment.popBackStack()
    }
}
