/*
 * Reports a bare event, a mac and deviceId pair, or an int deviceType.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 基础设备回调。
 */
public interface BaseDeviceCallback extends ViewRef {
    void onBaseEvent();
    void onBasePair(String mac, String deviceId);
    void onBaseCode(int deviceType);
}
