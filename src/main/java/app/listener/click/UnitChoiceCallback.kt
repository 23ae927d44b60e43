/*
 * Handles the row picked in a unit picker opened by UnitSettingsCallback. Position indexes the
 * given list, whose rows must be DateFormat for kind 0 and CurrencyBean for any other kind, or the
 * cast throws. Each choice updates both the visible text and the fragment's stored value.
 */
package app.listener.click

import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.bean.CurrencyBean
import com.lorrotor.ralnolix.bean.DateFormat
import com.lorrotor.ralnolix.ui.fragment.home.UnitSettingsFragment

// kind 0 applies a chosen date format, any other kind a chosen currency
class UnitChoiceCallback(
    private val list: ArrayList<*>,
    private val fragment: UnitSettingsFragment,
    private val kind: Int
) : Function1<Int, Unit> {

    override fun invoke(position: Int) {
        when (kind) {
            0 -> {
                val item = list[position] as DateFormat
                fragment.tvDate.text = item.format
                fragment.dateFormatCode = item.id
            }
            else -> {
                val item = list[position] as CurrencyBean
                // A currency with code 0 shows the localized COMMON_OTHERS text instead of its own
                // name.
                val name = if (item.code == 0) LocaleText.getText(StringKey.COMMON_OTHERS) else item.name
                fragment.tvCurrencyValue.text = name
                fragment.currentCurrency = item.code
            }
        }
    }
}
