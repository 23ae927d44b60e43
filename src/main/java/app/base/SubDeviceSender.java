package app.base;

import com.lorrotor.ralnolix.bean.SubDevice;

import app.device3.SubDeviceStylePresenter;

/**
 * 子设备发送接口 — 静态工具方法。
 */
public interface SubDeviceSender {
    /** Sends the sub-device's new style (and param, when given); the presenter implements it. */
    io.reactivex.disposables.Disposable setSubDevice(String hid, String iotId, String style, SubDevice device, String toFormalFileIds, String subDeviceParam);

    /** Uploads the picked background image. */
    void uploadFile(String path);


    /** 将 target 视为 SubDeviceStylePresenter 并转发参数，最后一个参数固定为 null。 */
    static void sendSubDevice(
            SubDeviceSender target,
            String parentBase, String macOrSerial,
            String aliasName, SubDevice sub, String modeBinary) {
        ((SubDeviceStylePresenter) target).setSubDevice(
                parentBase, macOrSerial, aliasName, sub, modeBinary, null);
    }
}
