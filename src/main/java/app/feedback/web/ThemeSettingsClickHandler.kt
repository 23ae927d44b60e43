/*
 * Applies the choice made on the theme settings screen. Type 0 goes back. Types 1 to 4 and the
 * fallback each store a themeFlag from 0 to 4 in the fragment, set a matching style on the hosting
 * AppCompatActivity, and call refreshSelection last.
 */
package app.feedback.web

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorrotor.ralnolix.ui.fragment.ThemeSettingsFragment
import app.util2.AppUtils

class ThemeSettingsClickHandler(val fragment: ThemeSettingsFragment, val type: Int) : Function1<View, Unit> {

    // the numbers passed to setTheme are theme style resource ids
    override fun invoke(view: View) {
        when (this.type) {
            0 -> {
                this.fragment.navigateBack()
            }
            1 -> {
                this.fragment.themeFlag = 0
                // If no AppCompatActivity is found, setTheme is skipped, but themeFlag is still
                // stored and the selection refreshed.
                val activity: AppCompatActivity? = AppUtils.getAppCompatActivity(this.fragment)
                // Activity.setTheme applies to views inflated afterwards; views already on screen
                // keep their current styling.
                activity?.setTheme(2131952865)
                this.fragment.refreshSelection()
            }
            2 -> {
                this.fragment.themeFlag = 1
                val activity2: AppCompatActivity? = AppUtils.getAppCompatActivity(this.fragment)
                activity2?.setTheme(2131952866)
                this.fragment.refreshSelection()
            }
            3 -> {
                this.fragment.themeFlag = 2
                val activity3: AppCompatActivity? = AppUtils.getAppCompatActivity(this.fragment)
                activity3?.setTheme(2131952867)
                this.fragment.refreshSelection()
            }
            4 -> {
                this.fragment.themeFlag = 3
                val activity4: AppCompatActivity? = AppUtils.getAppCompatActivity(this.fragment)
                activity4?.setTheme(2131952868)
                this.fragment.refreshSelection()
            }
            else -> {
                // Every type above 4 selects flag 4 and the last style.
                this.fragment.themeFlag = 4
                val activity5: AppCompatActivity? = AppUtils.getAppCompatActivity(this.fragment)
                activity5?.setTheme(2131952869)
                this.fragment.refreshSelection()
            }
        }
    }
}
