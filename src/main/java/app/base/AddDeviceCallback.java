/*
 * A ViewRef with five void callbacks; onConfigReady delivers an AddDeviceConfigBean and onFailed a
 * reason string.
 */
package app.base;

import com.lorrotor.ralnolix.bean.AddDeviceConfigBean;

import app.mvp.ViewRef;

/**
 * 添加设备回调接口。
 */
public interface AddDeviceCallback extends ViewRef {
    void onStart();
    void onConfigReady(AddDeviceConfigBean config);
    void onFailed(String reason);
    void onCancel();
    void onFinish();
}
