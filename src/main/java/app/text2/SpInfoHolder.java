/*
 * Holds a single SpInfoFragment reference, fixed at construction in a final field.
 */
package app.text2;

import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment;

public final class SpInfoHolder {
    public final SpInfoFragment fragment;

    public SpInfoHolder(SpInfoFragment fragment) {
        this.fragment = fragment;
    }
}
