package app.ui.callback

import android.view.View
import android.widget.AdapterView
import com.lorrotor.ralnolix.bean.SoilTypeDataBean
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSoilTypeFragment
import com.lorrotor.ralnolix.ui.fragment.home.CurrencySettingsFragment

/**
 * Row click of the choice lists: kind 1 picks the currency of CurrencySettingsFragment (the new
 * choice is marked and kept as selectedCurrency until saved); kind 0 picks the soil type of
 * SecondSensorSoilTypeFragment (kept with its param until saved).
 */
class SoilAndCurrencyItemClickListener(private val target: Any, private val kind: Int) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            // The soil type of the row (not the hint footer) is selected with its param, so Save
            // sends it; the list marks it.
            0 -> {
                val fragment = target as SecondSensorSoilTypeFragment
                val soil = parent?.getItemAtPosition(position) as? SoilTypeDataBean ?: return
                fragment.selectedSoilType = soil.getType()
                fragment.selectedParam = soil.param
                fragment.refreshUi()
            }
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
