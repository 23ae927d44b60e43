/*
 * Function1 that turns a layout id into a View through ViewUtils.inflateLayout, using the inflater
 * and parent stored at construction. The kind field is read, but the switch has only a default
 * branch, so kind does not change the result.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.text2.ViewUtils;

import kotlin.jvm.functions.Function1;

public final class InflateFunctionAlt
        implements Function1<Integer, View> {

    public final int kind;
    public final LayoutInflater inflater;
    public final ViewGroup parent;

    public InflateFunctionAlt(int kind, LayoutInflater inflater, ViewGroup parent) {
        this.kind = kind;
        this.inflater = inflater;
        this.parent = parent;
    }

    @Override
    public final View invoke(Integer o) {
        int kind = this.kind;
        Integer i = o;
        switch (kind) {
            default:
                return ViewUtils.INSTANCE.inflateLayout(i, inflater, parent, false, "inflate(...)");
        }
    }
}
