package app.ui.listeners

import android.view.View
import app.dialog.InputDialog
import app.events.SearchBarEvent
import app.text2.ViewUtils
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeleteAccountFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInviteMemberFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment
import com.swmansion.rnscreens.SearchBarView


// Members moved verbatim out of FocusChangeListener (R8 leftover of library internals).
class FocusChangeListenerLibraryCases : View.OnFocusChangeListener {
    var mode: Int = 0
    var target: Any? = null

    override fun onFocusChange(view: View?, focused: Boolean) {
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

        } else if ((this.mode == 4)) {
            val searchBar = this.target as SearchBarView
            val surfaceId = searchBar.n
            // Focus sends code 10, blur sends 8, both tagged with the bar's surface and view id.
            if (focused) {
                searchBar.q(SearchBarEvent(surfaceId, (searchBar.id), 10))
            } else {
                searchBar.q(SearchBarEvent(surfaceId, (searchBar.id), 8))
            }
        }
    }

}
