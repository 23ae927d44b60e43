package app.base;

import com.lorrotor.ralnolix.bean.SubDevice;

import app.device3.SubDevicePresenter4;

/**
 * 子设备发送接口 — 静态工具方法。
 */
public interface SubDeviceSender {

    /** 将 target 视为 SubDevicePresenter4 并转发参数，最后一个参数固定为 null。 */
    static void sendSubDevice(
            SubDeviceSender target,
            String parentBase, String macOrSerial,
            String aliasName, SubDevice sub, String modeBinary) {
        ((SubDevicePresenter4) target).setSubDevice(
                parentBase, macOrSerial, aliasName, sub, modeBinary, null);
    }
}
