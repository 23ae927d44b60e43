package com.lorrotor.ralnolix.bean

import android.os.Parcelable

import com.lorrotor.ralnolix.api.Business

import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder

// Readers that turn the device status data into water usage, rain, energy, voltage, flow,
// time, zone and work mode values.
class DevicePanel() : Parcelable {

    /**
     * 获取电压
     */
    fun getVoltage(): Float {
        try {
            statusParam.takeIf { it.isNotEmpty() }?.let { s ->
                val split = s.split(";".toRegex()).toTypedArray()
                val split2 = split.get(1)
                    .split(",".toRegex()).toTypedArray()
                return if (split2.size > 1) {
                    val indexStr = Integer.valueOf(split2.get(1)).toInt()
                    // 65535 means no reading and gives -1. Raw 0 and 1 give 0. Any other value is
                    // divided by 10, so 125 gives 12.5.
                    if (indexStr != 65535) {
                        if (indexStr == 0 || indexStr == 1) {
                            // These inner returns leave getVoltage itself, not just the let block.
                            return 0.0f
                        }
                        indexStr / 10.0f
                    } else {
                        -1.0f
                    }
                } else {
                    0.0f
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0.0f
    }

    /**
     * 获取实时流量
     */
    fun getWaterRealSpeed(): Float {
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.V_FLOW, port)
                    // A missing or empty flow record reads as no flow.
                    if (deviceStatus == null || deviceStatus.typeValue == null || deviceStatus.typeLen <= 0) {
                        return 0.0f
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        // Byte 0 of typeValue is skipped, and the value starts at index 1.
                        // typeValue must hold at least typeLen + 1 bytes, or arraycopy throws and
                        // the catch returns the default.
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        // The value is zero-padded to 8 bytes so ByteBuffer can read a Long. With
                        // typeLen over 8, only the first 8 bytes are read.
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        // Example: typeLen 2 with value bytes 0x2C 0x01 reads as 300
                        // little-endian. A unit setting of 0 then gives 30.0.
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        val longValue = order.long.toFloat()
                        // Raw 0 and raw 1 are both reported as no flow.
                        return if (longValue == 1.0f || longValue == 0.0f) {
                            0.0f
                        } else if (Business.mHome?.volumeUnit == 0) {
                            // With a unit setting of 0, the raw tenths are simply divided by 10.
                            longValue.toInt() / 10.0f
                        } else {
                            // Unlike the usage readers, this builds the BigDecimal from the exact
                            // double. Example: raw 125 gives 12.5 * 0.2642 = 3.3025, which becomes
                            // 3.3.
                            val speed = BigDecimal(longValue / 10.0f * 0.2642).setScale(
                                1,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                            speed
                        }
                    }
                } else {
                    val split = s.split(";".toRegex()).toTypedArray()
                    val split2 = split.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (split2.size > 1) {
                        val waterRealSpeed = split2.get(1).toFloat()
                        if (waterRealSpeed == 1.0f || waterRealSpeed == 0.0f) {
                            return 0.0f
                        }
                        return if (Business.mHome?.volumeUnit == 0) {
                            waterRealSpeed.toInt() / 10.0f
                        } else {
                            val f = BigDecimal(waterRealSpeed / 10.0f * 0.2642)
                            f.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        }
                    }
                    return 0.0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0.0f
    }

    /**
     * 获取今日用水量
     */
    fun getTodayWaterUsage(): Float {
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.TOTAL_TODAY, port)
                    if (deviceStatus == null) {
                        return 0.0f
                    } else if (deviceStatus.typeValue == null || deviceStatus.typeLen <= 0) {
                        return 0.0f
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        val longValue = order.long
                        // A value with all 32 low bits set is reported as -1 rather than
                        // converted. Callers must treat -1 as "no reading", not as a quantity.
                        return if (longValue != 4294967295L) {
                            if (Business.mHome?.volumeUnit == 0) {
                                longValue / 10.0f
                            } else {
                                val f = (longValue / 10.0f) * 0.2642f
                                // Results below 10 keep two decimals, and larger ones keep one.
                                // Raw 300 gives 7.926, which becomes 7.93. Raw 1000 gives 26.42,
                                // which becomes 26.4.
                                val scale = if (f < 10.0f) {
                                    2
                                } else {
                                    1
                                }
                                // BigDecimal is built from the float's decimal string, so HALF_UP
                                // rounds the digits as printed. Building it from the binary value
                                // could round a printed 5 downward.
                                BigDecimal(f.toString()).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                            }
                        } else {
                            -1.0f
                        }
                    }
                } else {
                    val split = s.split(";".toRegex()).toTypedArray()
                    val split2 = split.get(1)
                        .split(",".toRegex()).toTypedArray()
                    // Field 6 holds today's usage in tenths. If the field is missing, the result
                    // is 0, not -1.
                    if (split2.size > 6) {
                        val todayWaterUsage = split2.get(6)
                        // Same all-ones check as the record path. A non-numeric field makes toLong
                        // throw, and the method returns 0.
                        if (todayWaterUsage.toLong() != 4294967295L) {
                            return if (Business.mHome?.volumeUnit == 0) {
                                todayWaterUsage.toFloat() / 10.0f
                            } else {
                                val f = (todayWaterUsage.toFloat() / 10.0f) * 0.2642f
                                val scale = if (f < 10.0f) {
                                    2
                                } else {
                                    1
                                }
                                BigDecimal(f.toString()).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                            }
                        } else {
                            return -1.0f
                        }
                    }
                    return 0.0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0.0f
    }

    /**
     * 获取本次用水量
     */
    fun getTotalResetUsage(): Float {
        // This reader has no record-based branch. It always reads text field 8, even when
        // isDpStatus is set.
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                val split = s.split(";".toRegex()).toTypedArray()
                val split2 = split.get(1)
                    .split(",".toRegex()).toTypedArray()
                if (split2.size > 8) {
                    val waterUsage = split2.get(8)
                    if (waterUsage.toLong() != 4294967295L) {
                        return if (Business.mHome?.volumeUnit == 0) {
                            waterUsage.toFloat() / 10.0f
                        } else {
                            val f = (waterUsage.toFloat() / 10.0f) * 0.2642f
                            val scale = if (f < 10.0f) {
                                2
                            } else {
                                1
                            }
                            BigDecimal(f.toString()).setScale(
                                scale,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                        }
                    } else {
                        return -1.0f
                    }
                }
                return 0.0f
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0.0f
    }

    /**
     * 获取总用水量
     */
    fun getTotalWaterUsage(): Float {
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.WATER_TOTAL, port)
                    // A missing record or an empty value is reported as 0, while the all-ones
                    // value is reported as -1.
                    if (deviceStatus?.typeValue == null || deviceStatus.typeLen <= 0) {
                        return 0.0f
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        val longValue = order.long
                        return if (longValue != 4294967295L) {
                            if (Business.mHome?.volumeUnit == 0) {
                                longValue / 10.0f
                            } else {
                                val f = (longValue / 10.0f) * 0.2642f
                                val scale = if (f < 10.0f) {
                                    2
                                } else {
                                    1
                                }
                                BigDecimal(f.toString()).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                            }
                        } else {
                            -1.0f
                        }
                    }
                } else {
                    val split = s.split(";".toRegex()).toTypedArray()
                    val split2 = split.get(1)
                        .split(",".toRegex()).toTypedArray()
                    // Field 7 holds the total usage in tenths, so 532 gives 53.2 with a unit
                    // setting of 0.
                    if (split2.size > 7) {
                        val totalWaterUsage = split2.get(7)
                        if (totalWaterUsage.toLong() != 4294967295L) {
                            return if (Business.mHome?.volumeUnit == 0) {
                                totalWaterUsage.toFloat() / 10.0f
                            } else {
                                val f = (totalWaterUsage.toFloat() / 10.0f) * 0.2642f
                                val scale = if (f < 10.0f) {
                                    2
                                } else {
                                    1
                                }
                                BigDecimal(f.toString()).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                            }
                        } else {
                            return -1.0f
                        }
                    }
                    return 0.0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0.0f
    }

    /**
     * 获取总用电量
     */
    fun getTotalKWh(): Float {
        return try {
            statusParam.takeIf { it.isNotEmpty() }?.let { s ->
                val split = s.split(";".toRegex()).toTypedArray()
                val split2 = split.get(1)
                    .split(",".toRegex()).toTypedArray()
                // Field 4 holds hundredths, so 1234 gives 12.34.
                if (split2.size > 4) {
                    (split2.get(4).toFloat() / 100.0f)
                } else {
                    0.0f
                }
            } ?: 0.0f
        } catch (e: Exception) {
            e.printStackTrace()
            0.0f
        }
    }

    /**
     * 获取总降雨量
     */
    fun getTotalRainFall(): Float {
        // An empty statusParam skips both paths and returns 0.
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.TOTAL_RAIN, port)
                    if (deviceStatus?.typeValue == null || deviceStatus.typeLen <= 0) {
                        return 0.0f
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        val longValue = order.long
                        return if (Business.mHome?.lengthUnit == 0) {
                            longValue.toFloat() / 10.0f
                        } else {
                            // For a unit setting other than 0, raw 125 gives 12.5 / 2.54 / 10 =
                            // 0.4921, kept to three decimals as 0.492.
                            BigDecimal(longValue.toFloat() / 10.0f / 2.54f / 10.0).setScale(
                                3,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                        }
                    }
                } else if (s.contains("R=", false)) {
                    val indexOf = s.indexOf("R=", 0, false)
                    // Everything after the first "R=" is used, cut at the first ',' and then at
                    // the first '('. For example, "R=125(x" yields "125".
                    val substring = s.substring(indexOf, s.length)
                    var waterUsage = substring.replace("R=", "")
                    if (waterUsage.contains(',')) {
                        waterUsage = waterUsage.substring(0, waterUsage.indexOf(','))
                    }
                    if (waterUsage.contains('(')) {
                        waterUsage = waterUsage.substring(0, waterUsage.indexOf('('))
                    }
                    if (waterUsage.isNotEmpty()) {
                        return if (Business.mHome?.lengthUnit == 0) {
                            // A non-integer value throws here. This catch is silent, and the
                            // result is 0.
                            waterUsage.toInt() / 10.0f
                        } else {
                            BigDecimal(waterUsage.toInt() / 10.0f / 2.54f / 10.0).setScale(
                                3,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                        }
                    } else {
                        return 0.0f
                    }
                } else {
                    return 0.0f
                }
            } catch (e: Exception) {
            }
        }
        return 0.0f
    }

    /**
     * 获取水状态的更新时间
     */
    fun getWaterStateTime(): T4Date {
        var t4Date = T4Date()
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.EVENT_TIME, port)
                    // The record must hold a leading byte plus four timestamp bytes. The timestamp
                    // is read little-endian and zero-extended to a Long, so it is never negative.
                    if (deviceStatus?.typeValue != null && deviceStatus.typeValue!!.size >= 5) {
                        val valueBytes = ByteArray(4)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, 4)
                        val longBytes = ByteArray(8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < 4) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        t4Date = T4Date.getT4DateByParam(order.long)
                    } else {
                        return t4Date
                    }
                } else {
                    val split = s.split(";".toRegex()).toTypedArray()
                    val split2 = split.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (!split2.isEmpty()) {
                        // Field 0 is parsed as hexadecimal here. A non-hex value throws, and the
                        // catch returns the default T4Date.
                        val waterStateTime = split2.get(0).toLong(16)
                        // Reverse the byte order of the 32-bit hex value
                        val byte3 = waterStateTime shr 24
                        val byte1 = (waterStateTime shr 8 and 255 shl 16)
                        val waterStateTime2 = waterStateTime and 255 shl 24
                        // Worked example of the byte swap: a field of "0A0B0C0D" gives 0x0D0C0B0A.
                        // The final mask keeps the result to 32 bits before it is passed to
                        // getT4DateByParam.
                        t4Date = T4Date.getT4DateByParam(((waterStateTime shr 16 and 255 shl 8) or byte1 or waterStateTime2 or byte3) and 4294967295L)
                        return t4Date
                    } else {
                        return t4Date
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return t4Date
            }
        }
        return t4Date
    }

    /**
     * 获取水开关状态
     */
    fun getWaterSwitch(): Boolean {
        statusParam.takeIf { it.isNotEmpty() }?.let { s ->
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.V_FLOW, port)
                    if (deviceStatus?.typeValue == null || deviceStatus.typeLen <= 0) {
                        return false
                    } else {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        // Any nonzero flow value counts as on, including raw 1, which
                        // getWaterRealSpeed reports as 0.
                        return (!(order.long.toFloat() == 0.0f))
                    }
                } else {
                    val split = s.split(";".toRegex()).toTypedArray()
                    val split2 = split.get(1)
                        .split(",".toRegex()).toTypedArray()
                    if (split2.size > 1) {
                        // A field that is not a number throws, and the method returns false.
                        return (!((split2.get(1)).toFloat() == 0.0f))
                    }
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * 获取工作方式
     */
    fun getWorkMode(): Int {
        // When isReturnDefault is set, the status is never read and 0 is returned.
        if (!isReturnDefault) {
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.WK_STATE, port)
                    if (deviceStatus?.typeValue == null || deviceStatus.typeValue!!.size < 2) {
                        return 0
                    }
                    // Only the low 4 bits of the first value byte form the mode, so the result is
                    // always 0 to 15.
                    return deviceStatus.typeValue!!.get(1).toInt() and 15
                } else {
                    // There is no empty check here. An empty statusParam has no second segment, so
                    // get(1) throws and 0 is returned.
                    val split = statusParam.split(";".toRegex()).toTypedArray()
                    val split2 = split.get(1)
                        .split(",".toRegex()).toTypedArray()
                    return if (split2.isNotEmpty()) {
                        // Field 0 is parsed as decimal here and masked to its low 4 bits.
                        Integer.valueOf(split2.get(0)) and 15
                    } else {
                        0
                    }
                }
            } catch (e: Exception) {
            }
        }
        return 0
    }

    /**
     * 获取浇水时间
     */
    fun getWorkDuration(): Int {
        if (!isReturnDefault) {
            try {
                if (isDpStatus) {
                    val deviceStatus = getDpDeviceStatus(DpStatusCode.DURATION, port)
                    if (deviceStatus?.typeValue != null && deviceStatus.typeLen > 0) {
                        val typeLen = deviceStatus.typeLen
                        val valueBytes = ByteArray(typeLen)
                        System.arraycopy(deviceStatus.typeValue!!, 1, valueBytes, 0, typeLen)
                        val longBytes = ByteArray(if (typeLen >= 8) typeLen else 8)
                        for (i in longBytes.indices) {
                            longBytes[i] = 0
                        }
                        var i = 0
                        while (i < typeLen) {
                            if (i < longBytes.size) {
                                longBytes[i] = valueBytes[i]
                            }
                            i++
                        }
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        // The Long is truncated to Int, so values above Int range wrap.
                        return order.long.toInt()
                    }
                } else {
                    val split = statusParam.split(";".toRegex()).toTypedArray()
                    val split2 = split.get(1)
                        .split(",".toRegex()).toTypedArray()
                    // At least five fields are needed, because the duration is field 4.
                    if (split2.size >= 5) {
                        return Integer.valueOf(split2.get(4))
                    }
                }
            } catch (e: Exception) {
            }
        }
        // -1 means the duration is unavailable: either the default was requested, the record is
        // missing, or parsing failed.
        return -1
    }

    /**
     * 获取浇水分区
     */
    fun getWateringZone(zoneCount: Int): Int {
        statusParam.takeIf { it.isNotEmpty() }?.let {
            try {
                if (isDpStatus) {
                    // With more than 8 zones, the whole first value byte is used, giving 0 to 255.
                    // Otherwise only the low 4 bits are used. Both records are read from port 0,
                    // not from port.
                    if (zoneCount > 8) {
                        val deviceStatus = getDpDeviceStatus(DpStatusCode.WATER_ZONES1, 0)
                        if (deviceStatus?.typeValue == null || deviceStatus.typeValue!!.size < 2) {
                            // 1 is the fallback zone whenever the zone cannot be read.
                            return 1
                        }
                        return (deviceStatus.typeValue)!!.get(1).toInt() and 255
                    } else {
                        val deviceStatus = getDpDeviceStatus(DpStatusCode.WATER_ZONES, 0)
                        if (deviceStatus?.typeValue == null || deviceStatus.typeValue!!.size < 2) {
                            return 1
                        }
                        return deviceStatus.typeValue!!.get(1).toInt() and 15
                    }
                } else {
                    // The text format carries no zone, so zone 1 is always reported.
                    return 1
                }
            } catch (e: Exception) {
            }
        }
        return 1
    }
}
