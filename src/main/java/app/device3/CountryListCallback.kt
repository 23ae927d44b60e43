/*
 * Fills the country list screen from a loaded list of countries, or shows the load error. The
 * countries are sorted by locale, then split into letter sections: a header Country is inserted
 * before the first country of each index letter, and the header's position is recorded in
 * indexMap. The adapter, list view and side bar letters are then built from that result.
 */
package app.device3

import app.ui.adapter.CountryAdapter
import app.ui.adapter.CountryItem
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import java.text.Collator
import java.util.Locale

/**
 * kind 0 fills the country list with the loaded countries, any other kind shows the load error.
 */
class CountryListCallback(val owner: RalnolixBasePresenter, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 requires p1 to be a non-null ArrayList of Country, which is sorted and
                // grown in place.
                val result = p1 as List<Country>?
                (owner.view as CountryListFragment?)?.apply {
                    val countryList = result!! as ArrayList<Country>
                    countryAdapter = CountryAdapter().also {
                        it.context = requireContext()
                        val resultList = mutableListOf<CountryItem>()
                        it.indexMap = LinkedHashMap()
                        // Sorting uses a Collator for Business.language, so names are ordered by
                        // that language's rules.
                        countryList.sortWith(compareBy(Collator.getInstance(Locale(Business.language))) {it.areaName})
                        var lastIndex = ""
                        // The list grows while header rows are inserted, so its size is read on every pass
                        var i = 0
                        while (i < countryList.size) {
                            val code = countryList[i]
                            // The index letter is the first pinyin character for Chinese and
                            // otherwise the first character of areaName, so both must be
                            // non-empty. For several languages, accented capitals are folded onto
                            // their plain letter.
                            val m = when (Business.language) {
                                "zh-CN", "zh-TW" -> code.pinyin.substring(0, 1)
                                "cs" -> code.areaName.substring(0, 1)
                                    .replace("Á", "A").replace("Č", "C").replace("Í", "I").replace("Ř", "R").replace("Š", "S")
                                "de" -> code.areaName.substring(0, 1).replace("Ä", "A").replace("Å", "A").replace("Ö", "O").replace("Ü", "U")
                                "hu" -> code.areaName.substring(0, 1).replace("Á", "A").replace("É", "E").replace("Í", "I").replace("Ó", "O")
                                    .replace("Ő", "O").replace("Ö", "O").replace("Ú", "U").replace("Ü", "U").replace("Ű", "U")
                                "fr" -> code.areaName.substring(0, 1).replace("Î", "I").replace("É", "E")
                                "pl" -> code.areaName.substring(0, 1).replace("Ą", "A").replace("Ć", "C").replace("Ę", "E")
                                    .replace("Ł", "L").replace("Ń", "N").replace("Ó", "O").replace("Ś", "S").replace("Ź", "Z").replace("Ż", "Z")
                                "sk" -> code.areaName.substring(0, 1).replace("Č", "C").replace("Í", "I").replace("Š", "S")
                                else -> code.areaName.substring(0, 1)
                            }
                            // A new index letter starts a section: insert a header row for it
                            if (m != lastIndex) {
                                // Inserting at i pushes the current country to i+1, and i++ then
                                // visits it again, this time as a plain item. Example: sorted
                                // [Albania, Algeria, Belgium] becomes [A, Albania, Algeria, B,
                                // Belgium] with indexMap {A=0, B=3}.
                                val codeElement = Country::class.java.newInstance().also {
                                    it.areaName = m
                                }
                                countryList.add(i, codeElement)
                                it.indexMap[m] = i
                                resultList.add(i, CountryItem(codeElement))
                                lastIndex = m
                            } else resultList.add(i, CountryItem(code))
                            i++
                        }
                        // The copy keeps resultList in step with countryList, one row per entry
                        // including headers.
                        it.countries = ArrayList(resultList)
                    }
                    // The country code column is shown only when launcherType is 2.
                    countryAdapter!!.showCountryCode = launcherType == 2
                    countryAdapter!!.notifyDataSetChanged()
                    lvCountry.adapter = countryAdapter
                    // The side bar letters are indexMap's keys in insertion order, "AB" in the
                    // example above.
                    var sb = ""
                    countryAdapter!!.indexMap.let {
                        for (key in it.keys) {
                            sb += key
                        }
                    }
                    // With an empty list there are no sections, and the side bar is left
                    // unchanged.
                    if (sb.isNotEmpty()) {
                        sideBar.setLetters(sb)
                        sideBar.postInvalidate()
                    }
                }
                Unit
            }
            else -> {
                // Any other kind treats p1 as a Throwable and shows its message.
                val it = p1 as Throwable
                (owner.view as CountryListFragment?)?.showMessage(it.message.toString())
                Unit
            }
        }
    }
}
