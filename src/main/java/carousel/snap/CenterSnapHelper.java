/*
 * Snaps a RecyclerView so that the child nearest the center of the measured area is centered on
 * its scroll axis. attachToRecyclerView installs a scroll listener and this object as fling
 * listener, then runs snapToTargetExistingView. That method picks the center-most child with
 * findSnapView and scrolls by the offsets from calculateDistanceToFinalSnap. Helpers for each axis
 * are cached per layout manager and rebuilt when the manager changes. distanceToCenter and
 * findCenterView share the same center measure.
 */
package carousel.snap;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CenterSnapHelper extends DurationPickerDialog {
    /**
     * The view currently attached, or null; attachToRecyclerView is the only method shown that
     * reassigns it.
     */
    public RecyclerView recyclerView;

    /**
     * Cached vertical helper, valid only while its b field is the current layout manager.
     */
    public DpType verticalHelper;

    /**
     * Cached horizontal helper, kept under the same rule as the vertical one.
     */
    public DpType horizontalHelper;

    /**
     * One listener instance is kept so it can be removed by identity from the old view on
     * re-attach.
     */
    public final DeviceAddState scrollListener = new DeviceAddState(this);

    public final void attachToRecyclerView(RecyclerView recyclerView) {
        // Attaching the same view again does nothing, so the listener is never added twice.
        if (this.recyclerView == recyclerView) {
            return;
        }
        // Releases the previous view first by removing the scroll listener from its list and
        // clearing its fling listener.
        if (this.recyclerView != null) {
            ArrayList list = this.recyclerView.Z0;
            if (list != null) {
                list.remove(scrollListener);
            }
            this.recyclerView.setOnFlingListener(null);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            // Only one fling listener may be installed; if another is present, attach throws after
            // the old view was already released and the field reassigned.
            if (recyclerView.getOnFlingListener() != null) {
                throw new IllegalStateException("An instance of OnFlingListener already set.");
            }
            this.recyclerView.m(this.scrollListener);
            this.recyclerView.setOnFlingListener(this);
            new Scroller(this.recyclerView.getContext(), new DecelerateInterpolator());
            // Aligns the current layout at once instead of waiting for the first scroll.
            snapToTargetExistingView();
        }
    }

    public final int[] calculateDistanceToFinalSnap(ScrollLayoutManager layoutManager, View targetView) {
        int[] distances = new int[2];
        // Each axis gets a distance only if the manager scrolls along it, so a horizontal-only
        // list yields {dx, 0}.
        if (layoutManager.canScrollHorizontally()) {
            distances[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        } else {
            distances[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            distances[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        } else {
            distances[1] = 0;
        }
        return distances;
    }

    // Offset of the view's center from the center of the helper's visible area
    public static int distanceToCenter(View view, Ma.a_2 orientationHelper) {
        // Example: with c=100, e=300, k=0 and l=600 the result is (50+300)-(0+300)=50; integer
        // division drops odd halves.
        return (orientationHelper.c(view) / 2 + orientationHelper.e(view)) - (orientationHelper.k() + (orientationHelper.l() / 2));
    }

    public View findSnapView(ScrollLayoutManager layoutManager) {
        // Vertical wins: a manager that scrolls both ways is measured on the vertical axis only.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        } else {
            return null;
        }
    }

    public static View findCenterView(ScrollLayoutManager layoutManager, Ma.a_2 helper) {
        View view = null;
        int childCount = layoutManager.getChildCount();
        // With no children there is nothing to snap to.
        if (childCount == 0) {
            return null;
        }
        // Reference point computed once, exactly as in distanceToCenter, then compared against
        // every child.
        int endPadding = helper.k() + (helper.l() / 2);
        int closestDistance = Integer.MAX_VALUE;
        int index = 0;
        while (index < childCount) {
            int bestDistance;
            View child = layoutManager.getChildAt(index);
            int distance = Math.abs((helper.c(child) / 2 + helper.e(child)) - endPadding);
            // Strict less-than keeps the earlier child on ties, so of two equally distant children
            // the lower index is returned.
            if (distance < closestDistance) {
                bestDistance = distance;
            } else {
                // A farther child is dropped and the previous best is carried into the next round.
                child = view;
                bestDistance = closestDistance;
            }
            index++;
            closestDistance = bestDistance;
            view = child;
        }
        return view;
    }

    public final void snapToTargetExistingView() {
        boolean atSnapPosition = true;
        if (recyclerView != null) {
            ScrollLayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                View findSnapView = findSnapView(layoutManager);
                if (findSnapView != null) {
                    int[] calculateDistanceToFinalSnap = calculateDistanceToFinalSnap(layoutManager, findSnapView);
                    // Scrolls only when at least one axis is off by a nonzero amount.
                    if (calculateDistanceToFinalSnap[0] != 0 || calculateDistanceToFinalSnap[1] != 0) {
                        atSnapPosition = false;
                    }
                    if (!atSnapPosition) {
                        recyclerView.q0(calculateDistanceToFinalSnap[0], calculateDistanceToFinalSnap[1], false);
                    }
                }
            }
        }
    }

    public final Ma.a_2 getVerticalHelper(ScrollLayoutManager layoutManager) {
        // Rebuilt when the manager differs from the one the cached helper was made for, so
        // swapping managers never reuses the old helper.
        if (verticalHelper == null || verticalHelper.b != layoutManager) {
            verticalHelper = new DpType(layoutManager, 1);
        }
        return verticalHelper;
    }

    public final Ma.a_2 getHorizontalHelper(ScrollLayoutManager layoutManager) {
        // Same caching as the vertical helper, built with 0 instead of 1.
        if (horizontalHelper == null || horizontalHelper.b != layoutManager) {
            horizontalHelper = new DpType(layoutManager, 0);
        }
        return horizontalHelper;
    }
}
