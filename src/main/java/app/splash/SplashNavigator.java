/*
 * Leaves the splash screen, either at once or after the splash presenter is ready. The
 * two-argument constructor always sets mode 0, which passes a mode-2 navigator with the same
 * activity and flag to runWhenReady. Modes 1 and 2 do the navigation.
 */
package app.splash;

import com.lorrotor.ralnolix.RalnolixApp;
import com.lorrotor.ralnolix.ui.activity.MainActivity;
import com.lorrotor.ralnolix.ui.activity.SplashActivity;
import com.lorrotor.ralnolix.ui.fragment.MainFragment;
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

import app.device3.AppInitPresenter;
import app.callback.Callback2;
import kotlin.Unit;

public final class SplashNavigator implements Callback2 {
    public final int mode;
    public final SplashActivity activity;
    public final boolean showMain;

    public SplashNavigator(SplashActivity activity, boolean showMain) {
        this.mode = 0;
        this.activity = activity;
        this.showMain = showMain;
    }

    @Override
    public final Object invoke() {
        // Every branch returns Unit.INSTANCE, Kotlin's no-value result.
        switch (this.mode) {
            case 0:
                // hand the navigation (mode 2) to the presenter
                activity.getPresenter().runWhenReady(new SplashNavigator(showMain, activity, 2));
                return Unit.INSTANCE;
            case 1:
                // Push registration comes before the screen switch. showMain true opens
                // MainActivity on MainFragment, and false opens it on CreateHomeFragment.
                RalnolixApp.instance.registerPush();
                if (showMain) {
                    activity.startActivity(QMUIFragmentActivity.intentOf(activity.getContext(), MainActivity.class, MainFragment.class, null));
                } else {
                    activity.startActivity(QMUIFragmentActivity.intentOf(activity.getContext(), MainActivity.class, CreateHomeFragment.class,
                            null));
                }
                // Finishing after startActivity takes the splash off the back stack, so Back from
                // the next screen does not return to it.
                activity.finish();
                return Unit.INSTANCE;
            default:
                // Any mode other than 0 or 1, including the 2 that mode 0 creates, behaves exactly
                // like mode 1.
                RalnolixApp.instance.registerPush();
                if (showMain) {
                    activity.startActivity(QMUIFragmentActivity.intentOf(activity.getContext(), MainActivity.class, MainFragment.class, null));
                } else {
                    activity.startActivity(QMUIFragmentActivity.intentOf(activity.getContext(), MainActivity.class, CreateHomeFragment.class,
                            null));
                }
                activity.finish();
                return Unit.INSTANCE;
        }
    }

    public SplashNavigator(boolean showMain, SplashActivity activity, int mode) {
        this.mode = mode;
        this.showMain = showMain;
        this.activity = activity;
    }
}
