package com.lorrotor.ralnolix.bean

import A2.StringConcat
import Cb.StringSplitter
import Cb.StringUtils3
import X2.ProductModels
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Panel state read from statusParam. Each getter has two paths. When isDpStatus is set, it reads a
 * typed value from getDpDeviceStatus whose payload starts at index 1. Otherwise it reads a text
 * form split on ";" and then on ",". Every getter swallows parse errors and returns its own
 * default instead of throwing.
 */
open class DevicePanel : Parcelable {
    var name: String? = null
        private set
    var modelCode: Int = 0
        private set
    var model: String? = null
        private set
    var pCode: Int = 0
        private set

    /**
     * Returns -1 when there is no status, no usable field, a parse error, or the value 255, which
     * both paths treat as no value.
     */
    fun getMinHumidity(): Int {
        var min = -1
        if (statusParam.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    getDpDeviceStatus(DpStatusCode.MAX_RH, this.port)?.typeValue?.let {
                        if (it.size >= 3) {
                            // Masking with 255 reads the byte as unsigned, so 0xFF becomes 255
                            // rather than -1 and is caught by the check below.
                            val value = it[1].toInt() and 255
                            if (value != 255) {
                                min = value
                            }
                        }
                    }
                } else {
                    // Index 1 is the second ";" segment. A status without ";" throws here, and the
                    // catch keeps -1.
                    val list = StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)
                    if (list.size >= 2) {
                        val str = list[1]
                        if (StringSplitter.containsChar(str, '(')) {
                            // Takes the text between "(" and ")" and splits it on "/". The second
                            // part is used, so "(40/60)" yields 60.
                            val list2 = StringSplitter.split(
                                str.substring(
                                    StringSplitter.indexOfChar(str, '(', 0, 6) + 1,
                                    StringSplitter.indexOfChar(str, ')', 0, 6)
                                ),
                                arrayOf("/"), 6
                            )
                            if (list2.size > 1) {
                                val value = list2[1].toInt()
                                if (value != 255) {
                                    min = value
                                }
                            }
                        }
                    }
                }
            } catch (unused: Exception) {
            }
        }
        return min
    }
    /**
     * Returns 5000 when isReturnDefault is set, on error, or when nothing parses. A raw 32766 also
     * maps to 5000, while 32767 and -32768 are returned unchanged so callers can recognise them.
     */
    val minTemperature: Float
        get() {
            var f = 5000.0f
            if (!isReturnDefault) {
                var f2 = 10.0f
                try {
                    if (isDpStatus) {
                        val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.MAX_TEM, port)
                        if (dpDeviceStatus != null) {
                            val typeValue = dpDeviceStatus.typeValue
                            if (typeValue != null && typeValue.size >= 5) {
                                // Bytes 1 and 2 of the payload hold a 16-bit little-endian value.
                                val bArr2 = ByteArray(2)
                                System.arraycopy(typeValue, 1, bArr2, 0, 2)
                                // getLong needs eight bytes, so the two bytes go into the low end
                                // of a zeroed buffer. The result is the unsigned value 0..65535.
                                val bArr3 = ByteArray(if (bArr2.size >= 8) bArr2.size else 8)
                                val length = bArr3.size
                                for (i2 in 0..<length) {
                                    bArr3[i2] = 0
                                }
                                val length2 = bArr2.size
                                for (i3 in 0..<length2) {
                                    if (i3 < 8) {
                                        bArr3[i3] = bArr2[i3]
                                    }
                                }
                                val wrap = ByteBuffer.wrap(bArr3)
                                wrap.order(ByteOrder.LITTLE_ENDIAN)
                                var longValue = wrap.getLong().toFloat()
                                // Reinterprets the value as signed 16-bit: bytes 0x38 0xFF give
                                // 65336, which becomes -200.
                                if (longValue > 32767.0f) {
                                    longValue -= 65536.0f
                                }
                                if (longValue == 32767.0f) {
                                    return longValue
                                }
                                if (longValue == -32768.0f) {
                                    return longValue
                                }
                                if (longValue == 32766.0f) {
                                    return f
                                }
                                // Unit 1 divides the raw value by 10. Any other unit, including no
                                // home, applies (raw/10 - 32)/1.8. Raw 300 gives 30.0 in the first
                                // case and (30 - 32)/1.8 ≈ -1.11 in the second.
                                if (Business.mHome?.getTemperatureUnit() != 1) {
                                    longValue = longValue / 10 - 32.0f
                                    f2 = 1.8f
                                }
                                return (longValue) / f2
                            }
                        }
                    } else {
                        // The text form uses field 0 of the second segment and the second "/"
                        // value inside its parentheses.
                        val str: String? =
                            StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)[0]
                        if (str != null && StringSplitter.containsChar(str, '(')) {
                            val list = StringSplitter.split(
                                str.subSequence(
                                    StringSplitter.indexOfChar(str, '(', 0, 6) + 1,
                                    StringSplitter.indexOfChar(str, ')', 0, 6)
                                ),
                                arrayOf("/"), 6
                            )
                            if (list.size > 1) {
                                val i4 = list[1].toFloat()
                                if (i4 == 32767.0f) {
                                    return i4
                                }
                                if (i4 == -32768.0f) {
                                    return i4
                                }
                                if (i4 == 32766.0f) {
                                    return f
                                }
                                if (Business.mHome?.getTemperatureUnit() != 1) {
                                    return (i4 / 10 - 32.0f) / 1.8f
                                }
                                return i4 / 10.0f
                            }
                        }
                    }
                    // Reached when a path found no usable data. A missing or short DP payload also
                    // ends up here.
                    return 5000.0f
                } catch (unused: Exception) {
                    f = 5000.0f
                }
            }
            return f
        }
    /**
     * Reads field 7 of the second segment as hundredths, so "1234" gives 12.34. Values of 0 and 1
     * count as absent and give 0. Any fractional part is dropped by toInt before scaling.
     */
    fun getMonthlyKWh(): Float {
        if (!statusParam.isNullOrEmpty()) {
            try {
                val list2 =
                    StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)
                if (list2.size > 7) {
                    val floatValue = (list2[7]).toFloat()
                    if (floatValue != 1.0f && floatValue != 0.0f) {
                        return floatValue.toInt() / 100.0f
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return 0.0f
    }
    /**
     * Uses the same encoding as getMonthlyKWh, but reads field 8.
     */
    fun getMonthlyPowerRate(): Float {
        if (!statusParam.isNullOrEmpty()) {
            try {
                val list7 = StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)
                if (list7.size > 8) {
                    val floatValue = (list7[8]).toFloat()
                    if (floatValue != 1.0f && floatValue != 0.0f) {
                        return floatValue.toInt() / 100.0f
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return 0.0f
    }
    /**
     * Builds the id as mid, "mid#sid" or "mid#sid#port". A sub-device with more than one port
     * always includes the port.
     */
    fun getNewId(): String {
        var mid = panelId.getMID()
        val mainDevice = Business.getMainDevice(mid)
        val subDevice = Business.getSubDevice(mid, this.addr)
        var str: String? = null
        // Gateways flagged by isNoSubGateWay keep mid unless port > 1. For all other gateways,
        // addr 0 means the main device itself, which also keeps mid.
        if (!Business.isNoSubGateWay(mainDevice?.getModelCode())) {
            if (this.addr != 0) {
                // A missing sub-device counts as single-port.
                val num = subDevice?.getPortNumber() ?: 1
                if (num > 1) {
                    val sid = subDevice?.getSid()
                    return "$mid#$sid#${this.port}"
                }
                mid = StringConcat.concatThree(mid, "#", subDevice?.getSid() ?: str)
            }
        } else if (this.port > 1) {
            val sid = subDevice?.getSid()
            return "$mid#$sid#${this.port}"
        }
        return mid
    }
    /**
     * Reads field 8 of the second segment, and only uses it when it has more than one character. A
     * status with fewer than nine fields throws, and the catch leaves 0.
     */
    fun getNextFlushing(): Int {
        var nextFlushing = 0
        if (statusParam.isNotEmpty()) {
            try {
                val statusParamsPara = StringSplitter.split(
                    StringSplitter.split(statusParam, arrayOf(";"), 6)[1],
                    arrayOf(","), 6
                )
                if (statusParamsPara.isNotEmpty() && statusParamsPara[8].length > 1) {
                    nextFlushing = statusParamsPara[8].toInt()
                }
            } catch (unused: Exception) {
            }
        }
        return nextFlushing
    }
    /**
     * Daily rainfall in tenths. Length unit 0 divides by 10. Other units convert to raw/25.4,
     * rounded to three places, so raw 254 gives 25.4 or 1.0.
     */
    val oneDayRainfall: Float
        get() {
            var f = 0.0f
            if (statusParam.isNotEmpty()) {
                try {
                    if (isDpStatus) {
                        getDpDeviceStatus(DpStatusCode.DAY_RAIN, this.port)?.typeValue?.let {
                            if (it.size >= 3) {
                                val bArr2 = ByteArray(2)
                                System.arraycopy(it, 1, bArr2, 0, 2)
                                val bArr3 = ByteArray(if (bArr2.size >= 8) bArr2.size else 8)
                                val length = bArr3.size
                                for (i2 in 0..<length) {
                                    bArr3[i2] = 0
                                }
                                val length2 = bArr2.size
                                for (i3 in 0..<length2) {
                                    if (i3 < 8) {
                                        bArr3[i3] = bArr2[i3]
                                    }
                                }
                                val wrap = ByteBuffer.wrap(bArr3)
                                wrap.order(ByteOrder.LITTLE_ENDIAN)
                                val i4 = wrap.getLong()
                                return if (Business.mHome?.getLengthUnit() == 0) {
                                    (i4.toFloat()) / 10.0f
                                } else {
                                    // Rounding mode 4 is BigDecimal.ROUND_HALF_UP.
                                    BigDecimal(i4.toFloat() / 10.0f / 2.54f / 10.0).setScale(3, 4).toFloat()
                                }
                            }
                        }
                    } else if (StringSplitter.containsString(statusParam, "R=", false)) {
                        val i5 = StringSplitter.indexOfString(statusParam, "R=", 0, false, 6)
                        val str2 = statusParam.substring(i5, statusParam.length)
                        var str3 = StringUtils3.stringReplace(str2, "R=", "")
                        if (StringSplitter.containsChar(str3, ',')) {
                            str3 = str3.substring(0, StringSplitter.indexOfChar(str3, ',', 0, 6))
                        }
                        if (StringSplitter.containsChar(str3, '(')) {
                            val list3 =
                                StringSplitter.split(
                                    str3.subSequence(
                                        StringSplitter.indexOfChar(str3, '(', 0, 6) + 1,
                                        StringSplitter.indexOfChar(str3, ')', 0, 6)
                                    ), arrayOf("/"), 6
                                )
                            // Fewer than two values means there is no daily figure, which is
                            // reported as 0.
                            return if (list3.size <= 1) {
                                0.0f
                            } else if (Business.mHome?.getLengthUnit() == 0) {
                                list3[1].toInt() / 10.0f
                            } else {
                                BigDecimal(list3[1].toInt() / 10.0f / 2.54f / 10.0).setScale(3, 4).toFloat()
                            }
                        }
                    }
                } catch (unused: Exception) {
                    f = 0.0f
                }
            }
            return f
        }
    /**
     * Uses the same encoding and unit conversion as oneDayRainfall, but reads HOUR_RAIN and the
     * first "/" value of the "R=" text.
     */
    fun getOneHourRainfall(): Float {
        var f = 0.0f
        if (statusParam.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    getDpDeviceStatus(DpStatusCode.HOUR_RAIN, this.port)?.typeValue?.let {
                        if (it.size >= 3) {
                            val bArr2 = ByteArray(2)
                            System.arraycopy(it, 1, bArr2, 0, 2)
                            val bArr3 = ByteArray(if (bArr2.size >= 8) bArr2.size else 8)
                            val length = bArr3.size
                            for (i2 in 0..<length) {
                                bArr3[i2] = 0
                            }
                            val length2 = bArr2.size
                            for (i3 in 0..<length2) {
                                if (i3 < 8) {
                                    bArr3[i3] = bArr2[i3]
                                }
                            }
                            val wrap = ByteBuffer.wrap(bArr3)
                            wrap.order(ByteOrder.LITTLE_ENDIAN)
                            val longValue = wrap.getLong().toFloat()
                            return if (Business.mHome?.getLengthUnit() == 0) {
                                (longValue) / 10.0f
                            } else {
                                BigDecimal(longValue / 10.0f / 2.54f / 10.0).setScale(3, 4).toFloat()
                            }
                        } else {
                            // A payload shorter than three bytes reports 0.
                            return 0.0f
                        }
                    }
                } else if (StringSplitter.containsString(statusParam, "R=", false)) {
                    val i5 = StringSplitter.indexOfString(statusParam, "R=", 0, false, 6)
                    val str2 = statusParam.substring(i5, statusParam.length)
                    var str3 = StringUtils3.stringReplace(str2, "R=", "")
                    if (StringSplitter.containsChar(str3, ',')) {
                        str3 = str3.substring(0, StringSplitter.indexOfChar(str3, ',', 0, 6))
                    }
                    if (StringSplitter.containsChar(str3, '(')) {
                        val list3 =
                            StringSplitter.split(
                                str3.substring(
                                    StringSplitter.indexOfChar(str3, '(', 0, 6) + 1,
                                    StringSplitter.indexOfChar(str3, ')', 0, 6)
                                ),
                                arrayOf("/"), 6
                            )
                        if (list3.isEmpty()) {
                            return 0.0f
                        }
                        val i7 = list3[0].toInt()
                        return if (Business.mHome?.getLengthUnit() == 0) {
                            (i7.toFloat()) / 10.0f
                        } else {
                            BigDecimal(i7.toFloat() / 10.0f / 2.54f / 10.0).setScale(3, 4).toFloat()
                        }
                    } else {
                        return 0.0f
                    }
                }
            } catch (unused: Exception) {
                f = 0.0f
            }
        }
        return f
    }
    /**
     * Returns -1 when the stored value is 0xFFFFFFFF, 0 on missing status or any error, and
     * otherwise the raw count.
     */
    fun getOriginalTotalWaterUsage(): Long {
        var j: Long = 0
        if (!statusParam.isNullOrEmpty()) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus: DpDeviceStatus? =
                        this.getDpDeviceStatus(DpStatusCode.WATER_TOTAL, port)
                    if (dpDeviceStatus != null) {
                        val bArr = dpDeviceStatus.typeValue
                        if (bArr != null) {
                            // Copies typeLen bytes starting at index 1. A payload shorter than
                            // typeLen + 1 throws, and the method returns 0.
                            if (dpDeviceStatus.typeLen > 0) {
                                val typeLen = dpDeviceStatus.typeLen
                                val bArr4 = ByteArray(typeLen)
                                System.arraycopy(bArr, 1, bArr4, 0, typeLen)
                                // Zero-padding to eight bytes makes the little-endian read
                                // unsigned. If typeLen is more than eight, only the first eight
                                // bytes are read.
                                val bArr5 =
                                    ByteArray(if (bArr4.size >= 8) bArr4.size else 8)
                                val length = bArr5.size
                                for (i2 in 0..<length) {
                                    bArr5[i2] = 0
                                }
                                val length2 = bArr4.size
                                for (i3 in 0..<length2) {
                                    if (i3 < 8) {
                                        bArr5[i3] = bArr4[i3]
                                    }
                                }
                                val wrap = ByteBuffer.wrap(bArr5)
                                wrap.order(ByteOrder.LITTLE_ENDIAN)
                                val longValue = wrap.getLong()
                                // A value with all 32 low bits set is mapped to -1.
                                if (longValue != 4294967295L) {
                                    j = longValue
                                } else {
                                    j = -1
                                }
                            }
                        }
                    }
                } else {
                    // The text form reads field 7 of the second segment, the same field
                    // getMonthlyKWh uses.
                    val strings = StringSplitter.split(StringSplitter.split(statusParam, arrayOf(";"), 6)[1], arrayOf(","), 6)
                    j = if (strings.size > 7) {
                        val str = strings[7]
                        val longValue = str.toLong()
                        longValue
                    } else {
                        0
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
                return 0
            }
        }
        // This check covers both paths, so a text value of 4294967295 also becomes -1.
        if (j == 0xFFFFFFFFL) {
            return -1
        }
        return j
    }
    /**
     * Returns the battery for port i in the DP form; the text form ignores i. Returns 0 when
     * isReturnDefault is set or on error.
     */
    fun getOtherPortBat(i: Int): Int {
        var bat = 0
        if (!isReturnDefault) {
            try {
                if (isDpStatus) {
                    val dpDeviceStatus = getDpDeviceStatus(DpStatusCode.BAT, i)
                    if (dpDeviceStatus != null) {
                        dpDeviceStatus.typeValue?.let {
                            if (it.size >= 2) {
                                // The single byte at index 1 is padded to eight bytes, so it reads
                                // as unsigned 0..255.
                                val bArr = byteArrayOf(it[1])
                                val bArr2 = ByteArray(8)
                                for (i2 in 0..7) {
                                    bArr2[i2] = 0
                                }
                                System.arraycopy(bArr, 0, bArr2, 0, bArr.size)
                                val wrap = ByteBuffer.wrap(bArr2)
                                wrap.order(ByteOrder.LITTLE_ENDIAN)
                                bat = wrap.getLong().toInt()
                            }
                        }
                    }
                } else {
                    val deviceModel: DeviceModel = ProductModels.gatewayHwg007Wrf260
                    val modelCode: Int = pCode
                    val isSpecialPCode = ProductModels.isSpecialPCode(modelCode)

                    // Special pCodes keep the battery in field 1 of the first segment; others keep
                    // it in field 2.
                    if (isSpecialPCode) {
                        val list = StringSplitter.split(
                            StringSplitter.split(statusParam, arrayOf(";"), 6)[0],
                            arrayOf(","), 6
                        )
                        if (list.size >= 2) {
                            bat = list[1].toInt()
                        }
                    } else {
                        val list = StringSplitter.split(
                            StringSplitter.split(statusParam, arrayOf(";"), 6)[0],
                            arrayOf(","), 6
                        )
                        if (list.size >= 3) {
                            bat = list[2].toInt()
                        }
                    }
                }
            } catch (unused: Exception) {
                bat = 0
            }
        }
        return bat
    }
    /**
     * Works like minTemperature but reads TEM for port i, and has only the DP path, so the text
     * form always returns 5000.
     */
    fun getOtherPortTemperature(i: Int): Float {
        var f2 = 1.8f
        var f = 5000.0f
        if (isReturnDefault) {
            return 5000.0f
        }
        try {
            if (isDpStatus) {
                getDpDeviceStatus(DpStatusCode.TEM, i)?.typeValue?.let {
                    if (it.size >= 3) {
                        val bArr2 = ByteArray(2)
                        System.arraycopy(it, 1, bArr2, 0, 2)
                        val bArr3 = ByteArray(if (bArr2.size >= 8) bArr2.size else 8)
                        val length = bArr3.size
                        for (i2 in 0..<length) {
                            bArr3[i2] = 0
                        }
                        val length2 = bArr2.size
                        for (i3 in 0..<length2) {
                            if (i3 < 8) {
                                bArr3[i3] = bArr2[i3]
                            }
                        }
                        val wrap = ByteBuffer.wrap(bArr3)
                        wrap.order(ByteOrder.LITTLE_ENDIAN)
                        var longValue = wrap.getLong().toFloat()
                        if (longValue > 32767.0f) {
                            longValue -= 65536.0f
                        }
                        if (longValue == 32767.0f) {
                            return longValue
                        } else if (longValue == -32768.0f) {
                            return longValue
                        } else if (longValue == 32766.0f) {
                            return 5000.0f
                        } else {
                            // Same conversion as minTemperature with the divisor chosen the other
                            // way round: unit 1 divides by 10, any other unit gives (raw/10 -
                            // 32)/1.8.
                            if (Business.mHome?.getTemperatureUnit() != 1) {
                                longValue = longValue / 10 - 32.0f
                            } else {
                                f2 = 10.0f
                            }
                            return (longValue) / f2
                        }
                    }
                }
            }
        } catch (unused: Exception) {
        }
        return f
    }
}
