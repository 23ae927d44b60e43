package ble;

import com.lorrotor.ralnolix.bean.BleDevice;

/** Receives the BLE layer's events; the device is null for events without one. */
public interface BleEventListener {
    void onStateChanged(BleEvent state, BleDevice device);
}
