/*
 * Lazily creates a single process-wide PackageManagerWrapper and returns the same one on every
 * later call.
 */
package app.packages;

import android.content.Context;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;

public final class PackageManagerHolder {

  public static final PackageManagerHolder instance = new PackageManagerHolder();

  public PackageManagerWrapper packageManagerWrapper = null;

  public static PackageManagerWrapper getPackageManagerWrapper(Context context) {
    // Locking on instance makes the null check and the creation atomic, so concurrent first calls
    // still build only one wrapper.
    synchronized (instance) {
      if (instance.packageManagerWrapper == null) {
        // Prefers the application context, so the cached wrapper does not keep a shorter-lived
        // context alive. It falls back to the given context when that is null. Contexts passed on
        // later calls are ignored.
        final Context appContext = context.getApplicationContext() != null
            ? context.getApplicationContext()
            : context;
        instance.packageManagerWrapper = new PackageManagerWrapper(appContext);
      }
      return instance.packageManagerWrapper;
    }
  }
}
