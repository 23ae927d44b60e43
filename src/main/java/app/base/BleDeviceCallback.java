/*
 * Receives Bluetooth updates: device info, a connected flag, an error code given as a string, and
 * a device name.
 */
package app.base;

import com.lorrotor.ralnolix.bean.BleDeviceInfo;

import app.mvp.ViewRef;

/**
 * 蓝牙设备回调。
 */
public interface BleDeviceCallback extends ViewRef {
    void onBleDevice(BleDeviceInfo info);
    void onBleState(boolean connected);
    void onBleError(String errorCode);
    void onBleName(String name);
}
