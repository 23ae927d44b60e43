package ble;

import com.lorrotor.ralnolix.bean.BleDevice;

/** Receives the bytes a connected BLE device notifies. */
public interface BleDataListener {
    void onDataReceived(byte[] data, BleDevice device);
}
