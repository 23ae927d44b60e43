/*
 * AddDeviceCallbackB's three callbacks plus onWait, a no-argument signal that carries no data.
 */
package app.base;

import com.lorrotor.ralnolix.bean.AddDeviceConfigBean;

import app.mvp.ViewRef;

/**
 * 添加设备回调接口 D。
 */
public interface AddDeviceCallbackD extends ViewRef {
    void onStart();
    void onConfigReady(AddDeviceConfigBean config);
    void onFailed(String reason);
    void onWait();
}
