// Stand-in for React Native's native runtime under Robolectric (its .so files cannot load on a JVM):
// SoLoader starts and "loads" a library without loading anything. With com.facebook.react.internal.featureflags
// instrumented (see StartLauncher.Run), the native methods of the classes that asked for it do nothing,
// so RalnolixApp's React Native start-up runs through and the start goes on.
package stubserver;

import android.content.Context;

import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, ExternalSoMapping mapping) {
    }

    @Implementation
    protected static boolean loadLibrary(String shortName) {
        return true;
    }

    @Implementation
    protected static boolean loadLibrary(String shortName, int loadFlags) {
        return true;
    }
}
