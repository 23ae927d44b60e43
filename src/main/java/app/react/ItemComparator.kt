/*
 * Orders items for sorting, with kind choosing both the type each item is cast to and the
 * ordering. Event kinds, and any unlisted kind, put later timestamps first. Wi-Fi kinds put first
 * either entries with a stored preference or higher strength values. Currency, name and view kinds
 * sort ascending.
 */
package app.react

import android.view.View
import app.device2.EventTypeItem
import app.format.StringConcat
import app.util2.Preference
import com.lorrotor.ralnolix.bean.CurrencyBean
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.WIFIBean

class ItemComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(leftObj: Any?, rightObj: Any?): Int {
        return when (kind) {
            21 -> {
                val right = rightObj as EventBean
                val left = leftObj as EventBean
                // Right is passed before left, so order is descending; for example, left 200 and
                // right 100 gives a negative result, which puts left first.
                compareValues(right.timestamp, left.timestamp)
            }
            20 -> {
                val right = rightObj as EventBean
                val left = leftObj as EventBean
                compareValues(right.timestamp, left.timestamp)
            }
            19 -> {
                val right = rightObj as EventBean
                val left = leftObj as EventBean
                compareValues(right.timestamp, left.timestamp)
            }
            18 -> {
                val right = rightObj as WIFIBean
                // Reads the preference stored under "wifi_" plus the ssid, which yields "|" when
                // nothing is stored.
                val rightInfo: String by Preference(StringConcat.concat("wifi_", right.ssid), "|")
                val rightSaved = rightInfo != "|"
                val left = leftObj as WIFIBean
                val leftInfo: String by Preference(StringConcat.concat("wifi_", left.ssid), "|")
                // Since false sorts below true, a right entry with a stored value and a left entry
                // without one give a positive result, which puts stored entries first.
                compareValues(rightSaved, leftInfo != "|")
            }
            // Left strength 3 and right strength 5 give a positive result, which puts the higher
            // strength first.
            17 -> compareValues((rightObj as WIFIBean).strength, (leftObj as WIFIBean).strength)
            16 -> {
                val right = rightObj as WIFIBean
                // This matches kind 18.
                val rightInfo: String by Preference(StringConcat.concat("wifi_", right.ssid), "|")
                val rightSaved = rightInfo != "|"
                val left = leftObj as WIFIBean
                val leftInfo: String by Preference(StringConcat.concat("wifi_", left.ssid), "|")
                compareValues(rightSaved, leftInfo != "|")
            }
            15 -> compareValues((rightObj as WIFIBean).strength, (leftObj as WIFIBean).strength)
            14 -> {
                val right = rightObj as CurrencyBean
                val left = leftObj as CurrencyBean
                // Left comes first here, so codes sort ascending.
                compareValues(left.code, right.code)
            }
            13 -> {
                val right = rightObj as CurrencyBean
                val left = leftObj as CurrencyBean
                compareValues(left.code, right.code)
            }
            // Left 3 and right 7 give -4, so ascending by the first element, and an empty array
            // throws.
            12 -> (leftObj as IntArray)[0] - (rightObj as IntArray)[0]
            9 -> compareValues((rightObj as EventBean).timestamp, (leftObj as EventBean).timestamp)
            8 -> compareValues((rightObj as EventBean).timestamp, (leftObj as EventBean).timestamp)
            // This kind never returns a value: it throws ClassCastException, or
            // NullPointerException when both items are null.
            7 -> {
                if (leftObj == null) {
                    rightObj!!.javaClass
                    throw ClassCastException()
                }
                throw ClassCastException()
            }
            4 -> {
                val right = rightObj as EventTypeItem
                val left = leftObj as EventTypeItem
                compareValues(left.name, right.name)
            }
            0 -> {
                val right = rightObj as View
                val left = leftObj as View
                // Ascending by top edge, so views higher in their parent come first.
                left.top - right.top
            }
            else -> compareValues((rightObj as EventBean).timestamp, (leftObj as EventBean).timestamp)
        }
    }
}
