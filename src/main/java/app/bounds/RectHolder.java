/*
 * Immutable record of an int level, a RectF and an int count. The RectF is stored as given, so
 * later changes to it are visible here.
 */
package app.bounds;

import android.graphics.RectF;

public final class RectHolder {
    public final int level;
    public final RectF bounds;
    public final int count;

    public RectHolder(int level, RectF bounds, int count) {
        this.level = level;
        this.bounds = bounds;
        this.count = count;
    }
}
