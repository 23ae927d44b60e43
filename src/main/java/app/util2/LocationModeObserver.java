/*
 * Watches a system setting through a ContentObserver. On each change it reads whether location is
 * switched on and hands that flag to a screen. The $r8$classId picks the target, each paired with
 * its own DeferredStatusAction code: 3 for a WifiPermissionHelper, 9 for an AddAutoWifiFragment
 * and 10 for an AddMainDeviceWifiFragment. The flag is logged, then delivered on the main thread
 * after a 100 ms delay rather than directly from onChange.
 */
package app.util2;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.statusbar.DeferredStatusAction;

import com.lorrotor.ralnolix.ui.activity.RnActivity;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment;

public final class LocationModeObserver extends ContentObserver {
    public final /* synthetic */ int $r8$classId;
    public final Context context;
    public final Object target;

    public /* synthetic */ LocationModeObserver(Object target, Context context, Handler handler, int classId) {
        // The handler given here decides which thread onChange runs on.
        super(handler);
        this.$r8$classId = classId;
        this.target = target;
        this.context = context;
    }

    /** The watching screen (context) under the name RnActivity reads it by. */
    public final Context getActivity() {
        return this.context;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean z) {
        int i = this.$r8$classId;
        Context context = this.context;
        Object obj = this.target;
        switch (i) {
            case 0:
                super.onChange(z);
                String str = WifiPermissionHelper.Companion.getTAG();
                Logger2.logError(str, "LocationObserver onChange");
                // Reads location_mode from secure settings with 0 as the default, so a missing
                // value counts as off and any nonzero mode counts as on. Id 0 also needs the
                // context to be an RnActivity, or the cast throws.
                boolean z2 = Settings.Secure.getInt(((RnActivity) context).getContentResolver(), "location_mode", 0) != 0;
                Logger2.logError(str, "isLocationEnabled:" + z2);
                // A fresh main-looper Handler is made on each change. The action receives the flag
                // read now, not a value read after the 100 ms wait.
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredStatusAction(z2, (WifiPermissionHelper) obj, 3), 100L);
                break;
            case 1:
                super.onChange(z);
                String str2 = ((AddAutoWifiFragment) obj).getTAG();
                Logger2.logError(str2, "LocationObserver onChange");
                boolean z3 = Settings.Secure.getInt(context.getContentResolver(), "location_mode", 0) != 0;
                Logger2.logError(str2, "isLocationEnabled:" + z3);
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredStatusAction(z3, (AddAutoWifiFragment) obj, 9), 100L);
                break;
            default:
                super.onChange(z);
                String str3 = ((AddMainDeviceWifiFragment) obj).getTAG();
                Logger2.logError(str3, "LocationObserver onChange");
                boolean z4 = Settings.Secure.getInt(context.getContentResolver(), "location_mode", 0) != 0;
                Logger2.logError(str3, "isLocationEnabled:" + z4);
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredStatusAction(z4, (AddMainDeviceWifiFragment) obj, 10), 100L);
                break;
        }
    }
}
