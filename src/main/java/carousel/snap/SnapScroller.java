/*
 * Smooth scroller whose overrides switch on mode: mode 0 serves a CenterSnapHelper, mode 1 a
 * CarouselLayoutManager, and other values use LinearSmoothScroller's own behaviour. Mode 0 makes d
 * return 100 divided by densityDpi and caps e at 100. When it reaches the target view, mode 0
 * fills the action with the helper's snap offsets. Mode 1 takes f's vector and the b and c offsets
 * from the carousel.
 */
package carousel.snap;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class SnapScroller extends LinearSmoothScroller {
    public final int mode;
    public final Object target; // A CenterSnapHelper in mode 0, a CarouselLayoutManager in mode 1

    public SnapScroller(Object target, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public int b(View view, int hoverLength) {
        if (mode != 1) {
            return super.b(view, hoverLength);
        }
        CarouselLayoutManager snapHelper = (CarouselLayoutManager) target;
        // Returns 0 when u is null or U0() is false; otherwise p minus the R0 value for the view's
        // position.
        if (snapHelper.u == null || !snapHelper.U0()) {
            return 0;
        }
        int position = ScrollLayoutManager.getPosition(view);
        return (int) (snapHelper.p - snapHelper.R0(position, snapHelper.Q0(position)));
    }

    @Override
    public int c(View view, int hoverLength) {
        if (mode != 1) {
            return super.c(view, hoverLength);
        }
        CarouselLayoutManager carouselSnapHelper = (CarouselLayoutManager) target;
        // Opposite test from b: an offset comes only when U0() is false, so b and c split the
        // carousel states between them.
        if (carouselSnapHelper.u == null || carouselSnapHelper.U0()) {
            return 0;
        }
        int position = ScrollLayoutManager.getPosition(view);
        return (int) (carouselSnapHelper.p - carouselSnapHelper.R0(position, carouselSnapHelper.Q0(position)));
    }

    @Override
    public float d(DisplayMetrics displayMetrics) {
        // Example: at 480 densityDpi mode 0 returns 100/480, about 0.208.
        return mode != 0
                ? super.d(displayMetrics)
                : 100.0F / displayMetrics.densityDpi;
    }

    @Override
    public int e(int dx) {
        // In mode 0 the result never exceeds 100.
        return mode != 0
                ? super.e(dx)
                : Math.min(100, super.e(dx));
    }

    @Override
    public PointF f(int targetPosition) {
        if (mode != 1) {
            return super.f(targetPosition);
        }
        CarouselLayoutManager snapHelper = (CarouselLayoutManager) target;
        return snapHelper.a(targetPosition);
    }

    @Override
    public void h(View targetView, ScrollAction action) {
        if (mode != 0) {
            super.h(targetView, action);
            return;
        }
        CenterSnapHelper snapHelper = (CenterSnapHelper) target;
        // Uses the helper's own snap offsets, so the landing matches what snapToTargetExistingView
        // would scroll by.
        int[] snapDistances = snapHelper.calculateDistanceToFinalSnap(snapHelper.recyclerView.getLayoutManager(), targetView);
        int dx = snapDistances[0];
        int dy = snapDistances[1];
        // Example: dx=-200, dy=0 gives e(200), at most 100, divided by 0.3356, so time is at most
        // ceil(297.97)=298.
        int time = (int) Math.ceil(e(Math.max(Math.abs(dx), Math.abs(dy))) / (0.1678 * 2f));
        // When time is not positive the action is left unchanged.
        if (time > 0) {
            action.dx = dx;
            action.dy = dy;
            action.duration = time;
            action.interpolator = j;
            action.changed = true;
        }
    }
}
