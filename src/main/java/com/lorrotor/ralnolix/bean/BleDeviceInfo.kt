/*
 * Wraps a scanned BLE device together with connection and identity state that other code fills in.
 * The rssi setter damps small signal changes. appDevice and getAppDeviceByDid turn a did into an
 * AppDevice by querying Business for a main device or a sub device. Only the wrapped bleDevice
 * survives parceling, so every other field is back at its default after a round trip.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import models.DeviceModels

data class BleDeviceInfo(var bleDevice: BleDevice) : Parcelable {
    var did: String? = null
    var mac: String? = null
    var name: String? = null
    var pCode: Int? = null
    var modCode: Int? = null
    /**
     * The first assignment is always kept, even null. Later, a null value counts as 0: stored -60
     * ignores -65 (difference 5), takes -70 (difference 10), and takes null (difference 60).
     */
    var rssi: Int? = null
        set(value) {
            if (field == null) {
                field = value
            } else {
                // Only take the new value when it differs by at least 8
                if (Math.abs((value ?: 0) - (field ?: 0)) >= 8) {
                    field = value
                }
            }
        }



    var softwareVer: Int? = null
    var hardwareCode: Int? = null
    var stateVer = 0
    var phy: Int? = null
    var homeId: String? = null

    /**
     * Starts at WAIT, and a parceled copy also comes back at WAIT because writeToParcel does not
     * store this field.
     */
    var connectState = BleDeviceConnState.WAIT
    var recHomeId: String? = null
    var attributeList: ArrayList<DeviceAttribute>? = null
    var isReset = true
    var isConnected = false
    /**
     * Recomputed from pCode and modCode on every read, so it changes if either code is reassigned.
     */
    val isMainDevice: Boolean
        get() {
            return DeviceModels.isMainDevice(pCode, modCode)
        }
    var supportWIFIReport = false
    var support5G = false
    var allowPairing = false
    var assignAddress = 0
    /**
     * Rebuilt through Business lookups on every read and null while did is unset. Main devices get
     * addr 0, an empty sid and the main status state. Other devices use their sub-device record
     * and the status param for mid and addr.
     */
    val appDevice: AppDevice?
        get() {
            did ?: return null
            return if (isMainDevice) {
                val mainDevice = Business.getMainDeviceByDid(did!!)
                mainDevice?.let {

                    val mainStatus=Business.getMainStatus(it.mid)
                    AppDevice(
                        it.did,it.mid,0, "",
                        it.modelCode, it.pcode, it.portNumber,
                        mainStatus?.state,
                        it.param, it.paramVersion, it.attributeKv,
                        it.enabled
                    )
                }

            } else {
                Business.getBleSubDevice(did!!)?.let {
                    // A null mid is passed as an empty string, so the status lookup still runs.
                    val statusParams=Business.getSubDeviceStatusParam(it.mid?:"",it.addr)
                    AppDevice(
                     it.did?:"",it.mid?:"",it.addr, it.sid,
                     it.modelCode,it.pcode,
                     it.portNumber,statusParams,
                     it.param,it.paramVersion,it.attributeKv,it.enabled
                 ) }

                    ?: run {
                    // If no sub device is found, pCode 0 still allows a lookup by did as a main
                    // device; any other pCode yields null.
                    if (pCode == 0) {
                        val mainDevice = Business.getMainDeviceByDid(did!!)
                        mainDevice?.let {
                            val mainStatus=Business.getMainStatus(it.mid)
                            AppDevice(it.did,it.mid,0, "",
                        it.modelCode,it.pcode,it.portNumber,mainStatus?.state
                        ,it.param,it.paramVersion,it.attributeKv,it.enabled) }
                    } else {
                        null
                    }
                }
            }
        }


    enum class BleDeviceConnState {
        WAIT, CONNECTING, AUTH, CONN, CONNECTED, PARAMS, STATE, SUC
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only bleDevice, so createFromParcel rebuilds an object whose did, rssi, flags and
     * other fields are at their defaults.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        bleDevice.writeToParcel(dest, flags)
    }
    /**
     * Flat snapshot shared by main devices (addr 0, empty sid) and sub devices (their own addr and
     * sid).
     */
    data class AppDevice(
        val did: String,
        val mid: String,
        val addr: Int,
        val sid: String,
        val modelCode: Int,
        val pCode: Int,
        val portNumber: Int?,
        val statusParams: String?,
        val param: String,
        val paramVersion: Long?,
         var attributeKv: ArrayList<DeviceAttribute>?,
        val enable:Int?,
    )
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BleDeviceInfo> {
            override fun createFromParcel(parcel: Parcel): BleDeviceInfo {
                return BleDeviceInfo(BleDevice.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<BleDeviceInfo?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * Unlike appDevice, it tries the main lookup first whatever the codes say, then the sub
         * lookup. A null or empty did returns null at once.
         */
        fun getAppDeviceByDid(did: String?): AppDevice? {
            if (did.isNullOrEmpty()) return null
            val mainDevice = Business.getMainDeviceByDid(did)
            if (mainDevice != null) {
                val mainStatus=Business.getMainStatus(mainDevice.mid)
                return AppDevice(mainDevice.did,mainDevice.mid,0, "",
                    mainDevice.modelCode,mainDevice.pcode,mainDevice.portNumber,mainStatus?.state,
                    mainDevice.param,mainDevice.paramVersion,mainDevice.attributeKv,mainDevice.enabled)
            }
            val subDevice= Business.getBleSubDevice(did)
            if (subDevice != null) {
                val statusParams=Business.getSubDeviceStatusParam(subDevice.mid?:"",subDevice.addr)
                return AppDevice(subDevice.did?:"",subDevice.mid?:"",subDevice.addr, subDevice.sid,
                    subDevice.modelCode,subDevice.pcode
                    ,subDevice.portNumber,statusParams,subDevice.param,subDevice.paramVersion,subDevice.attributeKv,subDevice.enabled) }
            return null
        }
    }
}
