/*
 * Dismisses the given guide whenever it is invoked with a view, whatever the index.
 */
package device.ui.handlers

import android.view.View
import app.guide.Guide

class GuideCloseHandler(val guide: Guide, val index: Int) : Function1<View, Unit> {
    override fun invoke(view: View) {
        when (index) {
            0 -> {
                guide.dismiss()
            }
            else -> {
                guide.dismiss()
            }
        }
    }

}
