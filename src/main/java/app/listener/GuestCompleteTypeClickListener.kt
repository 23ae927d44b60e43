/*
 * Handles clicks on the screen that picks how a guest account is completed: 0 pops the back stack,
 * 1 chooses phone and any other value chooses email. Both choices record the type on this fragment
 * and pass it as the serializable "type" argument of a new GuestCompleteFragment.
 */
package app.listener

import android.os.Bundle
import android.view.View

import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteTypeFragment

class GuestCompleteTypeClickListener(val fragment: GuestCompleteTypeFragment, val mode: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> onBackClick(view)
            1 -> onPhoneClick(view)
            else -> onEmailClick(view)
        }
    }

    private fun onBackClick(view: View) {
        fragment.popBackStack()
    }
    private fun onPhoneClick(view: View) {
        fragment.registerType = AccountType.PHONE
        val bundle = Bundle();
        bundle.putSerializable("type", fragment.registerType)
        // This local shadows the fragment property, so the following lines need this.fragment to
        // reach the screen that starts the new one.
        val fragment = GuestCompleteFragment()
        fragment.arguments = bundle
        this.fragment.startFragment(fragment)
    }

    private fun onEmailClick(view: View) {
        fragment.registerType = AccountType.EMAIL
        val bundle = Bundle();
        bundle.putSerializable("type", fragment.registerType)
        val fragment = GuestCompleteFragment()
        fragment.arguments = bundle
        this.fragment.startFragment(fragment)
    }
}
