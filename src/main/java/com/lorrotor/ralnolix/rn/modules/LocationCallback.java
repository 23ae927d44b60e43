/*
 * Android LocationListener that forwards each location fix, together with the stored
 * LocationUpdater and module, to one of two OperateModule handlers. Only onLocationChanged is
 * overridden here, and kind decides the handler.
 */
package com.lorrotor.ralnolix.rn.modules;

import android.location.Location;
import android.location.LocationListener;

import app.util2.LocationUpdater;

// kind selects which OperateModule location handler runs
public final class LocationCallback implements LocationListener {
    /**
     * Set once; 0 selects handleLocation and anything else handleLocationUpdate.
     */
    public final int kind;
    public final LocationUpdater listener;
    public final OperateModule module;

    public LocationCallback(LocationUpdater listener, OperateModule module, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.module = module;
    }

    @Override
    public final void onLocationChanged(Location location) {
        switch (kind) {
            case 0:
                OperateModule.handleLocation(listener, module, location);
                return;
            // Any kind other than 0, including negative numbers, goes to handleLocationUpdate.
            default:
                OperateModule.handleLocationUpdate(listener, module, location);
                return;
        }
    }
}
