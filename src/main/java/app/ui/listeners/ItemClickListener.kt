/*
 * An item click listener with two roles chosen by mode. Mode 0 handles dropdown clicks for a
 * MaterialAutoCompleteTextView: it resolves the clicked item, hands it to the view's static
 * helper, forwards the click to the view's own listener, then dismisses the popup. Other modes
 * debounce through the shared Business.lastClickTime before calling an ItemSelectListener.
 */
package app.ui.listeners

import android.view.View
import android.widget.AdapterView
import app.dialog.ItemSelectListener
import com.lorrotor.ralnolix.api.Business
import com.google.android.material.textfield.MaterialAutoCompleteTextView

class ItemClickListener(
    private val target: Any,
    private val mode: Int
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if ((this.mode == 0)) {
            val view2 = this.target as MaterialAutoCompleteTextView
            val listPopupWindow = view2.e
            var item: Any?
            if ((position < 0)) {
                item = if (listPopupWindow.z.isShowing()) listPopupWindow.c.getSelectedItem() else null
            } else {
                item = view2.getAdapter().getItem(position)
            }
            MaterialAutoCompleteTextView.a(view2, item)
            val itemClickListener = view2.getOnItemClickListener()
            if (itemClickListener != null) {
                var selectedView: View? = view
                var selectedItemPosition: Int = position
                var selectedItemId: Long = id
                // A missing view or a negative position takes view, position and id from that same
                // selection; when it is not showing, the listener gets null, -1 and
                // Long.MIN_VALUE.
                if (selectedView == null || (position < 0)) {
                    selectedView = if (listPopupWindow.z.isShowing()) listPopupWindow.c.getSelectedView() else null
                    selectedItemPosition = if (listPopupWindow.z.isShowing()) listPopupWindow.c.getSelectedItemPosition() else -1
                    selectedItemId = if (listPopupWindow.z.isShowing()) listPopupWindow.c.getSelectedItemId() else Long.MIN_VALUE
                }
                itemClickListener.onItemClick(listPopupWindow.c, selectedView, selectedItemPosition, selectedItemId)
            }
            listPopupWindow.dismiss()
        } else {
            // Ignore clicks that come within 500 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            // With the last click at 10,000, a click at 10,300 is dropped and one at 10,500
            // passes; Math.abs also passes a clock that went back 500 ms or more.
            if ((Math.abs((currentTimeMillis - Business.lastClickTime)) >= 500L)) {
                // Only accepted clicks move the timestamp, so repeated rejected taps do not extend
                // the wait.
                Business.lastClickTime = currentTimeMillis
                (this.target as ItemSelectListener).onItemClicked(parent!!, view!!, position, id)
            }
        }
    }
}
