/*
 * Presenter with role 2 and isPHome false that gets BLE sync from BleDeviceSession, and holds a
 * RalnolixClient and a LogTag built at construction.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.log.LogTag;

public final class DeviceRequestHandler extends BleDeviceSession {
    public final RalnolixClient client;
    public final LogTag state;

    public DeviceRequestHandler() {
        super(2, false);
        this.state = new LogTag(0);
        // The token is read from Business once, here, and passed to the service factory.
        this.client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());
    }
}
