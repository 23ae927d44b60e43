/*
 * Keeps the side index bar in step with a scrolling country list: on each scroll it finds the
 * group header at or above the first visible row, looks up that header's area name among the
 * adapter's index-map keys, and highlights that position.
 */
package app.login.handlers

import android.widget.AbsListView
import app.ui.adapter.CountryItem
import app.util2.Logger2
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment

class CountryListScrollListener(val fragment: CountryListFragment) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Stays -1 when there is no adapter or no key matches, which leaves the side bar
        // untouched.
        var index = -1
        fragment.countryAdapter?.let { adapter ->
            val items = adapter.countries
            var item = items[firstVisibleItem] as CountryItem
            var i = firstVisibleItem
            // Walk back to the header item of the current initials group
            while (item.hasCode() != 0) {
                // The first pass rereads the starting row; the loop stops on the first row whose
                // hasCode() is 0.
                item = items[i] as CountryItem
                i--
            }
            val initials = item.country.areaName

            adapter.indexMap?.entries?.forEachIndexed { j, entry ->
                if (entry.key == initials) {
                    index = j
                }
            }
            Logger2.logError(
                    "getFirstVisibleItemInitialsIndex",
                    "s:${initials}, index:${index}")
        }
        // At the very bottom, e.g. first 10 + visible 8 == total 18, the bar moves only when index
        // equals letterLength.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            if (index == fragment.sideBar.letterLength && index != -1) {
                fragment.sideBar.setChoose(index)
            }
        } else if (index != -1) {
            fragment.sideBar.setChoose(index)
        }
    }

}
