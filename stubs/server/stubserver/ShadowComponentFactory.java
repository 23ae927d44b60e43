// Stand-in for Fabric's native component factory under Robolectric (libfabricjni cannot load on a JVM):
// the factory the panels' React host is built with gets an empty native handle; registering the
// default components into it (a native call) does nothing.
package stubserver;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ComponentFactory.class)
public class ShadowComponentFactory {
    @Implementation
    protected static HybridData initHybrid() {
        return new HybridData();
    }
}
