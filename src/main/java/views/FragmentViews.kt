package views

import android.view.View
import androidx.fragment.app.Fragment

/** Looks up a view of the fragment's root; a missing view throws, naming the lookup. */
object FragmentViews {
    @JvmStatic
    fun find(fragment: Fragment, id: Int, name: String): View =
        checkNotNull(fragment.requireView().findViewById<View>(id)) { name }

    @JvmStatic
    fun findFragmentView(fragment: Fragment, id: Int, name: String): View = find(fragment, id, name)

    @JvmStatic
    fun findView(fragment: Fragment, id: Int, name: String): View = find(fragment, id, name)
}
