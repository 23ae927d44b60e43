// Stand-in for the React host's surfaces under Robolectric (Fabric's surface handler and the JS runtime
// are native; no .so loads on a JVM): a screen's surface is made for its main component and launch
// options, and starting it is taken as the host takes it, kept in the host's list of started surfaces;
// no bundle is read and no script runs, so the surface's root view stays empty.
package stubserver;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.interfaces.TaskInterface;
import com.facebook.react.interfaces.fabric.ReactSurface;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.internal.bolts.Task;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(ReactHostImpl.class)
public class ShadowReactHostImpl {
    /** The surfaces this host was asked to start, in order (a stopped one leaves the list). */
    public final List<Surface> started = new ArrayList<>();

    @Implementation
    protected ReactSurface createSurface(Context context, String moduleName, Bundle initialProps) {
        return new Surface(context, moduleName, initialProps);
    }

    /** A surface of one main component with its launch options. */
    public final class Surface implements ReactSurface {
        private final Context context;
        private final String moduleName;
        public final Bundle launchOptions;
        private final ReactRootView view;

        Surface(Context context, String moduleName, Bundle launchOptions) {
            this.context = context;
            this.moduleName = moduleName;
            this.launchOptions = launchOptions;
            this.view = new ReactRootView(context);
        }

        @Override public int getSurfaceID() { return view.getRootViewTag(); }
        @Override public String getModuleName() { return moduleName; }
        @Override public boolean isRunning() { return started.contains(this); }
        @Override public ViewGroup getView() { return view; }
        @Override public Context getContext() { return context; }
        @Override public TaskInterface<Void> prerender() { return Task.forResult(null); }

        @Override
        public TaskInterface<Void> start() {
            if (!isRunning()) started.add(this);
            return Task.forResult(null);
        }

        @Override
        public TaskInterface<Void> stop() {
            started.remove(this);
            return Task.forResult(null);
        }

        @Override public void clear() {}
        @Override public void detach() {}
    }
}
