/*
 * Hides the soft keyboard of the search fragment's input field whenever the watched view loses
 * focus; gaining focus does nothing.
 */
package sydaTra

import android.view.View
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.SearchProductFragment

class SearchFocusListener(
    val fragment: SearchProductFragment
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            BaseFragment.hideKeyboard(fragment.etSearchContent)
        }
    }
}
