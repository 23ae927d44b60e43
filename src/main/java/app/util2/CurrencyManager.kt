package app.util2

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.CurrencyBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object CurrencyManager {
    val preference = Preference("currency_list", "")
    private val currencyStr by preference

    val gson = Gson()

    fun getCurrencyList(): ArrayList<CurrencyBean> {
        val token = object : TypeToken<ArrayList<CurrencyBean>>() {}.type
        // An empty stored string returns a new empty list rather than being passed to Gson.
        if (currencyStr.isEmpty()) {
            return ArrayList()
        }
        return gson.fromJson(currencyStr, token)
    }

    fun getCurrencySymbol(): String {

        val currency = Business.mHome?.currency ?: 0
        val currencyList = getCurrencyList()
        var symbol: String = "$"
        // A currency code of 0 or no matching entry keeps "$". If several entries share the code,
        // the last one's name wins.
        if (currency != 0) {
            val filteredList = ArrayList<CurrencyBean>()
            for (item in currencyList) {
                if (item.code == currency) {
                    filteredList.add(item)
                }
            }
            for (item in filteredList) {
                symbol = item.name
            }
        }
        return symbol
    }
}
