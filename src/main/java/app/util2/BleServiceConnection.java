/*
 * Provides a ServiceConnection whose behaviour is chosen by an integer type fixed at construction.
 */
package app.util2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class BleServiceConnection implements ServiceConnection {
    /**
     * Both callbacks read this selector, and since it is final, one instance keeps one behaviour
     * for its whole lifetime.
     */
    public final int type;

    public BleServiceConnection(int type) {
        this.type = type;
    }

    private final void notifyBound(ComponentName componentName, IBinder iBinder) {
    }

    private final void notifyConnected(ComponentName componentName, IBinder iBinder) {
    }

    private final void notifyDisconnected(ComponentName componentName) {
    }

    private final void notifyDied(ComponentName componentName) {
    }

    private final void notifyGone(ComponentName componentName) {
    }

    private final void notifyReconnected(ComponentName componentName, IBinder iBinder) {
    }

    private final void notifyRebound(ComponentName componentName, IBinder iBinder) {
    }

    private final void notifyUnbound(ComponentName componentName) {
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Neither switch lists a case, so for every type value both onServiceConnected and
        // onServiceDisconnected return without acting on the component or the binder.
        switch (this.type) {
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        switch (this.type) {
        }
    }
}
