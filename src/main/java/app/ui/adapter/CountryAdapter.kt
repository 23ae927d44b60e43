package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.bundle.BundleUtils
import app.text2.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.Country

/**
 * Adapter used to present a list of countries.  Items of view type 0 use a
 * single label layout; all other items show the country name and its
 * dialling code, the code being visible only when [showCountryCode] is set.
 * View holders are cached in the row's tag for reuse.  The companion holds
 * helpers that compare names by custom alphabets and strip accents from
 * area names.
 */
class CountryAdapter : BaseAdapter() {

    /**
     * Whether the trailing country code should be displayed.
     */
    var showCountryCode = false

    lateinit var context: Context

    /**
     * The items currently displayed; each is a [CountryItem].
     */
    lateinit var countries: ArrayList<Any>

    lateinit var indexMap: LinkedHashMap<Any, Any>

    /**
     * countries must be assigned before the adapter is queried. Reading a lateinit property before
     * then throws.
     */
    override fun getCount(): Int = countries.size

    override fun getItem(position: Int): Any = countries[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * hasCode() must return 0 or 1, because getViewTypeCount() is 2. ListView only recycles a row
     * into a position of the same type.
     */
    override fun getItemViewType(position: Int): Int {
        // The item itself tells which of the two layouts it uses.
        return (countries[position] as CountryItem).hasCode()
    }

    /**
     * Returns a view for the item at [position].  Views are cached via a
     * holder stored in the tag.  View type 0 uses the single label layout;
     * otherwise the name and code layout is used, where the code is made
     * invisible unless [showCountryCode] is set.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val ctx = context
        val countryItem = countries[position] as CountryItem
        var rowView = convertView
        if (getItemViewType(position) == 0) {
            // Label layout
            val holder: LabelHolder
            if (rowView == null) {
                holder = LabelHolder()
                rowView = LayoutInflater.from(ctx).inflate(R.layout.item_country_label, null)
                holder.titleText = rowView.findViewById<TextView>(R.id.item_country_label_title)
                rowView.tag = holder
            } else {
                // The tag cast holds because recycled rows arrive grouped by view type.
                holder = rowView.tag as LabelHolder
            }
            holder.titleText?.let { ViewUtils.applyLevel3ContentFont(it) }
            holder.titleText?.text = countryItem.country.areaName
        } else {
            // Name and code layout
            val holder: DoubleTextHolder
            if (rowView == null) {
                holder = DoubleTextHolder()
                rowView = LayoutInflater.from(ctx).inflate(R.layout.item_country_double, null)
                holder.titleText = rowView.findViewById<TextView>(R.id.item_four_title)
                holder.subtitleText = rowView.findViewById<TextView>(R.id.item_four_subtitle)
                rowView.tag = holder
            } else {
                holder = rowView.tag as DoubleTextHolder
            }
            holder.titleText?.let { BundleUtils.applyContentFont(it) }
            holder.titleText?.text = countryItem.country.areaName
            // The code text is set even while it is hidden, so showing it later needs no rebind.
            holder.subtitleText?.text = "+" + countryItem.country.code
            if (showCountryCode) {
                holder.subtitleText?.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the code's space, so names line up whether or
                // not it is shown.
                holder.subtitleText?.visibility = View.INVISIBLE
            }
        }
        // Both branches assign rowView, so it is never null here.
        return rowView!!
    }

    companion object {
        /**
         * Compares two names character by character by their position in
         * the alphabet below; characters missing from it count as -1.  If
         * one name is a prefix of the other, the shorter one comes first.
         */
        fun compareNamesWithNordicAlphabet(a: String, b: String): Int {
            // Comparison is case-sensitive: every listed capital sorts before every listed
            // lowercase letter. Characters absent from the alphabet get -1 and sort before all
            // listed ones. Example: "Ab" vs "Äb" compares 5 with 6 and returns -1.
            val alphabet = " ()-.A\u00c4\u00c5BCDEFGHIJKLMNO\u00d6PQRSTUVWXYZa\u00e3\u00e4bc\u00e7de\u00e9fghi\u00edjklmno\u00f6pqrstu\u00fcvwxyz\u00df"
            val minLength = Math.min(a.length, b.length)
            for (i in 0 until minLength) {
                val indexA = alphabet.indexOf(a[i])
                val indexB = alphabet.indexOf(b[i])
                if (indexA != indexB) {
                    // Returns the raw index difference, so callers should rely only on its sign.
                    return indexA - indexB
                }
            }
            if (a.length != b.length) {
                // When one name is a prefix of the other, the shorter one sorts first: "Ab" before
                // "Abc".
                return if (minLength == a.length) -1 else 1
            }
            return 0
        }

        /**
         * Like [compareNamesWithNordicAlphabet], but with the Hungarian
         * alphabet and its diacritics.
         */
        fun compareNamesWithHungarianAlphabet(a: String, b: String): Int {
            // Vowel variants sort right after their base letter, e.g. O, Ó, Ö, Ő.
            val alphabet = " ()-.A\u00c1BCDE\u00c9FGHI\u00cdJKLMNO\u00d3\u00d6\u0150PQRSTU\u00da\u00dc\u0170VWXYZa\u00e1bcde\u00e9fghi\u00edjklmno\u00f3\u00f6\u0151pqrstu\u00fa\u00fc\u0171vwxyz"
            val minLength = Math.min(a.length, b.length)
            for (i in 0 until minLength) {
                val indexA = alphabet.indexOf(a[i])
                val indexB = alphabet.indexOf(b[i])
                if (indexA != indexB) {
                    return indexA - indexB
                }
            }
            if (a.length != b.length) {
                return if (minLength == a.length) -1 else 1
            }
            return 0
        }

        // The following helper functions return a copy of the country whose
        // area name has some accented capitals replaced by plain letters.

        fun stripNordicAccents(country: Country): Country {
            // Only capital letters are replaced, so lowercase accented letters pass through
            // unchanged.
            val translated = country.copy()
            translated.areaName = country.areaName
                .replace("\u00c4", "A")
                .replace("\u00c5", "A")
                .replace("\u00d6", "O")
                .replace("\u00dc", "U")
            return translated
        }

        fun stripFrenchAccents(country: Country): Country {
            val translated = country.copy()
            translated.areaName = country.areaName
                .replace("\u00ce", "I")
                .replace("\u00c9", "E")
            return translated
        }

        fun stripHungarianAccents(country: Country): Country {
            val translated = country.copy()
            translated.areaName = country.areaName
                .replace("\u00c1", "A")
                .replace("\u00c9", "E")
                .replace("\u00cd", "I")
                .replace("\u00d3", "O")
                .replace("\u0150", "O")
                .replace("\u00d6", "O")
                .replace("\u00da", "U")
                .replace("\u00dc", "U")
                .replace("\u0170", "U")
            return translated
        }

        fun stripPolishAccents(country: Country): Country {
            val translated = country.copy()
            translated.areaName = country.areaName
                .replace("\u0104", "A")
                .replace("\u0106", "C")
                .replace("\u0118", "E")
                .replace("\u0141", "L")
                .replace("\u0143", "N")
                .replace("\u00d3", "O")
                .replace("\u015a", "S")
                .replace("\u0179", "Z")
                .replace("\u017b", "Z")
            return translated
        }

        fun stripCzechAccents(country: Country): Country {
            val translated = country.copy()
            translated.areaName = country.areaName
                .replace("\u00c1", "A")
                .replace("\u010c", "C")
                .replace("\u00cd", "I")
                .replace("\u0158", "R")
                .replace("\u0160", "S")
            return translated
        }

        /**
         * Handles a smaller set than stripCzechAccents: Á and Ř are left as they are.
         */
        fun stripCaronAccents(country: Country): Country {
            val translated = country.copy()
            translated.areaName = country.areaName
                .replace("\u010c", "C")
                .replace("\u00cd", "I")
                .replace("\u0160", "S")
            return translated
        }
    }
}
