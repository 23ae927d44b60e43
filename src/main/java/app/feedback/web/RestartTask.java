package app.feedback.web;

import android.app.Activity;
import android.os.Process;

import com.lorrotor.ralnolix.ui.fragment.AppConfigFragment;

import app.util2.AppUtils;

// Mode 0 waits a second and then posts mode 1 to the UI thread; mode 1 closes the activity and kills the process.
public final class RestartTask implements Runnable {
    public final int mode;
    public final AppConfigFragment fragment;

    public RestartTask(AppConfigFragment mFragment, int mHid) {
        this.mode = mHid;
        this.fragment = mFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    // Mode 0 blocks its thread for a second, so it should not run on the UI
                    // thread.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // Rethrows the interrupt as is, without a declared throws; execution never
                    // continues past here.
                    throw sneakyThrow(e);
                }
                // Mode 1 is posted only when the fragment is still added and an activity is found; otherwise
                // nothing happens.
                if (this.fragment.isAdded()) {
                    Activity mRefAccount = AppUtils.getBaseActivity(this.fragment);
                    if (mRefAccount != null) {
                        mRefAccount.runOnUiThread(new RestartTask(this.fragment, 1));
                        return;
                    }
                    return;
                }
                return;
            default:
                Activity baseActivity = AppUtils.getBaseActivity(this.fragment);
                if (baseActivity != null) {
                    baseActivity.finish();
                }
                Process.killProcess(Process.myPid());
                System.exit(0);
                // Reached only if System.exit returns.
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception escapes unwrapped.
        throw (T) thrown;
    }
}
