/*
 * Acts as a Runnable that sizes a guide tip view and moves it so its bottom sits 8 dp above the
 * highlight's top edge. run measures the view at its available width, logs the result, switches it
 * to full width, wrap-content height and top gravity, then sets its Y offset; both index branches
 * follow the same steps.
 */
package device.ui.handlers

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorrotor.ralnolix.base.BaseFragment
import app.util2.Logger2
import display.DensityUtils

// Places the guide tips view just above the highlighted area.
class HighlightPositioner(val view: View, val fragment: BaseFragment, val highlightTop: Float, val index: Int) : Runnable {
    /**
     * Builds an exact width spec from the parent's width minus its horizontal padding and the
     * view's side margins. For example, a 1080 px parent with 24 px padding and 16 px margins on
     * each side gives 1080 - 48 - 32 = 1000. With no View parent, or a result of zero or less, it
     * falls back to an unspecified spec.
     */
    private fun widthSpec(): Int {
        val parent = view.parent as? View
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
        val width = if (parent == null) 0 else parent.width - parent.paddingLeft - parent.paddingRight -
                (lp?.leftMargin ?: 0) - (lp?.rightMargin ?: 0)
        return if (width > 0) View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    }
    override fun run() {
        when (index) {
            0 -> {
                // The view is measured at the parent's width with an unspecified height to get its
                // wrapped size before the next layout pass.
                view.measure(
                    widthSpec(), View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
                    )
                )
                val viewHeight = view.measuredHeight
                val viewWidth = view.measuredWidth
                Logger2.logError(
                    fragment.logTag,
                    "highlightTop:$highlightTop, viewHeight:$viewHeight，viewWidth:$viewWidth"
                )
                // The cast throws if the view's layout params are not FrameLayout.LayoutParams,
                // which are needed to set gravity.
                var params = view.getLayoutParams() as FrameLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.TOP
                view.setLayoutParams(params)
                // For example, with highlightTop 600, measured height 200 and 8 dp equal to 24 px
                // at 3x density, Y becomes 600 - 200 - 24 = 376.
                view.setY(highlightTop - viewHeight - DensityUtils.dpToPx(
                    fragment.hostContext,
                    8
                ).toFloat())
            }
            else -> {
                view.measure(
                    widthSpec(), View.MeasureSpec.makeMeasureSpec(
                        View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
                    )
                )
                val viewHeight = view.measuredHeight
                val viewWidth = view.measuredWidth
                Logger2.logError(
                    fragment.logTag,
                    "highlightTop:$highlightTop, viewHeight:$viewHeight，viewWidth:$viewWidth"
                )
                var params = view.getLayoutParams() as FrameLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.TOP
                view.setLayoutParams(params)
                view.setY(highlightTop - viewHeight - DensityUtils.dpToPx(
                    fragment.hostContext,
                    8
                ).toFloat())
            }
        }

    }

}
