// Stand-in for the unserved QMUI arch library (com.qmuiteam:arch): the layout that lets a page be
// swiped away, with the two interfaces the app implements to steer it. The stand-in does not
// drag; it only gives those interfaces their types. Own code written from the implementers.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.util.QMUIViewOffsetHelper;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /**
     * How the dragged view moves for each edge.
     */
    public interface ViewMoveAction {
        int getEdge(int dragDirection);

        int getDragRange(SwipeBackLayout layout, int edge);

        float getCurrentPercent(SwipeBackLayout layout, View view, int edge);

        void onMove(SwipeBackLayout layout, QMUIViewOffsetHelper offsetHelper, int edge, float dragOffset);

        int getSettleTarget(SwipeBackLayout layout, View view, float velocity, int edge, float threshold);
    }

    /**
     * Decides, from where a drag starts, whether and which way it swipes the page (0 = not at all).
     */
    public interface Callback {
        int getDragDirection(SwipeBackLayout layout, ViewMoveAction moveAction, float downX, float dragDistance,
                             float touchSlop);
    }
}
