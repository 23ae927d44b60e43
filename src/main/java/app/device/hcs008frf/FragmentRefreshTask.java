/*
 * Runnable that calls refreshUi on an HCS008FRFFragment when run; the mode-0 path and every other
 * mode make the same single call.
 */
package app.device.hcs008frf;

import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment;

public final class FragmentRefreshTask implements Runnable {
    public final HCS008FRFFragment fragment;

    public FragmentRefreshTask(HCS008FRFFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public final int mode;

    @Override
    public final void run() {
        // Both branches end in one refreshUi call, so any mode value gives the same result.
        if (this.mode != 0) {
            int defaultValue = HCS008FRFFragment.DEFAULT_VALUE;
            fragment.refreshUi();
            return;
        }
        int defaultValue = HCS008FRFFragment.DEFAULT_VALUE;
        fragment.refreshUi();
    }
}
