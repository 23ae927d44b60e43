/*
 * Being a distinct interface, a DeviceActionCallback implementation cannot be passed where this
 * type is expected, despite identical signatures.
 */
package app.base;

import app.mvp.ViewRef;

/**
 * DeviceActionCallbackB — 设备操作回调接口，6 个方法，与 DeviceActionCallback 相同。
 */
public interface DeviceActionCallbackB extends ViewRef {
    void onConnect();
    void onDisconnect();
    void onRetry();
    void onCancel();
    void onModeChanged(int mode);
    void onNameChanged(String name);
}
