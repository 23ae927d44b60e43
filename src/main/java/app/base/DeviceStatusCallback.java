/*
 * Status updates as an int code with a message, plain detail text, or an error reason.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 设备状态回调。
 */
public interface DeviceStatusCallback extends ViewRef {
    void onStatusChanged(int status, String message);
    void onStatusText(String detail);
    void onStatusError(String reason);
}
