// Stand-in for React Native's native runtime under Robolectric (its .so files cannot load on a JVM):
// SoLoader starts (with fbjni's NativeLoader going through it, as the real init does) and "loads" a
// library without loading anything. With com.facebook.react.internal.featureflags
// instrumented (see robolectric.properties), the native methods of the classes that asked for it do nothing,
// so RalnolixApp's React Native start-up runs through and the start goes on. The feature flags the
// start-up sets are kept by React Native's own Java accessor (the C++ one is native), so the
// new-architecture switches it turns on (bridgeless, fabric) are the ones the panels read.
package stubserver;

import android.content.Context;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.NativeLoaderToSoLoaderDelegate;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.nativeloader.NativeLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, ExternalSoMapping mapping) {
        ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
        NativeLoader.initIfUninitialized(new NativeLoaderToSoLoaderDelegate());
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
