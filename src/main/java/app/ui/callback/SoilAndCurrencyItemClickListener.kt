package app.ui.callback

import android.view.View
import android.widget.AdapterView
import com.lorrotor.ralnolix.ui.fragment.home.CurrencySettingsFragment

/**
 * Row click of the choice lists: kind 1 picks the currency of CurrencySettingsFragment (the new
 * choice is marked and kept as selectedCurrency until saved); kind 0 is the soil type list of
 * SecondSensorSoilTypeFragment.
 */
class SoilAndCurrencyItemClickListener(private val target: Any, private val kind: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            1 -> {
                val fragment = target as CurrencySettingsFragment
                if (position !in fragment.currencies.indices) return
                val code = fragment.currencies[position].code
                fragment.selectedCurrency = code
                fragment.currencies.forEach { it.isSelected = it.code == code }
                fragment.adapter.notifyDataSetChanged()
            }
        }
    }
}
