/*
 * Describes a room and decodes its comma-separated devices field into IDBean objects. Each entry
 * splits into MID, then addr or sid, then port, and the number of parts picks main device, sub
 * device or sub-device port. For addr entries, the sid comes from Business.getSubDevice.
 * IDBean.toString writes every kind back in '#' form.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.gateway.ViewHelpers
import kotlinx.parcelize.Parcelize
import app.util2.AppLogger

@Parcelize
data class Room(
    var hid: String = "",
    var rid: String,
    var roomName: String,
    var devices: String?
) : Parcelable {
    fun getDeviceIds(): ArrayList<IDBean> {
        if (devices.isNullOrEmpty()) return ArrayList()
        val devicelist = devices?.let { it.split(",") } ?: ArrayList()
        val deviceIDs = ArrayList<IDBean>()
        // Entries are separated by "-" (MID-addr[-port]) if any is present, else by "#" (MID#sid[#port])
        var m: String = if (devices?.contains("-") == true) "-" else "#"
        for (deviceID in devicelist) {
            // The limit of 3 keeps extra separators in the third part, so M-5-2-9 fails toInt on
            // 2-9 and is dropped. An empty entry from a stray comma becomes a main device with an
            // empty MID.
            val deviceD = deviceID.split(m, ignoreCase = false, limit = 3)
            try {
                val id = IDBean()
                when (deviceD.size) {
                    1 -> {
                        id.MID = deviceD[0]
                        id.type=IDBean.TYPE_MAIN_DEVICE
                    }
                    2 -> {
                        id.MID = deviceD[0]
                        if(m=="-"){
                            // A non-numeric addr throws, and the catch drops the whole entry. If
                            // no sub device matches MID and addr, sid stays empty.
                            id.addr=deviceD[1].toInt()
                            id.sid= Business.getSubDevice(id.MID,id.addr)?.sid ?: ""
                        }else{
                            id.addr=-1
                            id.sid=deviceD[1]
                        }
                        id.type=IDBean.TYPE_SUB_DEVICE
                    }
                    3 -> {
                        id.MID = deviceD[0]
                        if(m=="-"){
                            id.addr=deviceD[1].toInt()
                            id.sid= Business.getSubDevice(id.MID,id.addr)?.sid ?: ""
                        }else{
                            id.addr=-1
                            id.sid=deviceD[1]
                        }
                        id.port=deviceD[2].toInt()
                        id.type=IDBean.TYPE_SUB_PORT
                    }
                }
                deviceIDs.add(id)
            } catch (e: NumberFormatException) {
                ViewHelpers.logNumberFormatException(e, AppLogger.instance, "NumberFormatException")
            }
        }
        return deviceIDs
    }

    /**
     * Fields the entry does not set keep their defaults: type main device, addr 1 and port 1.
     */
    class IDBean {
        companion object{
//        房间内的主设备
            const val TYPE_MAIN_DEVICE = 0 //房间内的主设备
//        房间内的子设备
            const val TYPE_SUB_DEVICE = 1 //房间内的子设备
//        房间内的子设备的端口
            const val TYPE_SUB_PORT = 2
        }

        var type:Int=0
        var MID: String = ""
        /**
         * Both aliases read and write MID. The JvmName renames stop mID's accessors from clashing
         * with MID's getMID and setMID.
         */
        var mid: String get() = MID; set(value) { MID = value }
        var mID: String @JvmName("getMIDValue") get() = MID; @JvmName("setMIDValue") set(value) { MID = value }
        var addr: Int=1
        var port: Int=1
        var sid: String = ""

        /**
         * An entry M-5-2 whose sub device has sid S prints as M#S#2, and an unknown type prints
         * only MID.
         */
        override fun toString(): String {
            return when (type) {
                TYPE_MAIN_DEVICE -> MID
                TYPE_SUB_DEVICE -> "$MID#$sid"
                TYPE_SUB_PORT -> "$MID#$sid#$port"
                else->MID
            }
        }

    }
}
