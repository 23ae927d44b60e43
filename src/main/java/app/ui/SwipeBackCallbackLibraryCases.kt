package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path
import android.view.View
import app.database.DeviceDbManager
import app.util2.AppRequestManager
import app.util2.Logger2
import app.util3.StringMatcher
import c8.a_2
import com.lorrotor.ralnolix.api.Business
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.qmuiteam.qmui.arch.SwipeBackLayout
import u9.t_2
import ea.h
import kotlin.math.abs
import com.bumptech.glide.manager.Lifecycle
import x4.g_2
import com.bumptech.glide.manager.RequestManagerTreeNode

// Members moved verbatim out of SwipeBackCallback (R8 leftover of library internals).
class SwipeBackCallbackLibraryCases {
    /**
     * Each index maps to a single bit: 1, 2 and 3 give 1, 2 and 4, and any other index gives 8.
     */
    override fun a(index: Int): Int =
        when (index) {
            1 -> 1
            2 -> 2
            3 -> 4
            else -> 8
        }

    /**
     * Edges 1 and 2 are measured along the width, all others along the height.
     */
    override fun f(
        swipeBackLayout: SwipeBackLayout,
        edgeFlag: Int,
    ): Int =
        when (edgeFlag) {
            1,
            2,
                -> swipeBackLayout.width
            else -> swipeBackLayout.height
        }


    /**
     * The fraction of the layout the view has moved, ignoring sign. Left 270 in width 1080 gives
     * 0.25.
     */
    override fun d(
        layout: SwipeBackLayout,
        view: View,
        edgeFlag: Int,
    ): Float =
        a_2.g(
            when (edgeFlag) {
                1,
                2,
                    -> abs(view.left * 1.0f / layout.width)
                else -> abs(view.top * 1.0f / layout.height)
            },
        )

    override fun e(
        layout: SwipeBackLayout,
        helper: h,
        edgeFlag: Int,
        dragOffset: Float,
    ) {
        // Edges 1 and 3 are bounded to 0..size and the others to -size..0, so each edge drags only
        // one way.
        when (edgeFlag) {
            1 -> helper.c(a_2.h((helper.e + dragOffset).toInt(), 0, layout.width))
            2 -> helper.c(a_2.h((helper.e + dragOffset).toInt(), -layout.width, 0))
            3 -> helper.d(a_2.h((helper.d + dragOffset).toInt(), 0, layout.height))
            else -> helper.d(a_2.h((helper.d + dragOffset).toInt(), -layout.height, 0))
        }
    }

    fun applyScrollOffset(
        progress: Float,
        edgeSize: Float,
        scrollOffset: Float,
        scroll: ValueSink,
    ) {
        scroll.lineTo(progress, 0f)
    }

    /**
     * The view settles at the full size in the swipe direction when the velocity points that way.
     * At zero velocity it does so only when the dragged fraction exceeds edgeSize; otherwise it
     * returns to 0.
     */
    override fun b(
        layout: SwipeBackLayout,
        view: View,
        xvel: Float,
        edgeFlag: Int,
        edgeSize: Float,
    ): Int =
        if (edgeFlag == 1) {
            if (xvel > 0 || xvel == 0f && d(layout, view, edgeFlag) > edgeSize) {
                layout.width
            } else {
                0
            }
        } else if (edgeFlag == 2) {
            if (xvel < 0 || xvel == 0f && d(layout, view, edgeFlag) > edgeSize) {
                -layout.width
            } else {
                0
            }
        } else if (edgeFlag == 3) {
            if (xvel > 0 || xvel == 0f && d(layout, view, edgeFlag) > edgeSize) {
                layout.height
            } else {
                0
            }
        } else {
            if (xvel < 0 || xvel == 0f && d(layout, view, edgeFlag) > edgeSize) {
                -layout.height
            } else {
                0
            }
        }


    override fun n(
        glide: Glide,
        lifecycle: Lifecycle,
        treeNode: RequestManagerTreeNode,
        context: Context,
    ): RequestManager = AppRequestManager(glide, lifecycle, treeNode, context)


}
