/*
 * Holds the string flag values an add-device step can carry, naming the setup or selection mode:
 * normal, Wi-Fi, Bluetooth, sub-device, AP, smart config, scan-based setup, LAN Wi-Fi list choice,
 * and timeout.
 */
package com.lorrotor.ralnolix.bean

class AddDeviceFlag {
    companion object {
        const val FLAG_NORMAL = "normal"       // 普通配网
        const val FLAG_WIFI = "wifi"           // wifi
        const val FLAG_BLE_NORMAL = "bluetooth_normal" //蓝牙普通
        const val FLAG_BLE_SUB_DEVICE_CONFIG = "bluetooth_sub_device_config" //蓝牙子设备配网
        const val FLAG_SUB_DEVICE_CONFIG = "sub_device_config" //子设备配网
        const val FLAG_TIME_OUT = "timeout" //超时
        const val FLAG_SCAN = "scan" //扫描
        const val FLAG_AP_CONFIG = "ap_config" //AP配网
        /**
         * FLAG_AP_WIFI shares FLAG_AP_CONFIG's comment but has a different value, so the two
         * compare as distinct flags.
         */
        const val FLAG_AP_WIFI = "ap_wifi" //AP配网
        const val FLAG_SMART_CONFIG = "smart_config" //smart_config配网
        const val FLAG_SCAN_CONFIG = "scan_config" //扫码配网
        const val FLAG_LAN_WIFI_SELECT = "lan_wifi_select" //局域网wifi列表选择
        const val FLAG_SCAN_SELECT = "scan_select" //扫码选择
    }
}
