package ui

import android.content.Intent
import android.view.View
import com.lorrotor.ralnolix.smartPlus.ui.activity.SmartRnActivity
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartManageFragment

/**
 * Buttons of the smart-scene tab: kinds 0 (the "+" button) and 1 (the empty list's create button)
 * open the scene editor on a new scene (SmartRnActivity without a scene id), kind 2 (settings)
 * opens the scene management page.
 */
class SpClickListener(val fragment: SpSmartFragment, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0, 1 -> fragment.startActivity(Intent(fragment.getHostContext(), SmartRnActivity::class.java))
            else -> fragment.startFragment(SpSmartManageFragment())
        }
    }
}
