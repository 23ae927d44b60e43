package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

/** Receives each device a BLE scan finds. */
public interface BleScanListener {
    void onScanResult(BluetoothDevice device, int rssi, ScanRecord scanRecord);
}
