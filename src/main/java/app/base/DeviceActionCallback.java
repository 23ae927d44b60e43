/*
 * Six ViewRef callbacks; four take no arguments, onModeChanged gets an int mode and onNameChanged
 * a name.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * 设备操作回调接口 — 6 个方法。
 */
public interface DeviceActionCallback extends ViewRef {
    void onConnect();
    void onDisconnect();
    void onRetry();
    void onCancel();
    void onModeChanged(int mode);
    void onNameChanged(String name);
}
