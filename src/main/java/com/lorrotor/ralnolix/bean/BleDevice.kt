/*
 * Wraps one Bluetooth LE device and, from its GATT connection's service list, records which
 * service and characteristic UUIDs to use for reading, writing, notifications and indications. The
 * selection rule depends on the shared mode in the companion object. Configuration mode takes
 * characteristics by their property bits alone, while connect mode accepts only the two fixed
 * UUIDs held in private fields. gatt must be set, by the secondary constructor or the property,
 * before initServiceAndChara is called. Otherwise nothing is recorded. Only the underlying device
 * travels through a parcel.
 */
package com.lorrotor.ralnolix.bean

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Parcel
import android.os.Parcelable
import app.util2.Logger2
import java.util.UUID

class BleDevice(var bluetoothDevice: BluetoothDevice) : Parcelable {
    private val TAG = "BleDevice"
    companion object {
        const val BLE_DEVICE_CONNECT = 0 //连接设备的模式
        const val BLE_DEVICE_DISTRIBUTION = 1 //配网模式
        /**
         * Shared by every BleDevice and read by initServiceAndChara at call time, so set it before
         * that call; resetMode restores connect mode.
         */
        var  BleDeviceMod = BLE_DEVICE_CONNECT

        fun resetMode(){
            BleDeviceMod = BLE_DEVICE_CONNECT
        }

        @JvmField
        val CREATOR: Parcelable.Creator<BleDevice> = object : Parcelable.Creator<BleDevice> {
            // Rebuilds through the primary constructor from the one device written by
            // writeToParcel. The !! throws if it reads back null, and gatt and all UUID fields
            // start out null.
            override fun createFromParcel(source: Parcel) = BleDevice(
                source.readParcelable<BluetoothDevice>(
                    BleDevice::class.java.classLoader)!!

            )
            override fun newArray(size: Int): Array<BleDevice?> = arrayOfNulls(size)
        }
    }
    /**
     * Compared with characteristic.uuid.toString(), which Java renders in lowercase, so these
     * strings must stay lowercase for connect mode to match.
     */
    private var ralnolixWriteUUID = "4f68a301-b458-c812-9999-43686f75717a"
    private var ralnolixNotifyUUID = "4f68a302-b458-c812-9999-43686f75717a"
    /**
     * Each pair stays null until initServiceAndChara finds a match; connect mode only ever fills
     * the write and notify pairs.
     */
    var read_UUID_chara: UUID? = null
    var read_UUID_service: UUID? = null
    var write_UUID_chara: UUID? = null
    var write_UUID_service: UUID? = null
    var notify_UUID_chara: UUID? = null
    var notify_UUID_service: UUID? = null
    var indicate_UUID_chara: UUID? = null
    var indicate_UUID_service: UUID? = null
    var failData: ByteArray? = null
    var gatt: BluetoothGatt? = null
        set(bluetoothGatt) {
            field = bluetoothGatt
        }

    /**
     * Takes the device from the connection, so bluetoothDevice is always gatt.device here.
     */
    constructor(gatt: BluetoothGatt) : this(bluetoothDevice = gatt.device) {
        this.gatt = gatt
    }

    fun initServiceAndChara() {
        Logger2.logError(TAG, "initServiceAndChara gatt:${gatt}")
        var serviceList = gatt?.services
        // An empty or absent list leaves UUIDs from an earlier call in place.
        if (serviceList == null || serviceList.isEmpty()) {
            return
        }
        for (service in serviceList) {
            var characteristics = service.characteristics
            for (characteristic in characteristics) {
                var charaProp = characteristic.properties

                // Each matching characteristic overwrites that property's pair, so with several
                // candidates the last in service order wins. One characteristic can fill several
                // pairs: properties 0x12 (READ|NOTIFY) set both read and notify.
                if (BleDeviceMod == BLE_DEVICE_DISTRIBUTION){
                    if ((charaProp and BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        read_UUID_chara = characteristic.uuid
                        read_UUID_service = service.uuid
                        Logger2.logError(TAG, "${bluetoothDevice.address} read_chara=${read_UUID_chara}----read_service=${read_UUID_service}")
                    }
                    if ((charaProp and BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        write_UUID_chara = characteristic.uuid
                        write_UUID_service = service.uuid
                        Logger2.logError(TAG, "${bluetoothDevice.address} write_chara=${write_UUID_chara}----write_service=${write_UUID_service}")
                    }
                    // A characteristic with both write kinds gets the same assignment twice.
                    if ((charaProp and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        write_UUID_chara = characteristic.uuid
                        write_UUID_service = service.uuid
                        Logger2.logError(TAG, "${bluetoothDevice.address} write_chara=${write_UUID_chara}----write_service=${write_UUID_service}")
                    }
                    if ((charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        notify_UUID_chara = characteristic.uuid
                        notify_UUID_service = service.uuid
                        Logger2.logError(TAG, "${bluetoothDevice.address} notify_chara=${notify_UUID_chara}----notify_service=${notify_UUID_service}")
                    }
                    if ((charaProp and BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                        indicate_UUID_chara = characteristic.uuid
                        indicate_UUID_service = service.uuid
                        Logger2.logError(TAG, "${bluetoothDevice.address} indicate_chara=${indicate_UUID_chara}----indicate_service=${indicate_UUID_service}")
                    }

                }else{
                    // A characteristic needs both the property and the fixed UUID, so a device
                    // lacking them keeps write and notify null.
                    if ((charaProp and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        if (characteristic.uuid.toString() == ralnolixWriteUUID){
                            write_UUID_chara = characteristic.uuid
                            write_UUID_service = service.uuid
                            Logger2.logError(TAG, "${bluetoothDevice.address} write_chara=${write_UUID_chara}----write_service=${write_UUID_service}")
                        }
                    }
                    if ((charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        if (characteristic.uuid.toString() == ralnolixNotifyUUID){
                            notify_UUID_chara = characteristic.uuid
                            notify_UUID_service = service.uuid
                            Logger2.logError(TAG, "${bluetoothDevice.address} notify_chara=${notify_UUID_chara}----notify_service=${notify_UUID_service}")
                        }
                    }
                }

            }
        }
    }

    /**
     * The write characteristic.
     */

    var writeCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * The read characteristic.
     */
    var readCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * The notify characteristic.
     */
    var notifyCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * The rssi.
     */
    var rssi: Int? = null

    /**
     * The phy.
     */
    var phy: Int? = null


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the device is written, matching the single read in CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(bluetoothDevice, flags)
    }
}
