// Stand-in for fbjni's native destructor under Robolectric (libfbjni cannot load on a JVM): the hybrid
// objects of the other stand-ins and of the served React Native classes (HybridData, HybridClassBase)
// own no native memory here, so freeing one, when it is garbage-collected or reset, does nothing.
package stubserver;

import com.facebook.jni.HybridData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HybridData.Destructor.class)
public class ShadowHybridDataDestructor {
    @Implementation
    protected static void deleteNative(long pointer) {
    }
}
