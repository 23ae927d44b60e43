/*
 * One Function0 whose invoke result depends on the index fixed at construction. Some indices build
 * a new object (a pool, a FoundDevice, a Paint or a regex), some show a toast, one ends the
 * process, and every other value returns Unit. Each call to invoke repeats the work.
 */
package app.android;

import android.graphics.Paint;

import app.device.FoundDevice;
import app.logging.SynchronizedObjectPool;
import app.net.SynchronizedSimplePool;
import app.util2.AppUtils;
import app.util2.LocaleText;
import app.util2.StringKey;


import com.lorrotor.ralnolix.smartPlus.ui.widget.smartScrollBar.SmartScrollBar;
import com.lorrotor.ralnolix.ui.activity.SplashActivity;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment;
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment;
import com.lorrotor.ralnolix.ui.widget.dialog.BluetoothPermissionDialog;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProviderFactory implements Function0, app.callback.Callback2 {
   /**
    * Selects the branch that invoke takes and never changes after construction.
    */
   public final int index;

   public ProviderFactory(int index) {
      this.index = index;
   }

   @Override
   public final Object invoke() {
      int index = this.index;
      Unit unit = Unit.INSTANCE;
      switch(index) {
      case 0:
         // Returns a new pool, built with 12, on every call; nothing is cached.
         return (new SynchronizedSimplePool(12));
      case 2: {
         // the static field reads below make sure the owning class is initialized
         int defaultValue = HIS019WRF_V3Fragment.DEFAULT_VALUE;
         // Cases 2 through 6 all show the same success toast and differ only in which class they
         // touch first.
         AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
         return unit;
      }
      case 3: {
         Object delegates = HWG004WRFFragment.class;
         AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
         return unit;
      }
      case 4: {
         Object propertyDelegates = GatewayFragment.Companion;
         AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
         return unit;
      }
      case 5: {
         Object indexDefault = HWS019WRF_V2Fragment.Companion;
         AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
         return unit;
      }
      case 6: {
         int initialZero = HWS388WRF_V7Fragment.INITIAL_ZERO;
         AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
         return unit;
      }
      case 10: {
         // Reads the flag and returns Unit with no other effect.
         int unusedFlag = BluetoothPermissionDialog.unusedFlag;
         return unit;
      }
      case 11:
         return new FoundDevice();
      case 13:
         return new SynchronizedObjectPool();
      case 15: {
         int defaultValue = SmartScrollBar.DEFAULT_VALUE;
         // A new filled, anti-aliased Paint is returned on each call, so callers may change it
         // without affecting each other.
         Paint paint = new Paint();
         paint.setStyle(Paint.Style.FILL);
         paint.setAntiAlias(true);
         return paint;
      }
      case 16:
         // Matches one hyphen, slash or space; splitting "a-b/c d" with it gives a, b, c and d.
         return Pattern.compile("[-/ ]");
      case 17: {
         Object delegatedProperties = SplashActivity.class;
         // Ends the process at once; the throw after it runs only if exit returns, and it gives
         // the branch a terminating statement.
         System.exit(0);
         throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
      }
      default: {
         // Indices 1, 7, 8, 9, 12 and 14, negative values and anything above 17 land here and
         // return Unit.
         Object companion = AddMainDeviceFragment.Companion;
         return unit;
      }
      }
   }
}
