package com.lorrotor.ralnolix.bean

import android.os.Parcelable

import com.lorrotor.ralnolix.api.Business

import app.device2.ProductModels

import kotlinx.parcelize.Parcelize

import app.util2.DpCodec

import java.nio.ByteBuffer
import java.nio.ByteOrder

@Parcelize
public data class DevicePanel(public var ID: String, public var name: String, public var desc: String?, public var addr: Int = 0, public var port: Int = 0, public var modelCode: Int = 0, public var model: String, public var pCode: Int, public var softVer: String?, public var statusParam: String, public var statusTime: Long = 0) : Parcelable {

    public companion object {
        /**
         * Keys carry a trailing comma, so lookups must include it.
         */
        public val subList: HashMap<String, String> = hashMapOf(
            "0," to "", "1," to "…", "2," to "…", "3," to "…", "4," to "…", "5," to "…", "6," to "…",
            "7," to "…", "8," to "…", "9," to "…", "10," to "…", "11," to "…", "12," to "…", "13," to "…",
            "14," to "…", "15," to "…", "20," to "…", "30," to "…", "50," to "…", "51," to "…", "52," to "…",
            "53," to "…", "54," to "…", "80," to "…", "100," to "…", "105," to "…", "200," to "…",
            "201," to "…", "202," to "…", "255," to "…", "10001," to "SubDevice+Alert",
            "10002," to "SubDevice+SOS", "10008," to "SmartLocks"
        )
    }

    /**
     * Returns exactly zoneCount flags, all true by default. Any parse failure or empty status
     * keeps those defaults.
     */
    public fun getZoneNotDetected(zoneCount: Int): ArrayList<Boolean> {
        val defaults = Array(zoneCount) { true }
        val zones = defaults.toCollection(ArrayList<Boolean>())
        if (!statusParam.isNullOrEmpty()) {
            try {
                if (isDpStatus()) {
                    // Zone detection always reads index 0, while the work-state and alarm reads
                    // use port.
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.TS_DET, 0)
                    if (dpDeviceStatus?.typeValue != null) {
                        if ((dpDeviceStatus.typeValue?.size ?: 0) > 1) {
                            // One mask byte per 8 zones, rounded up. For example, 10 zones need
                            // ceil(10 / 8.0) = 2 bytes.
                            val byteCount = Math.ceil(zoneCount / 8.0).toInt()
                            val bitmask = ByteArray(byteCount)
                            val typeValue = dpDeviceStatus.typeValue!!
                            // Byte 0 of the value is skipped and the zone mask starts at byte 1.
                            // If the value is shorter than 1 + byteCount, this throws before any
                            // zone is written, so every zone stays at its default of true.
                            System.arraycopy(typeValue, 1, bitmask, 0, byteCount)
                            // Pad to at least 8 bytes so a long can be read from the buffer
                            val bufferSize = if (byteCount >= 8) byteCount else 8
                            val padded = ByteArray(bufferSize)
                            for (index in 0 until bufferSize) {
                                padded[index] = 0
                            }
                            for (index in 0 until byteCount) {
                                if (index < bufferSize) {
                                    padded[index] = bitmask[index]
                                }
                            }
                            val buffer = ByteBuffer.wrap(padded)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            // Only the low 16 bits of the little-endian long survive. For example,
                            // mask bytes 0x05,0x01 give 0x0105, so zones 0, 2 and 8 read true and
                            // zones from index 16 on read false.
                            val bits = buffer.long.toInt() and 0xffff
                            val size = zones.size
                            // One bit per zone, lowest bit first
                            for (index in 0 until size) {
                                zones[index] = ((bits shr index) and 1) == 1
                            }
                        }
                    }
                } else {
                    val parts = statusParam.split(";")
                    if (!parts.isEmpty()) {
                        val fields = parts[0].split(",")
                        if (fields.size > 1) {
                            // In the non-DP format the zone mask is the decimal second field of
                            // the first ';' group. For example, "x,5" sets zones 0 and 2.
                            val value = Integer.parseInt(fields[1])
                            for (index in 0 until zoneCount) {
                                zones[index] = ((value shr index) and 1) == 1
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return zones
    }

    /**
     * Fixed at four zones, taken from the low 4 bits of byte 1. This checks neither statusParam
     * nor isDpStatus.
     */
    public fun is406ZoneNotDetected(): ArrayList<Boolean> {
        val defaults = arrayOf(true, true, true, true)
        val zones = defaults.toCollection(ArrayList<Boolean>())
        val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.TS_DET, 0)
        if (dpDeviceStatus?.typeValue != null) {
            if ((dpDeviceStatus.typeValue?.size ?: 0) > 1) {
                try {
                    val typeValue = dpDeviceStatus.typeValue!!
                    val b = typeValue[1]
                    val size = zones.size
                    for (index in 0 until size) {
                        zones[index] = ((b.toInt() shr index) and 1) == 1
                    }
                } catch (e: Exception) {
                }
            }
        }
        return zones
    }

    public fun is801watering(): Boolean {
        if (!statusParam.isNullOrEmpty()) {
            try {
                if (isDpStatus()) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.WK_STATE, port)
                    if (dpDeviceStatus?.typeValue != null) {
                        if ((dpDeviceStatus.typeValue?.size ?: 0) >= 2) {
                            val typeValue = dpDeviceStatus.typeValue!!
                            // Any nonzero value in the low 4 bits of byte 1 counts as watering.
                            if ((typeValue[1].toInt() and 0xf) > 0) {
                                return true
                            }
                        }
                    }
                } else {
                    val parts = statusParam.split(";")
                    if (parts.size > 1) {
                        val fields = parts[1].split(",")
                        // In the non-DP format this reads the second field of the second ';'
                        // group, using the same low-4-bit rule.
                        if (fields.size > 1 && (Integer.parseInt(fields[1]) and 0xf) > 0) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    public fun isBleDevice(): Boolean {
        return Business.isBleDevice(pCode, modelCode)
    }

    public fun isConnType(): Int {
        // A modelCode of 0 always reports type 1.
        if (modelCode == 0) {
            return 1
        }
        if (statusParam.length == 0) {
            return 0
        }
        try {
            if (!isBleDevice()) {
                return 0
            }
            if (checkDeviceSame() && statusParam.indexOf("#") != -1) {
                // Only the first character is parsed, so a connection type is read as a single
                // digit.
                val connType = statusParam.substring(0, 1)
                return Integer.parseInt(connType)
            }
            return 0
        } catch (e: Exception) {
            return 0
        }
    }

    public fun isDormant(): Boolean {
        if (statusParam.length == 0) {
            return false
        }
        try {
            if (!isBleDevice()) {
                return false
            }
            val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.OTHER)
            if (dpDeviceStatus?.typeValue == null) {
                return false
            }
            // Bit 0 of byte 0 of the OTHER status marks the device as dormant.
            if ((dpDeviceStatus.typeValue?.size ?: 0) < 1 || DpCodec.getBit(dpDeviceStatus.typeValue!![0], 0) != 1) {
                return false
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    // DP-format status strings carry a '#' at index 2
    public fun isDpStatus(): Boolean {
        return statusParam.indexOf("#") == 2
    }

    public fun isFreeze(): Boolean {
        if (!isReturnDefault()) {
            try {
                if (isDpStatus()) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.ALARM, port)
                    if (dpDeviceStatus?.typeValue != null) {
                        // Bits of ALARM byte 0 are read as follows: bit 0 is water leak, bit 1 is
                        // water shortage, and bit 2 is freeze.
                        if ((dpDeviceStatus.typeValue?.size ?: 0) >= 1 && DpCodec.getBit(dpDeviceStatus.typeValue!![0], 2) == 1) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    public fun isLowBattery(): Boolean {
        if (isReturnDefault()) {
            return false
        }
        // On the percent scale, 1 to 10 is low and 0 is handled by isNoBattery. Otherwise a level
        // code of 2 means low.
        if (isPercentBat()) {
            val bat = getBat()
            return 1 <= bat && bat < 11
        } else if (getBat() == 2) {
            return true
        } else {
            return false
        }
    }

    public fun isNoBattery(): Boolean {
        if (isReturnDefault()) {
            return false
        }
        if (isPercentBat()) {
            return getBat() == 0
        }
        val bat = getBat()
        // For non-percent readings, only a level code of 3 means no battery.
        return 3 <= bat && bat < 4
    }

    public fun isPercentBat(): Boolean {
        if (isReturnDefault()) {
            return false
        }
        if (isDpStatus()) {
            val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.BAT, 0)
            if (dpDeviceStatus?.typeValue == null) {
                return false
            }
            // Bit 7 of byte 1 flags a percentage battery reading.
            if ((dpDeviceStatus.typeValue?.size ?: 0) >= 2 && ((dpDeviceStatus.typeValue!![1].toInt() shr 7) and 1) == 1) {
                return true
            }
        }
        return false
    }

    /**
     * When modelCode is 0 or the status is empty, the status checks return their defaults and skip
     * parsing.
     */
    public fun isReturnDefault(): Boolean {
        return (modelCode == 0) || statusParam.length == 0
    }

    public fun isTakeOn(): Boolean {
        // A modelCode of 0 is always treated as on.
        if (modelCode == 0) {
            return true
        }
        if (statusParam.length == 0) {
            return false
        }
        try {
            if (isBleDevice()) {
                // A BLE device whose checks fail here falls through to false, even if its status
                // is in DP format.
                if (checkDeviceSame() && statusParam.indexOf("#") != -1) {
                    val connState = statusParam.substring(0, 1)
                    return Integer.parseInt(connState) > 0
                }
            } else if (isDpStatus()) {
                val connState = statusParam.substring(0, 1)
                return Integer.parseInt(connState) > 0
            } else {
                val fields = statusParam.split(";")[0].split(",")
                if (!fields.isEmpty()) {
                    // Only an exact first field of "1" means on.
                    return fields[0] == "1"
                }
            }
            return false
        } catch (e: Exception) {
            return false
        }
    }

    public fun isWaterLeak(): Boolean {
        if (!isReturnDefault()) {
            try {
                if (isDpStatus()) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.ALARM, port)
                    if (dpDeviceStatus?.typeValue == null) {
                        return false
                    }
                    if ((dpDeviceStatus.typeValue?.size ?: 0) < 1 || DpCodec.getBit(dpDeviceStatus.typeValue!![0], 0) != 1) {
                        return false
                    }
                    return true
                } else if (pCode == ProductModels.sensorHcs016Arf.pCode) {
                    // If the status has no ';', indexing [1] throws, the exception is caught, and
                    // the result is false.
                    val fields = statusParam.split(";")[1].split(",")
                    if (fields.size < 2 || Integer.parseInt(fields[1]) != 1) {
                        return false
                    }
                    return true
                } else {
                    val fields = statusParam.split(";")[1].split(",")
                    if (fields.size < 3 || Integer.parseInt(fields[2]) != 1) {
                        return false
                    }
                    return true
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    public fun isWaterShortage(): Boolean {
        if (!isReturnDefault()) {
            try {
                if (isDpStatus()) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.ALARM, port)
                    if (dpDeviceStatus?.typeValue == null) {
                        return false
                    }
                    if ((dpDeviceStatus.typeValue?.size ?: 0) < 1 || DpCodec.getBit(dpDeviceStatus.typeValue!![0], 1) != 1) {
                        return false
                    }
                    return true
                }
                val fields = statusParam.split(";")[1].split(",")
                // For this model, field 5 decides when it is present and non-empty. Otherwise
                // field 2 is used. Other models use only field 5.
                if (modelCode == ProductModels.panelHtp115Frf.modelCode) {
                    if (!(fields.size >= 6 && fields[5].length > 0)) {
                        if (!(fields.size < 3 || Integer.parseInt(fields[2]) != 1)) {
                            return true
                        }
                        return false
                    } else if (Integer.parseInt(fields[5]) != 1) {
                        return false
                    } else {
                        return true
                    }
                } else if (fields.size < 6 || fields[5].length == 0 || Integer.parseInt(fields[5]) != 1) {
                    return false
                } else {
                    return true
                }
            } catch (e: Exception) {
            }
        }
        return false
    }
}
