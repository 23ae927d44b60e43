/*
 * Handles the timezone screen's clicks and dialog buttons, with one callback per instance chosen
 * by action. Action 0 leaves the screen directly or, when there are unsaved changes, goes through
 * a save/discard HintDialog whose buttons are instances 6 and 7 of this class. Actions 2 and 3
 * open the country list and the timezone picker. Actions 1, 5 and any action outside 0 to 6 save
 * the timezone, while 4 and 6 dismiss the InfoDialog in p1 and pop back.
 */
package app.listener.click

import android.os.Bundle
import app.dialog.InfoDialog
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneFragment
import com.lorrotor.ralnolix.ui.fragment.home.TimezoneSelectFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

// Click and dialog callbacks of TimezoneFragment; action selects which one this instance handles.
class TimezoneClickListener(val fragment: TimezoneFragment, val action: Int) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (action) {
            0 -> {
                if (fragment.hasUnsavedChanges()) {
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setMessage(LocaleText.getText(StringKey.SAVE_HINT))
                    builder.setNegativeButton(
                        LocaleText.getText(StringKey.BUTTON_DISCARD_TEXT),
                        TimezoneClickListener(fragment, 6)
                    )
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                        TimezoneClickListener(fragment, 7)
                    )
                    val dialog = builder.create(false)
                    dialog.show()
                } else {
                    fragment.popBackStack()
                }
            }

            1 -> {
                fragment.saveTimezone()
            }

            2 -> {
                val bundle = Bundle()
                bundle.putInt("launcher_type", 3)
                val countryListFragment = CountryListFragment()
                countryListFragment.arguments = bundle
                fragment.startFragment(countryListFragment)
            }

            3 -> {
                val currentCountry = fragment.selectedCountry
                // Without a selected country the click does nothing; otherwise the picker is given
                // the country's domainAbbreviation under "iso_code".
                if (currentCountry != null) {
                    val args = Bundle()
                    args.putString("iso_code", currentCountry.domainAbbreviation)
                    val currentTimezone = fragment.selectedTimezone
                    // The current timezone is added only when one is selected, so the picker may
                    // get no "timezone" entry.
                    if (currentTimezone != null) {
                        args.putParcelable("timezone", currentTimezone)
                    }
                    val selectFragment = TimezoneSelectFragment()
                    selectFragment.arguments = args
                    fragment.startFragment(selectFragment)
                }
            }

            4 -> {
                // p1 must be an InfoDialog, or the cast throws.
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }

            5 -> {
                fragment.saveTimezone()
            }

            6 -> {
                // Action 6 is the discard button set up by action 0; it dismisses the dialog
                // before popping.
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                fragment.popBackStack()
            }

            else -> {
                // Covers action 7, the save button of the action 0 dialog, and any other unlisted
                // value.
                fragment.saveTimezone()
            }
        }
    }
}
