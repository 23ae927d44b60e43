package app.widget

import android.view.View
import com.google.android.material.search.SearchView

// R8 leftover of library internals moved out of MultiTextWatcher (its onTextChanged kind 0, Material
// SearchView internals): nothing in the app constructs this kind. Kept verbatim; not built.
class MultiTextWatcherLibraryCases(val target: Any, val kind: Int) {
    fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> {
                val searchView: SearchView = target as SearchView
                // The view behind k is shown only while the query has at least one character.
                if (s.isNotEmpty()) {
                    searchView.k.visibility = View.VISIBLE
                } else {
                    searchView.k.visibility = View.GONE
                }
            }
        }
    }
}
