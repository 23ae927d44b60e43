/*
 * Reports a host view to accessibility services, with behaviour chosen by the constructor's kind.
 * Kind 0 casts the host to NestedScrollView, presents it as a ScrollView with its scroll position
 * and range, offers only the scroll actions that fit the current position, and pages by one
 * visible height when such an action arrives. The other kinds only adjust node info after the
 * shared call to a, and kind 2 also sets the event class from a view tag. Every kind but 0 leaves
 * actions to the base class.
 */
package accessibility

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import com.facebook.react.uimanager.y_2
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * kind is checked on every callback, so each host needs a delegate whose kind matches its type;
 * kind 0 throws ClassCastException for a host that is not a NestedScrollView.
 */
class ScrollViewAccessibilityDelegate(val kind: Int) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        when (kind) {
            0 -> {
                super.onInitializeAccessibilityEvent(host, event)
                val nestedScrollView = host as NestedScrollView
                event.setClassName(ScrollView::class.java.getName())
                val z: Boolean = nestedScrollView.getScrollRange() > 0
                event.setScrollable(z)
                event.setScrollX(nestedScrollView.getScrollX())
                event.setScrollY(nestedScrollView.getScrollY())
                event.setMaxScrollX(nestedScrollView.getScrollX())
                event.setMaxScrollY(nestedScrollView.getScrollRange())
            }
            2 -> {
                super.onInitializeAccessibilityEvent(host, event)
                // The class name changes only when the tag stored under this id is a y_2; any
                // other tag, or none, keeps the class set by super.
                val tag = host.getTag(2131296320)
                if (tag is y_2) {
                    event.setClassName(J4.a_2.q(tag))
                }
            }
            else -> super.onInitializeAccessibilityEvent(host, event)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        when (kind) {
            0 -> {
                a.onInitializeAccessibilityNodeInfo(host, info.a)
                val nestedScrollView = host as NestedScrollView
                info.setClassName(ScrollView::class.java.getName())
                // A disabled view, or one whose content fits (range 0), gets no scroll actions and
                // is not marked scrollable. Example: with range 500, scrollY 0 adds only forward
                // and down, scrollY 500 only backward and up, and scrollY 200 adds all four.
                if (nestedScrollView.isEnabled()) {
                    val scrollRange: Int = nestedScrollView.getScrollRange()
                    if (scrollRange > 0) {
                        info.setScrollable(true)
                        if (nestedScrollView.getScrollY() > 0) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD)
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP)
                        }
                        if (nestedScrollView.getScrollY() < scrollRange) {
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD)
                            info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN)
                        }
                    }
                }
            }
            1 -> {
                val obj: AccessibilityNodeInfo = info.a
                a.onInitializeAccessibilityNodeInfo(host, obj)
                // When DrawerLayout.j(host) returns false, info.b is set to -1 and the wrapped
                // node's parent is cleared.
                if (!DrawerLayout.j(host)) {
                    info.b = -1
                    obj.setParent(null)
                }
            }
            2 -> {
                a.onInitializeAccessibilityNodeInfo(host, info.a)
                val tagValue = J4.a_2.n(host)
                if (tagValue != null) {
                    info.setClassName(J4.a_2.q(tagValue))
                }
            }
            3 -> {
                a.onInitializeAccessibilityNodeInfo(host, info.a)
                info.o(null)
            }
            4 -> {
                a.onInitializeAccessibilityNodeInfo(host, info.a)
                info.setScrollable(false)
            }
            else -> {
                a.onInitializeAccessibilityNodeInfo(host, info.a)
                info.o(null)
            }
        }
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return when (kind) {
            0 -> {
                // Base-class handling comes first; the paging below runs only for actions it
                // declines.
                val perform: Boolean = super.performAccessibilityAction(host, action, args)
                if (perform) {
                    return perform
                }
                val nestedScrollView = host as NestedScrollView
                if (nestedScrollView.isEnabled()) {
                    var height: Int = nestedScrollView.getHeight()
                    val rect: Rect = Rect()
                    // The on-screen visible height replaces the layout height only when the view
                    // has no transform and is at least partly visible, so a clipped view pages by
                    // the part that shows.
                    if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
                        height = rect.height()
                    }
                    // Page up or down by the visible height minus vertical padding
                    if (action != 4096) {
                        // Action 4096 skips this block and goes straight to the forward paging
                        // below; 8192 or the scroll-up id page backward; the scroll-down id falls
                        // through to forward; any other action returns false.
                        if (action == 8192 || action == android.R.id.accessibilityActionScrollUp) {
                            val paddingTop: Int = (height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop()
                            // Clamped at 0. Example: height 1000 with paddings 20 and 30 gives a
                            // page of 950; from scrollY 400 the target is max(-550, 0) = 0, so u
                            // gets a y delta of -400 and true is returned; from scrollY 0 nothing
                            // changes and false is returned.
                            val i: Int = Math.max(nestedScrollView.getScrollY() - paddingTop, 0)
                            if (i != nestedScrollView.getScrollY()) {
                                nestedScrollView.u(0 - nestedScrollView.getScrollX(), i - nestedScrollView.getScrollY(), true)
                                return true
                            }
                            return false
                        }
                        if (action != android.R.id.accessibilityActionScrollDown) {
                            return false
                        }
                    }
                    val paddingTop2: Int = (height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop()
                    // Clamped at the scroll range. Example: page 950, scrollY 1500 and range 2000
                    // give min(2450, 2000) = 2000 and a y delta of 500; at scrollY 2000 the target
                    // equals the position, so nothing moves.
                    val min: Int = Math.min(nestedScrollView.getScrollY() + paddingTop2, nestedScrollView.getScrollRange())
                    if (min != nestedScrollView.getScrollY()) {
                        nestedScrollView.u(0 - nestedScrollView.getScrollX(), min - nestedScrollView.getScrollY(), true)
                        return true
                    }
                }
                // Reached when the view is disabled or the forward target equals the current
                // position.
                false
            }
            else -> super.performAccessibilityAction(host, action, args)
        }
    }

}
