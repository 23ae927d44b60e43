/*
 * Start and config-ready callbacks as in AddDeviceCallback, followed by a no-argument complete.
 */
package app.base;

import com.lorrotor.ralnolix.bean.AddDeviceConfigBean;

import app.mvp.ViewRef;

/**
 * 添加设备回调接口 E。
 */
public interface AddDeviceCallbackE extends ViewRef {
    void onStart();
    void onConfigReady(AddDeviceConfigBean config);
    void complete();
}
