package app.splash;

import com.lorrotor.ralnolix.ui.activity.SplashActivity;

/**
 * Only keeps a reference to the splash activity and adds no behaviour.
 */
public final class SplashHolder {
    public final SplashActivity activity;

    public SplashHolder(SplashActivity activity) {
        this.activity = activity;
    }
}
