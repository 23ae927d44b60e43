/*
 * Drives horizontal swipe-to-dismiss for a SwipeDismissBehavior through drag-helper callbacks.
 * When a drag is captured, C records the pointer and the child's starting left edge. During the
 * drag, j clamps the position to the allowed directions, k pins the top and E fades the child. On
 * release, F decides between dismissing and snapping back, then settles the child there. The
 * fields activePointerId and originalLeft carry state between these calls, so C must run before
 * the others for offsets to be measured from the right place.
 */
package app.swipe;

import k.f_2;

import k.j_2;

import z.Z_2;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

public final class SwipeDismissCallback extends f_2 {
    public final SwipeDismissBehavior behavior;
    public int activePointerId;
    public int originalLeft;

    public SwipeDismissCallback(SwipeDismissBehavior behave) {
        this.behavior = behave;
        // -1 means no pointer is currently dragging; N and F both rely on this value.
        activePointerId = -1;
    }

    @Override
    public final void C(View child, int activePointerId) {
        this.activePointerId = activePointerId;
        // Later offsets, alpha and clamp bounds are all measured from this starting edge.
        originalLeft = child.getLeft();
        ViewParent parent = child.getParent();
        if (parent != null) {
            // behavior.c is true only while the parent call runs and is reset right after it.
            behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override
    public final void D(int state) {}

    @Override
    public final void E(View child, int left, int top) {
        // e and f are fractions of the width; with width 400, e 0.1 and f 0.6 the fade runs from
        // 40 to 240 px, so a distance of 140 gives alpha 1 - 100/200 = 0.5.
        float startAlphaSwipeDistance = child.getWidth() * behavior.e;
        float endAlphaSwipeDistance = child.getWidth() * behavior.f;
        float distance = Math.abs(left - originalLeft);

        if (distance <= startAlphaSwipeDistance) {
            child.setAlpha(1.0f);
        } else if (distance >= endAlphaSwipeDistance) {
            child.setAlpha(0.0f);
        } else {
            float fraction = 1.0f - (distance - startAlphaSwipeDistance)
                    / (endAlphaSwipeDistance - startAlphaSwipeDistance);
            // The clamp keeps alpha within 0..1 even if float rounding pushes the fraction just
            // outside.
            child.setAlpha(Math.min(Math.max(0.0f, fraction), 1.0f));
        }
    }

    @Override
    public final void F(View child, float xvel, float yvel) {
        int targetLeft;
        boolean dismiss = false;
        // Releasing ends the drag, so N will again accept any pointer.
        activePointerId = -1;

        int childWidth = child.getWidth();
        // A fling in an allowed direction, or a drag past half the width, dismisses the view
        if (xvel != 0.0f) {
            WeakHashMap viewMap = Z_2.a;
            // Layout direction 1 is right-to-left.
            boolean isRtl = child.getLayoutDirection() == 1;
            int direction = behavior.d;
            int swipeDirection = 2;
            // Direction 2 dismisses on any fling; 0 only on a fling toward the end side (right in
            // LTR, left in RTL); 1 only toward the start side.
            if (direction == swipeDirection) {
                dismiss = true;
            } else if (direction == 0) {
                if (isRtl) {
                    if (xvel < 0.0f) {
                        dismiss = true;
                    }
                } else {
                    if (xvel > 0.0f) {
                        dismiss = true;
                    }
                }
            } else if (direction == 1) {
                if (isRtl ? xvel > 0.0f : xvel < 0.0f) {
                    dismiss = true;
                }
            }
        } else {
            int offsetToElasticity = child.getLeft() - originalLeft;
            // Half the width, rounded: a width of 301 needs an offset of at least 151 px to
            // dismiss.
            int roundedInt = Math.round(child.getWidth() * 0.5f);
            if (Math.abs(offsetToElasticity) >= roundedInt) {
                dismiss = true;
            }
        }

        if (dismiss) {
            // A leftward fling exits to the left; otherwise the side the child currently sits on
            // decides, so a child dragged left of its start exits left even on a rightward fling.
            if (xvel < 0.0f) {
                targetLeft = originalLeft - childWidth;
            } else if (child.getLeft() >= originalLeft) {
                targetLeft = originalLeft + childWidth;
            } else {
                targetLeft = originalLeft - childWidth;
            }
        } else {
            // Not dismissed: the child snaps back to where the drag began.
            targetLeft = originalLeft;
        }

        // The settle runnable is posted only when behavior.a.q returns true for the target; a child
        // that already sits at its dismiss target is reported dismissed at once.
        if (behavior.a.q(targetLeft, child.getTop())) {
            j_2 settleRunnable = new j_2(behavior, child, dismiss);
            WeakHashMap viewMap = Z_2.a;
            // The settle step runs on the next animation frame rather than inline.
            child.postOnAnimation(settleRunnable);
        } else if (dismiss && behavior.getListener() != null) {
            behavior.getListener().onDismiss(child);
        }
    }

    @Override
    public final boolean N(View child, int pointerId) {
        // Capture is refused while another pointer owns the drag, and also whenever behavior.x
        // rejects the child.
        return (activePointerId == -1 || activePointerId == pointerId) && behavior.x(child);
    }

    @Override
    public final int j(View child, int left) {
        WeakHashMap viewMap = Z_2.a;
        boolean isRtl = child.getLayoutDirection() == 1;
        int min;
        int max;

        // Limit horizontal movement to the directions the behavior allows
        int direction = behavior.d;
        // Bounds span one width from the start edge; with originalLeft 0 and width 300, direction
        // 0 in LTR allows 0..300, so a left of -50 clamps to 0.
        if (direction == 0) {
            if (isRtl) {
                min = originalLeft - child.getWidth();
                max = originalLeft;
            } else {
                min = originalLeft;
                max = originalLeft + child.getWidth();
            }
        } else if (direction != 1) {
            min = originalLeft - child.getWidth();
            max = originalLeft + child.getWidth();
        } else if (isRtl) {
            min = originalLeft;
            max = originalLeft + child.getWidth();
        } else {
            min = originalLeft - child.getWidth();
            max = originalLeft;
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int k(View child, int top) {
        // Returning the current top keeps vertical drags from moving the child.
        return child.getTop();
    }

    @Override
    public final int y(View child) {
        // The child's width is reported as the horizontal drag range.
        return child.getWidth();
    }
}
