/*
 * LinkedSensor pairs an addr with an icon and uses the same four-hex-character encoding as
 * controllers: two characters for addr, then two for icon. Sensors are built from ModuleBean
 * lists, where the icon comes from lcdIcon, or parsed from param strings. They are encoded back by
 * three variants: a plain one, a V2 one that fixes the first non-virtual entry's icon to 02, and a
 * V7 one that writes some virtual sensors as "0000". isVirtual is set only by the builders that
 * take modules. It is not parcelled or encoded, so it is lost on both round trips.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class LinkedSensor(
    var addr: Int = 1,
    var icon: Int = 0
) : Parcelable {
    var isVirtual = false

    val param: String
        get() = getParamByLinkedSensor(this)

    override fun describeContents(): Int = 0

    /**
     * The write order, addr then icon, must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(addr)
        dest.writeInt(icon)
    }

    class Creator : Parcelable.Creator<LinkedSensor> {
        override fun createFromParcel(parcel: Parcel): LinkedSensor =
            LinkedSensor(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<LinkedSensor?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LinkedSensor> = Creator()

        fun getLinkedSensorByParam(param: String): LinkedSensor? {
            // Only exactly four characters can be decoded; any other length yields null.
            if (param.length != 4) return null
            try {
                val linkedSensor = LinkedSensor()
                // For example, "0b05" gives addr 11 and icon 5. Non-hex input is caught as
                // NumberFormatException and returns null.
                linkedSensor.addr = param.substring(0, 2).toInt(16)
                linkedSensor.icon = param.substring(2, 4).toInt(16)
                return linkedSensor
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            return null
        }

        fun getLinkedSensorsByModules(list: ArrayList<ModuleBean>): ArrayList<LinkedSensor> {
            val sensors = ArrayList<LinkedSensor>()
            val size = list.size
            var i = 0
            while (i < size) {
                val moduleBean = list[i]
                if (moduleBean.addr != 1) {
                    val linkedSensor = LinkedSensor(moduleBean.addr, moduleBean.lcdIcon)
                    if (moduleBean.isVirtual) {
                        linkedSensor.isVirtual = true
                    }
                    sensors.add(linkedSensor)
                }
                i++
            }
            return sensors
        }

        fun getLinkedSensorsByParam(param: String): ArrayList<LinkedSensor> {
            val sensors = ArrayList<LinkedSensor>()
            // Trailing characters beyond a multiple of four are ignored, and undecodable chunks
            // are skipped.
            for (i in 0 until param.length / 4) {
                // Each sensor is encoded as 4 hex characters
                val startIndex = i * 4
                val endIndex = (i + 1) * 4
                val sensorHex = param.substring(startIndex, endIndex)
                val linkedSensorByParam = getLinkedSensorByParam(sensorHex)
                if (linkedSensorByParam != null) {
                    sensors.add(linkedSensorByParam)
                }
            }
            return sensors
        }

        fun getParamByLinkedSensor(linkedSensor: LinkedSensor): String {
            var paramStr = ""
            // Unlike controllers, the icon is always encoded here, even when addr is 0. Only addr
            // 1 yields an empty string.
            if (linkedSensor.addr != 1) {
                var hexAddr = linkedSensor.addr.toString(16)
                if (hexAddr.length == 1) hexAddr = "0$hexAddr"
                paramStr += hexAddr
                var hexIcon = linkedSensor.icon.toString(16)
                if (hexIcon.length == 1) hexIcon = "0$hexIcon"
                paramStr += hexIcon
            }
            return paramStr
        }

        fun getParamByLinkedSensors(list: ArrayList<LinkedSensor>): String {
            var paramStr = ""
            val size = list.size
            var i = 0
            while (i < size) {
                val linkedSensor = list[i]
                if (linkedSensor.addr != 1) {
                    paramStr += linkedSensor.param
                }
                i++
            }
            return paramStr
        }

        fun getParamByV2LinkedSensors(list: ArrayList<LinkedSensor>): String {
            var paramStr = ""
            val size = list.size
            var i = 0
            while (i < size) {
                val linkedSensor = list[i]
                // Only index 0, and only when it is not virtual, gets special handling: its icon
                // is replaced by "02" and addr 1 is not skipped. For example, [(3,9), (4,5)]
                // encodes as "0302" + "0405", and a first entry of (1, x) gives "0102".
                if (linkedSensor.isVirtual || i != 0) {
                    paramStr += linkedSensor.param
                } else {
                    var hexAddr = linkedSensor.addr.toString(16)
                    if (hexAddr.length == 1) hexAddr = "0$hexAddr"
                    paramStr += hexAddr + "02"
                }
                i++
            }
            return paramStr
        }

        fun getParamByV7LinkedSensors(list: ArrayList<LinkedSensor>): String {
            var paramStr = ""
            for (linkedSensor in list) {
                if (linkedSensor.addr != 1) {
                    // Addresses above 4 are always encoded normally. At addr 4 or below, except 1,
                    // a virtual sensor becomes "0000": a virtual (3,7) gives "0000", while a
                    // non-virtual one gives "0307".
                    if (linkedSensor.addr > 4) {
                        paramStr += linkedSensor.param
                    } else {
                        paramStr += if (linkedSensor.isVirtual) "0000" else linkedSensor.param
                    }
                }
            }
            return paramStr
        }

        fun getV2LinkedSensorsByModules(list: ArrayList<ModuleBean>): ArrayList<LinkedSensor> {
            val sensors = ArrayList<LinkedSensor>()
            val size = list.size
            var i = 0
            while (i < size) {
                val moduleBean = list[i]
                if (moduleBean.addr != 1) {
                    val linkedSensor = LinkedSensor(moduleBean.addr, moduleBean.lcdIcon)
                    // Addr 0 is forced to icon 0 and virtual. V7 encoding then writes "0000", and
                    // V2 encoding uses param, which for (0,0) is also "0000".
                    if (linkedSensor.addr == 0) {
                        linkedSensor.icon = 0
                        linkedSensor.isVirtual = true
                    }
                    if (moduleBean.isVirtual) {
                        linkedSensor.isVirtual = true
                    }
                    sensors.add(linkedSensor)
                }
                i++
            }
            return sensors
        }
    }
}
