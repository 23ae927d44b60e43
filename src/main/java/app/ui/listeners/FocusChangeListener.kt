package app.ui.listeners

import android.view.View
import app.dialog.InputDialog
import app.events.SearchBarEvent
import app.text2.ViewUtils
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeleteAccountFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInviteMemberFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment
import com.swmansion.rnscreens.SearchBarView

class FocusChangeListener(
    private val target: Any,
    private val mode: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, focused: Boolean) {
        // The focused flag is ignored here; the controller decides whether the icon shows.
        if ((this.mode == 0)) {
            val controller = this.target as SearchBoxController
            controller.updateIcon(controller.shouldShowIcon())
        } else if ((this.mode == 1)) {
            val binding = this.target as ActivityPresenter
            binding.inputFocused = focused
            binding.refreshIcon()
            // Losing focus also clears the checked icon and popupStale, so nothing stays set after
            // the field loses focus.
            if (!focused) {
                binding.setIconChecked(false)
                binding.popupStale = false
            }
        } else if ((this.mode == 2)) {
            (this.target as RegisterFragment).etAccount.getText().length
        } else if ((this.mode == 3)) {
            val dialog = this.target as InputDialog
            if (focused) {
                dialog.underline.setSelected(true)
            } else {
                // On blur the underline stays selected only while the field holds text.
                dialog.underline.setSelected((dialog.inputField.text.toString().length > 0))
            }
        } else if ((this.mode == 4)) {
            val searchBar = this.target as SearchBarView
            val surfaceId = searchBar.n
            // Focus sends code 10, blur sends 8, both tagged with the bar's surface and view id.
            if (focused) {
                searchBar.q(SearchBarEvent(surfaceId, (searchBar.id), 10))
            } else {
                searchBar.q(SearchBarEvent(surfaceId, (searchBar.id), 8))
            }
        } else if ((this.mode == 5)) {
            val fragment = this.target as SpDeleteAccountFragment
            if (focused) {
                fragment.ivIcon.setSelected(true)
                fragment.line.setSelected(true)
            } else {
                // Icon and line stay selected after blur only while a password is entered.
                fragment.ivIcon.setSelected((fragment.etPassword.getText().length > 0))
                fragment.line.setSelected((fragment.etPassword.getText().length > 0))
            }
        } else {
            val fragment = this.target as SpInviteMemberFragment
            // Once an account is typed, focus changes leave the icon and line as they were.
            if ((ViewUtils.getTextLength(fragment.etAccount, "getText(...)") == 0)) {
                fragment.ivIcon1.setSelected(focused)
                fragment.line2.setSelected(focused)
            }
        }
    }
}
