/*
 * Refreshes the weather views of the held SpInfoFragment when run; mode 0 and every other mode
 * make the same updateWeatherViews call, so the mode does not change what a run does.
 */
package app.text2;

import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment;

public final class FragmentRefreshRunnable implements Runnable {
    public final SpInfoFragment fragment;
    public final int mode;

    public FragmentRefreshRunnable(SpInfoFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;

    }
    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                Class<?> delegates = SpInfoFragment.class;
                this.fragment.updateWeatherViews();
                return;
            default:
                Class<?> delegates2 = SpInfoFragment.class;
                this.fragment.updateWeatherViews();
                break;

        }

    }
}
