package app.ui.layout

import com.google.android.material.navigation.NavigationView
import k.A_2
import k.e_2
import k.f_2
import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager
import androidx.appcompat.widget.ListPopupWindow

// R8 leftover of library internals (Material NavigationView insets, appcompat menu popups), moved verbatim
// out of LayoutCallback.onGlobalLayout: nothing in the app constructs kinds 0, 4 and 5.
            0 -> {
                val target = this.target as NavigationView
                val locInWindow = target.k
                // Fills the array with the view's screen position, [0] = x and [1] = y.
                target.getLocationOnScreen(locInWindow)
                val isTopInsetLayout = locInWindow[1] == 0
                val presenter = target.i
                // Padding changes only when the flag flips. Setting it requests a layout, which
                // would call this listener again.
                if (presenter.x != isTopInsetLayout) {
                    presenter.x = isTopInsetLayout
                    var headerTopPadding = 0
                    // Top padding is presenter.z only when presenter.b has no children and
                    // presenter.x is true; otherwise it is 0.
                    if (!(presenter.b.getChildCount() > 0 || !presenter.x)) {
                        headerTopPadding = presenter.z
                    }
                    val contentView = presenter.a
                    contentView.setPadding(0, headerTopPadding, 0, contentView.getPaddingBottom())
                }
                val p = isTopInsetLayout && target.n
                target.setDrawTopInsetForeground(p)
                val windowLeft = locInWindow[0]
                val hasFullLeft = windowLeft == 0
                val hasFullRight = windowLeft + target.getWidth() == 0
                val p2 = hasFullLeft || hasFullRight
                target.setDrawLeftInsetForeground(p2)

                // 1. Find Activity
                var activity: Activity? = null
                var ctx = target.getContext()
                // Unwraps nested contexts until an Activity is found. Without one, the top and
                // left foregrounds stay set and the rest is skipped.
                while (ctx is ContextWrapper) {
                    if (ctx is Activity) {
                        activity = ctx
                        break
                    }
                    ctx = ctx.baseContext
                }
                if (activity == null) return

                // 2. Get the window bounds
                val windowManager = activity.getSystemService("window") as WindowManager
                val rect: Rect
                // API 30+ uses current window metrics. Older versions use the display's real size,
                // which includes system bars. Both rects start at 0,0.
                if (Build.VERSION.SDK_INT >= 30) {
                    rect = windowManager.currentWindowMetrics.bounds
                } else {
                    val display = windowManager.getDefaultDisplay()
                    val point = Point()
                    display.getRealSize(point)
                    rect = Rect()
                    rect.right = point.x
                    rect.bottom = point.y
                }
                // E.g. screen 2400, view 2280 gives 120; the view's bottom meets the screen bottom
                // when its y is 120.
                val navBarHeight = rect.height() - target.getHeight()
                val isBottomInsetLayout = navBarHeight == locInWindow[1]
                // Alpha 0 means a fully transparent navigation bar.
                val isNavBarTransparent = Color.alpha(
                    activity.getWindow().getNavigationBarColor()
                ) == 0
                val p3 = isBottomInsetLayout && !isNavBarTransparent && target.o
                target.setDrawBottomInsetForeground(p3)

                val screenWidth = rect.width()
                val navWindowLeft = locInWindow[0]
                val isNavAbsentOrZero = (screenWidth - navWindowLeft) == 0
                // E.g. screen 1080, view 300: true when the view's left is 780, so its right edge
                // is flush with the screen.
                val isNavBarTransparentRight = (screenWidth - target.getWidth() == navWindowLeft)

                val drawRightInset = isNavAbsentOrZero || isNavBarTransparentRight
                target.setDrawRightInsetForeground(drawRightInset)
            }

            4 -> {
                val popup = this.target as f_2
                val list = popup.h
                // Nothing happens unless b() is true, h is non-empty and the first entry's a.y is
                // false.
                if (!popup.b() || list.size <= 0 || (list.get(0) as e_2).a.y) {
                    return
                } else {
                    val view = popup.o
                    // With o gone or hidden, the popup is dismissed. Otherwise a() runs on every
                    // entry's a.
                    if (view == null || !view.isShown) {
                        popup.dismiss()
                        return
                    } else {
                        val iterator = list.iterator()
                        while (true) {
                            if (!iterator.hasNext()) {
                                return
                            }

                            (iterator.next() as e_2).a.a()
                        }
                    }
                }
            }

            5 -> {
                val popup = this.target as A_2
                val popupWindow: ListPopupWindow = popup.h
                if (!popup.b() || popupWindow.y) {
                    return
                } else {
                    val anchorView = popup.m
                    // With m gone or hidden, the popup is dismissed. Otherwise the
                    // ListPopupWindow's a() runs.
                    if (anchorView == null || !anchorView.isShown) {
                        popup.dismiss()
                        return
                    } else {
                        popupWindow.a()
                    }
                }
            }

