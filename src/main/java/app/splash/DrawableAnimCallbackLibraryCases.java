package app.splash;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import app.drawable.AnimatedDrawableListener;
import app.util2.Logger2;
import com.lorrotor.ralnolix.ui.activity.SplashActivity;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * kind fixes the view type: 0 means view is a SplashActivity, any other value a MaterialCheckBox.
 * A mismatch fails the cast.
 */
public final class DrawableAnimCallbackLibraryCases extends AnimatedDrawableListener {
    @Override
    public void onAnimationEnd(Drawable drawable) {
        switch (kind) {
            case 0:
                break;
            default:
                MaterialCheckBox view = (MaterialCheckBox) this.view;
                ColorStateList colorStateList = view.o;
                if (colorStateList != null) {
                    drawable.setTintList(colorStateList);
                    return;
                }
                break;
        }
    }

    @Override
    public void applyStateTint(Drawable drawable) {
        // Only kind 1 tints here; other kinds leave the drawable unchanged.
        switch (kind) {
            case 1:
                MaterialCheckBox view = (MaterialCheckBox) this.view;
                ColorStateList colorStateList = view.o;
                if (colorStateList != null) {
                    // Uses the colour for the box's current state, or the list's default if that
                    // state has none.
                    drawable.setTint(colorStateList.getColorForState(view.s, colorStateList.getDefaultColor()));
                    return;
                }
                break;
        }
    }
}
