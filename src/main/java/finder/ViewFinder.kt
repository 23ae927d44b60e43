package finder

import android.view.View
import androidx.fragment.app.Fragment
import app.util2.AppUtils

/** Looks up the views of a fragment's layout, failing with the given message when one is absent. */
object ViewFinder {
    @JvmStatic
    fun findView(fragment: Fragment, id: Int, message: String): View =
        checkNotNull(fragment.requireView().findViewById<View>(id)) { message }

    @JvmStatic
    fun find(fragment: Fragment, id: Int, message: String): View = findView(fragment, id, message)

    @JvmStatic
    fun findChooseRealDeviceView(fragment: Fragment, id: Int, message: String): View = findView(fragment, id, message)

    /** The view of the fragment's layout whose id has this resource name. */
    @JvmStatic
    fun findRealDeviceViewByName(fragment: Fragment, message: String, name: String): View? =
        AppUtils.findViewByName(checkNotNull(fragment.view) { message }, name)

    @JvmStatic
    fun findViewByName(root: View, name: String): View? = AppUtils.findViewByName(root, name)
}
