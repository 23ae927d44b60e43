/*
 * Adapts layout inflation to a Kotlin Function1 so that a layout id can be turned into a View. The
 * inflater and parent captured at construction are reused on every invoke call. The switch has
 * only a default branch, so every kind value takes the same path.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.text2.ViewUtils;

import kotlin.jvm.functions.Function1;

public final class InflateFunction
        implements Function1<Integer, View> {

    public final int kind;
    public final LayoutInflater inflater;
    public final ViewGroup parent;

    public InflateFunction(int kind, LayoutInflater inflater, ViewGroup parent) {
        this.kind = kind;
        this.inflater = inflater;
        this.parent = parent;
    }

    @Override
    public final View invoke(Integer o) {
        int kind = this.kind;
        Integer layoutId = o;
        LayoutInflater inflater = this.inflater;
        ViewGroup parent = this.parent;
        switch (kind) {
            default:
                // The layout id, the stored inflater and the stored parent go to
                // ViewUtils.inflateLayout with the flag false and a fixed label string.
                return ViewUtils.INSTANCE.inflateLayout(layoutId, inflater, parent, false, "inflate(...)");
        }
    }
}
