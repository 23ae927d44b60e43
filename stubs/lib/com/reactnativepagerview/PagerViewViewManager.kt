// Stand-in for react-native-pager-view's view manager (the library is not served). It registers the
// "RNCViewPager" component as a container that shows one child page at a time, the page the script
// selects through the "initialPage" prop.
package com.reactnativepagerview

import android.view.View
import android.widget.FrameLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

class PagerViewViewManager : ViewGroupManager<FrameLayout>() {
    override fun getName(): String = "RNCViewPager"

    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout = FrameLayout(reactContext)

    override fun addView(parent: FrameLayout, child: View, index: Int) {
        super.addView(parent, child, index)
        showPage(parent, (parent.tag as? Int) ?: 0)
    }

    @ReactProp(name = "initialPage", defaultInt = 0)
    fun setInitialPage(view: FrameLayout, page: Int) {
        view.tag = page
        showPage(view, page)
    }

    private fun showPage(view: FrameLayout, page: Int) {
        for (i in 0 until view.childCount) {
            view.getChildAt(i).visibility = if (i == page) View.VISIBLE else View.GONE
        }
    }
}
