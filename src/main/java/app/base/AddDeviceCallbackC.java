/*
 * A ViewRef with one callback that receives a saved AddDeviceConfigBean.
 */
package app.base;

import com.lorrotor.ralnolix.bean.AddDeviceConfigBean;

import app.mvp.ViewRef;

/**
 * 添加设备回调接口 C。
 */
public interface AddDeviceCallbackC extends ViewRef {
    void onConfigSaved(AddDeviceConfigBean configData);
}
