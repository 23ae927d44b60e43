/*
 * Reacts to radio-button changes on a configuration screen and records the choice. Depending on
 * the mode, the choice goes either into fields of the given AppConfigFragment or into the Business
 * singleton.
 */
package app.feedback.web;

import android.widget.RadioGroup;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.ui.fragment.AppConfigFragment;

// Mode 0 sets the log flag, mode 1 the platform, any other mode the device test setting.
public final class AppConfigRadioListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Fixed when the listener is built. It selects which radio group's IDs are checked. Any value
     * other than 0 or 1 falls to the device-test branch.
     */
    public final int mode;
    public final AppConfigFragment fragment;

    /**
     * The argument mHid is stored unchanged as the mode.
     */
    public AppConfigRadioListener(AppConfigFragment mFragment, int mHid) {
        this.mode = mHid;
        this.fragment = mFragment;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        int listenerMode = this.mode;
        AppConfigFragment appConfigFragment = this.fragment;
        switch (listenerMode) {
            case 0:
                // A checked ID that matches neither branch leaves logFlag unchanged.
                if (checkedId == 2131297492) {
                    appConfigFragment.logFlag = true;
                } else if (checkedId == 2131297491) {
                    appConfigFragment.logFlag = false;
                }
                return;
            case 1:
                if (checkedId == 2131297497) {
                    // The three IDs map to platform values 0, 1 and 2. Any other ID keeps the
                    // previous platform.
                    appConfigFragment.platform = 0;
                } else if (checkedId == 2131297498) {
                    appConfigFragment.platform = 1;
                } else if (checkedId == 2131297496) {
                    appConfigFragment.platform = 2;
                }
                return;
            default:
                if (checkedId == 2131297508) {
                    Business.INSTANCE.setDeviceTest(1);
                } else if (checkedId == 2131297507) {
                    Business.INSTANCE.setDeviceTest(0);
                }
                // Read back from Business even when no ID matched, so the fragment field always
                // mirrors the singleton's current value after a change.
                appConfigFragment.deviceTest = Business.INSTANCE.getDeviceTest();
                return;
        }
    }
}
