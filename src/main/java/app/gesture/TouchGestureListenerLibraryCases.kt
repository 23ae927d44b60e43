package app.gesture

import android.view.GestureDetector
import android.view.MotionEvent
import app.media2.TabManager
import touch.PressState
import com.lorrotor.ralnolix.smartPlus.ui.widget.smartScrollBar.SmartScrollBar
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment
import com.qmuiteam.qmui.widget.tab.QMUITabView
import kotlin.math.roundToInt

// Members moved verbatim out of TouchGestureListener (R8 leftover of library internals).
class TouchGestureListenerLibraryCases {
            3 -> {
                val v = target as QMUITabView
                // The down is claimed only when a listener is set.
                return v.e != null
            }



    override fun onDoubleTap(e: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val v = target as ScrollTouchState
                v.tapX = e.x
                v.tapY = e.y
                // Marks a double tap and keeps its coordinates for the owner to read.
                v.tapState = 1
                return true
            }

            1 -> {
                val v = target as PressState
                v.tapX = e.x
                v.tapY = e.y
                v.tapState = 1;
                return true
            }

            2 -> {
                val v = target as PressState
                v.tapX = e.x
                v.tapY = e.y
                v.tapState = 1;
                return true
            }

            3 -> {
                val v = target as QMUITabView
                var isHandled = false
                val tabSelectionListener = v.e
                if (tabSelectionListener != null) {
                    val tabManager = tabSelectionListener as TabManager

                    // indexOf gives -1 when this view is not in items.
                    val position = tabManager.items.indexOf(v)
                    val tab: QMUIBasicTabSegment = tabManager.sizes as QMUIBasicTabSegment

                    val o = tab.a_4.let { if (it.isEmpty()) null else tab.i.f(position) }
                    if (o != null) {
                        for (i in tab.a_4.size - 1 downTo 0) {
                            val listener = tab.a_4[i]
                            listener.javaClass
                        }
                    }
                    isHandled = true
                }
                return isHandled
            }

            else -> {
                return super.onDoubleTap(e)
            }
        }
    }

    override fun onLongPress(e: MotionEvent) {
        when (kind) {
            3 -> {
                val v = target as QMUITabView
                val listener = v.e
                listener?.javaClass
                return
            }

            else -> {
                super.onLongPress(e)
            }
        }
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        when (kind) {
            3 -> {
                val v = target as QMUITabView
                val tabManager = v.e as TabManager?
                if (tabManager != null) {
                    val position = tabManager.items.indexOf(v)
                    val tabSegment = tabManager.sizes as QMUIBasicTabSegment
                    // Selection happens only when l is null, i() is false and the position maps to
                    // a non-null entry.
                    if (tabSegment.l == null && !tabSegment.i()) {
                        val isOk = tabSegment.i.f(position) != null
                        if (isOk) {
                            tabSegment.m(position, tabSegment.k, true)
                        }
                    }
                }
                // Returns false even after selecting.
                return false
            }

            else -> {
                return super.onSingleTapUp(e)
            }
        }
    }

}
