/*
 * Handles the end of the splash animation by marking the splash image done. If the rest of the
 * startup flow is already ready, it also moves on to the main or login screen.
 */
package app.splash;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import app.util2.Logger2;
import com.lorrotor.ralnolix.ui.activity.SplashActivity;

/**
 * kind 0: view is a SplashActivity.
 */
public final class DrawableAnimCallback extends Animatable2Compat.AnimationCallback {
    public final KeyEvent.Callback view;
    public final int kind;

    public DrawableAnimCallback(KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        switch (kind) {
            case 0:
                SplashActivity activity = (SplashActivity) view;
                // The loaded flag makes this run only once, including the call SplashHolder makes
                // with a null drawable when the GIF fails to load. If the flow is not ready yet,
                // only the flag is set. Kinds other than 0 do nothing.
                if (!activity.getImageLoaded()) {
                    String tag = activity.getTag();
                    String msg = "onAnimationEnd";
                    Logger2.logError(tag, msg);
                    activity.setImageLoaded(true);
                    if (activity.getFlowReady()) {
                        // homeChecked picks the main screen over login.
                        if (activity.getHomeChecked()) {
                            activity.goToMain(activity.getPendingNavigation());
                        } else {
                            activity.goToLogin();
                        }
                    }
                }
                break;
        }
    }
}
