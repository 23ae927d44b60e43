/*
 * Handles taps on items of a popup menu shown from the home fragment. Either it pushes the
 * settings screen for the current home, or it pushes the device manager. In both cases the popup
 * is dismissed afterwards. The mode is set by which constructor is used, not passed in.
 */
package app.feedback.web;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpDeviceManagerFragment;
import com.lorrotor.ralnolix.ui.fragment.HomeFragment;
import com.lorrotor.ralnolix.ui.fragment.home.HomeSettingsFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;

// Mode 0 opens the home settings, mode 1 the device manager; both close the popup.
public final class HomeMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final PopupWindow popup;
    public final HomeFragment homeFragment;

    /**
     * This overload, with the popup first, builds mode 0 (home settings).
     */
    public HomeMenuClickListener(PopupWindow popupWindow, HomeFragment homeFragment) {
        this.mode = 0;
        this.popup = popupWindow;
        this.homeFragment = homeFragment;
    }

    /**
     * The same two arguments in the opposite order build mode 1 (device manager). Swapping them at
     * a call site changes behaviour without any compile error.
     */
    public HomeMenuClickListener(HomeFragment homeFragment, PopupWindow popupWindow) {
        this.mode = 1;
        this.homeFragment = homeFragment;
        this.popup = popupWindow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // With no current home, no screen is pushed. The popup is still dismissed.
                Home mHome = Business.INSTANCE.getMHome();
                if (mHome != null) {
                    QMUIFragment homeFragment = this.homeFragment;
                    Bundle bundle = new Bundle();
                    // The settings screen receives the home's ID under the key "HID".
                    bundle.putString("HID", mHome.getHid());
                    HomeSettingsFragment newInstance = new HomeSettingsFragment();
                    newInstance.setArguments(bundle);
                    homeFragment.startFragment(newInstance);
                }
                this.popup.dismiss();
                return;
            // Reached for any mode other than 0. The device manager gets an empty argument bundle.
            default:
                Bundle bundle2 = new Bundle();
                SpDeviceManagerFragment mfragment = new SpDeviceManagerFragment();
                mfragment.setArguments(bundle2);
                QMUIFragment homeFragment2 = this.homeFragment;
                homeFragment2.startFragment(mfragment);
                this.popup.dismiss();
                return;
        }
    }
}
