// Stand-in for the Hermes JS runtime under Robolectric (libhermes cannot load on a JVM): the runtime
// factory the panels' React host is built with gets an empty native handle; no JS runs.
package stubserver;

import com.facebook.jni.HybridData;
import com.facebook.react.runtime.hermes.HermesInstance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HermesInstance.class)
public class ShadowHermesInstance {
    @Implementation
    protected static HybridData initHybrid(boolean allocInOldGenBeforeTTI) {
        return new HybridData();
    }
}
