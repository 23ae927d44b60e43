/*
 * Combines share results, device events and config delivery: a DeviceShareInfo or failure reason,
 * an int type with a MainDevice and message, a device name, and an AddDeviceConfigBean.
 */
package app.base;

import com.lorrotor.ralnolix.bean.AddDeviceConfigBean;
import com.lorrotor.ralnolix.bean.DeviceShareInfo;
import com.lorrotor.ralnolix.bean.MainDevice;

import app.mvp.ViewRef;

/**
 * 设备回调接口。
 */
public interface DeviceCallbackS extends ViewRef {
    void onShareReceived(DeviceShareInfo result);
    void onShareError(String reason);
    void onDeviceEvent(int type, MainDevice data, String message);
    void onDeviceName(String name);
    void onConfigReady(AddDeviceConfigBean config);
}
