package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import java.nio.ByteBuffer
import java.nio.ByteOrder
import app.device2.ProductModels

class DevicePanel : Parcelable {

    /**
     * Returns null whenever no RSSI can be read; any parse failure below is caught and also yields
     * null.
     */
    fun getMainRssi(): Int? {
        if (isReturnDefault) return null

        return try {
            if (isBleDevice()) {
                getDpDeviceStatus(DpStatusCode.RSSI)?.typeValue?.let {
                    // Byte 1 holds the RSSI; Byte.toInt() keeps the sign, so 0xC4 gives -60.
                    if (it.size >= 2) it[1].toInt() else null
                }
            } else {
                if (ProductModels.isSpecialPCode(pCode)) {
                    if (isDpStatus()) {
                        getDpDeviceStatus(DpStatusCode.RSSI)?.typeValue?.run {
                            if (this.size >= 2) this[1].toInt() else null
                        }
                    } else {
                        // Text form: fields of the first ';' segment split on ','. These models
                        // carry RSSI in the third field, read only while isTakeOn() holds.
                        val primary = statusParam.split(";")[0].split(",")
                        if (primary.size >= 3 && isTakeOn()) primary[2].toInt() else null
                    }
                } else {
                    if (isDpStatus()) {
                        getDpDeviceStatus(DpStatusCode.RSSI)?.typeValue?.run {
                            if (this.size >= 2) this[1].toInt() else null
                        }
                    } else {
                        val primary = statusParam.split(";")[0].split(",")
                        // Other models carry it in the second field; a "a/b" value keeps only the
                        // part before '/'.
                        if (primary.size >= 2) primary[1].let {
                            if (it.contains("/")) it.split("/")[0].toInt() else it.toInt()
                        } else {
                            null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns 0 when there is no reading or parsing fails; the sentinels 32767 and 32768 come back
     * unconverted.
     */
    fun getMaxAirPressure(): Float {
        var airPressure = 0f
        if (statusParam.isEmpty()) return airPressure

        try {
            if (isDpStatus()) {
                val typeValue = getDpDeviceStatus(DpStatusCode.MAX_STATE_MOS, port)?.typeValue
                if ((typeValue?.size ?: 0) >= 5) {
                    val dpBean = typeValue!!
                    // Bytes 3..4 hold the maximum as a little-endian value
                    val bArr = ByteArray(2)
                    System.arraycopy(dpBean, 3, bArr, 0, 2)
                    // Copying the two bytes into the low end of a zeroed 8-byte little-endian
                    // buffer reads them as an unsigned 16-bit value, 0..65535. Example: 0x94, 0x27
                    // gives 10132.
                    val bArr2 = ByteArray(8)
                    for (i in 0..7) {
                        bArr2[i] = 0
                    }
                    for (i2 in 0..1) {
                        if (i2 < 8) {
                            bArr2[i2] = bArr[i2]
                        }
                    }
                    val wrap = ByteBuffer.wrap(bArr2)
                    wrap.order(ByteOrder.LITTLE_ENDIAN)
                    airPressure = wrap.long.toFloat()
                    // 32767 and 32768 are passed through unchanged, 65535 means no value
                    if (airPressure == 32767.0f || airPressure == 32768.0f) return airPressure
                    if (airPressure == 65535.0f) return 0f
                    val airPressureUnit = Business.mHome?.airPressureUnit
                    // The raw value is in tenths; 0.02953 and 0.7500617 are the hPa-to-inHg and
                    // hPa-to-mmHg factors. Example: 10132 gives 1013.2, or about 29.92 with unit
                    // 1.
                    return if (airPressureUnit == 1) airPressure / 10 * 0.02953f
                    else if (airPressureUnit == 2) airPressure / 10 * 0.7500617f
                    else airPressure / 10
                }
            } else if (statusParam.contains("P=")) {
                // Text form "P=(max/min),...": replace drops the key, and the cut at the first ','
                // keeps this field only. A missing ')' throws and is caught.
                var str: String = statusParam.substring(statusParam.indexOf("P="), statusParam.length).replace("P=", "")
                if (str.contains(',')) str = str.substring(0, str.indexOf(','))
                if (str.contains('(')) {
                    val str2: String = str.substring(str.indexOf('(') + 1, str.indexOf(')'))
                    val split = str2.split("/")
                    if (split.isNotEmpty()) {
                        airPressure = split[0].toFloat()
                        if (airPressure == 32767.0f || airPressure == 32768.0f) return airPressure
                        if (airPressure == 65535.0f) return 0f
                        val airPressureUnit2 = Business.mHome?.airPressureUnit
                        if (airPressureUnit2 == 1) {
                            return airPressure / 10 * 0.02953f
                        } else if (airPressureUnit2 == 2) {
                            return airPressure / 10 * 0.7500617f
                        }
                        return airPressure / 10
                    }
                }
            }
        } catch (e: NumberFormatException) {
            return airPressure
        } catch (e2: Exception) {
            return airPressure
        }
        return airPressure
    }

    /**
     * -1 means no reading; 65535 from the device is treated the same way.
     */
    fun getMaxCo2Concentration(): Int {
        if (statusParam.isEmpty()) return -1
        return try {
            if (isDpStatus()) {
                // The return inside run is a non-local return from this function; if it is not
                // reached, execution falls through to the -1 below.
                getDpDeviceStatus(DpStatusCode.MAX_CO2, port)?.run {
                    val bArr = ByteArray(2)
                    if ((this.typeValue?.size ?: 0) >= 5) {
                        System.arraycopy(this.typeValue!!, 3, bArr, 0, 2)
                        val bArr2 = ByteArray(8)
                        for (i in 0..7) bArr2[i] = 0
                        for (i2 in 0..1) {
                            if (i2 < 8) bArr2[i2] = bArr[i2]
                        }
                        val wrap = ByteBuffer.wrap(bArr2)
                        wrap.order(ByteOrder.LITTLE_ENDIAN)
                        // Masking keeps the value in 0..65535 after the conversion to Int.
                        val i3 = wrap.long.toInt() and 0xffff
                        if (i3 != 65535) return i3
                    }
                }
            } else if (statusParam.contains("C=")) {
                var str: String = statusParam.substring(statusParam.indexOf("C="), statusParam.length).replace("C=", "")
                if (str.contains(',')) str = str.substring(0, str.indexOf(','))
                if (str.contains('(')) {
                    val str2: String = str.substring(str.indexOf('(') + 1, str.indexOf(')'))
                    val split = str2.split("/")
                    if (split.isNotEmpty()) {
                        val i4 = split[0].toInt()
                        if (i4 != 65535) return i4
                    }
                }
            }
            -1
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * -1 means no reading. The DP form stores the maximum in byte 2, unsigned, with 255 meaning
     * none.
     */
    fun getMaxHumidity(): Int {
        if (statusParam.isEmpty()) return -1
        return try {
            if (isDpStatus()) {
                getDpDeviceStatus(DpStatusCode.MAX_RH, port)?.run {
                    val typeValue = this.typeValue
                    if ((typeValue?.size ?: 0) >= 3) {
                        val typeValue2 = this.typeValue
                        val i2 = typeValue2!![2].toInt() and 255
                        if (i2 != 255) return i2
                    }
                }
                -1
            } else {
                // Text form: the second ';' segment, second field, "(max/min)". A status without
                // ';' throws here and yields -1.
                val split = statusParam.split(";")[1].split(",")
                if (split.size >= 2) {
                    val str = split[1]
                    if (str.contains('(')) {
                        val str2: String = str.substring(str.indexOf('(') + 1, str.indexOf(')'))
                        val split2 = str2.split("/")
                        if (split2.isNotEmpty()) {
                            val i = split2[0].toInt()
                            if (i != 255) return i
                        }
                    }
                }
                -1
            }
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * 5000 is the no-value result, used for the default state, missing data, the 32766 marker and
     * any parse failure.
     */
    fun getMaxTemperature(): Float {
        if (isReturnDefault) return 5000f

        return try {
            if (isDpStatus()) {
                val dpBean = getDpDeviceStatus(DpStatusCode.MAX_TEM, port) ?: return 5000f
                val bArr = ByteArray(2)
                if ((dpBean.typeValue?.size ?: 0) < 5) return 5000f
                System.arraycopy(dpBean.typeValue!!, 3, bArr, 0, 2)
                val bArr2 = ByteArray(8)
                for (i in 0..7) bArr2[i] = 0
                for (i2 in 0..1) {
                    if (i2 < 8) bArr2[i2] = bArr[i2]
                }
                val wrap = ByteBuffer.wrap(bArr2)
                wrap.order(ByteOrder.LITTLE_ENDIAN)
                var f = wrap.long.toFloat()
                // Signed 16-bit value
                if (f > 32767.0f) f -= 65536.0f
                // 32767 and -32768 are returned raw so callers can still recognise them.
                if (f == 32767.0f || f == -32768.0f) return f

                if (f == 32766.0f) return 5000f

                // The raw value is in tenths of a degree Fahrenheit. Unit 1 keeps Fahrenheit;
                // otherwise it converts to Celsius. Example: 770 gives 77.0, or 25.0.
                return (if (Business.mHome?.temperatureUnit == 1) f / 10 else (f / 10 - 32) / 1.8f)

            } else {

                // Text form: the second ';' segment, first field, "(max/min)".
                val split = statusParam.split(";")[1].split(",")
                if (split.isEmpty()) return 5000f
                val str: String = split[0]
                if (!str.contains('(')) return 5000f

                val split2 = str.subSequence(str.indexOf('(') + 1, str.indexOf(')')).split("/")
                if (split2.isEmpty()) return 5000f
                val parseFloat = split2[0].toFloat()
                if (parseFloat == 32767.0f || parseFloat == -32768.0f) return parseFloat

                if (parseFloat == 32766.0f) return 5000f

                if (Business.mHome?.temperatureUnit == 1) parseFloat / 10 else (parseFloat / 10 - 32) / 1.8f
            }

        } catch (e: Exception) {
            5000f
        }
    }

    fun getMinAirPressure(): Float {
        var airPressure = 0f
        if (statusParam.isEmpty()) return airPressure

        try {
            if (isDpStatus()) {
                // The same record as the maximum; the minimum sits in bytes 1..2.
                val typeValue = getDpDeviceStatus(DpStatusCode.MAX_STATE_MOS, port)?.typeValue
                if ((typeValue?.size ?: 0) >= 5) {
                    val dpBean = typeValue!!
                    // Bytes 1..2 hold the minimum as a little-endian value
                    val bArr = ByteArray(2)
                    System.arraycopy(dpBean, 1, bArr, 0, 2)
                    val bArr2 = ByteArray(8)
                    for (i in 0..7) bArr2[i] = 0
                    for (i2 in 0..1 step 1) {
                        if (i2 < 8) bArr2[i2] = bArr[i2]
                    }
                    val wrap = ByteBuffer.wrap(bArr2)
                    wrap.order(ByteOrder.LITTLE_ENDIAN)
                    airPressure = wrap.long.toFloat()
                    if (airPressure == 32767.0f || airPressure == 32768.0f) return airPressure
                    if (airPressure == 65535.0f) return 0f

                    val airPressureUnit = Business.mHome?.airPressureUnit
                    return when (airPressureUnit) {
                        1 -> airPressure / 10 * 0.02953f
                        2 -> airPressure / 10 * 0.7500617f
                        else -> airPressure / 10
                    }
                }
            } else if (statusParam.contains("P=")) {
                var str: String = statusParam.substring(statusParam.indexOf("P="), statusParam.length).replace("P=", "")
                if (str.contains(',')) str = str.substring(0, str.indexOf(','))
                if (str.contains('(')) {
                    val str2: String = str.substring(str.indexOf('(') + 1, str.indexOf(')'))
                    val split = str2.split("/")
                    // The minimum is the part after '/'; a field without '/' leaves the result at
                    // 0.
                    if (split.size > 1) {
                        airPressure = split[1].toFloat()
                        if (airPressure != 32767.0f && airPressure != 32768.0f) {
                            if (airPressure == 65535.0f) return 0f
                            val airPressureUnit2 = Business.mHome?.airPressureUnit
                            return when (airPressureUnit2) {
                                1 -> airPressure / 10 * 0.02953f
                                2 -> airPressure / 10 * 0.7500617f
                                else -> airPressure / 10
                            }
                        } else return airPressure
                    }
                }
            }
        } catch (e: Exception) {
            return airPressure
        }
        return airPressure
    }

    fun getMinCo2Concentration(): Int {
        if (statusParam.isEmpty()) return -1
        return try {
            if (isDpStatus()) {
                getDpDeviceStatus(DpStatusCode.MAX_CO2, port)?.run {
                    val bArr = ByteArray(2)
                    if ((this.typeValue?.size ?: 0) >= 5) {
                        // The minimum is read from bytes 1..2 of the same record that holds the
                        // maximum.
                        System.arraycopy(this.typeValue!!, 1, bArr, 0, 2)
                        val bArr2 = ByteArray(8)
                        for (i in 0..7) bArr2[i] = 0
                        for (i2 in 0..1) {
                            if (i2 < 8) bArr2[i2] = bArr[i2]
                        }
                        val wrap = ByteBuffer.wrap(bArr2)
                        wrap.order(ByteOrder.LITTLE_ENDIAN)
                        val i3 = wrap.long.toInt() and 0xffff
                        if (i3 != 65535) return i3
                    }
                }
            } else if (statusParam.contains("C=")) {
                var str: String = statusParam.substring(statusParam.indexOf("C="), statusParam.length).replace("C=", "")
                if (str.contains(',')) str = str.substring(0, str.indexOf(','))
                if (str.contains('(')) {
                    val str2: String = str.substring(str.indexOf('(') + 1, str.indexOf(')'))
                    val split = str2.split("/")
                    // The minimum is the part after '/'; without it, the result stays -1.
                    if (split.size > 1) {
                        val i4 = split[1].toInt()
                        if (i4 != 65535) return i4
                    }
                }
            }
            -1
        } catch (e: Exception) {
            -1
        }
    }

}
