/*
 * Swipe and drag callbacks: the gesture ends, a row moves, or a row is dismissed.
 */
package app.ui.adapter;

public interface SwipeListener {
    void onSwipeEnd();

    void onMove(int position, int fromPosition);

    void onDismiss(int position);
}
