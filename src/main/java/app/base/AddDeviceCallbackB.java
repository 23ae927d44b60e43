/*
 * Same first three callbacks as AddDeviceCallback, without onCancel or onFinish, declared as its
 * own type.
 */
package app.base;

import com.lorrotor.ralnolix.bean.AddDeviceConfigBean;

import app.mvp.ViewRef;

/**
 * 添加设备回调接口 B。
 */
public interface AddDeviceCallbackB extends ViewRef {
    void onStart();
    void onConfigReady(AddDeviceConfigBean config);
    void onFailed(String reason);
}
