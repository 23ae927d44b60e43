/*
 * Handles a tap on one of two account-type choices, phone for type 0 and email for any other type,
 * storing the choice on the fragment and checking the matching box.
 */
package app.login.handlers

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.login.BindAccountRetrieveFragment

class AccountTypeClickListener(val fragment: BindAccountRetrieveFragment, val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                fragment.phoneSelected = true
                fragment.imgPhoneSelected.isChecked = true
                // The email box is derived from phoneSelected, so the two boxes always end up
                // opposite.
                fragment.imgEmailSelected.isChecked = !fragment.phoneSelected
            }
            else -> {
                fragment.phoneSelected = false
                fragment.imgPhoneSelected.isChecked = false
                fragment.imgEmailSelected.isChecked = !fragment.phoneSelected
            }
        }
    }
}
