package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import format.TextFormatUtils
import app.util2.Logger2
import app.device2.ProductModels
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class DevicePanel : Parcelable {

    /**
     * Returns -1 when there is no data, and also after any parse failure, because every exception
     * is swallowed.
     */
    open fun getIlluminance(): Int {
        /**
         * -1 无数据
         * */
        var ret = -1
        try {
            if (statusParam.isNotEmpty()) {
                if (isDpStatus) {
                    val temStatus = getDpDeviceStatus(DpStatusCode.ILLUMINANCE, port)
                    temStatus?.typeValue?.let { value ->
                        if (temStatus.typeLen > 0) {
                            val tempBufer = ByteArray(temStatus.typeLen)
                            // Byte 0 of typeValue is skipped and the next typeLen bytes are the
                            // value. A typeValue shorter than typeLen + 1 throws, and the
                            // swallowed exception leaves -1.
                            System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                            // The value is zero-padded to 8 bytes so ByteBuffer.long can read it.
                            // With little-endian order the padding lands in the high bytes.
                            // Example: typeLen 3, bytes 10 27 00 gives 10000, so ret is 1000. For
                            // a typeLen above 8, only the first 8 bytes are read.
                            val convLen = if (tempBufer.size < 8) {
                                8
                            } else {
                                tempBufer.size
                            }
                            val convBuf = ByteArray(convLen)
                            for (i in convBuf.indices) {
                                convBuf[i] = 0
                            }
                            for (i in tempBufer.indices) {
                                if (i < convLen) {
                                    convBuf[i] = tempBufer[i]
                                }
                            }
                            val byteBuffer = ByteBuffer.wrap(convBuf)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            val illumination = byteBuffer.long.toInt()
                            // A reading of 0xFFFFFF is excluded and leaves -1. Other readings are
                            // integer-divided by 10, so 12345 becomes 1234.
                            if (illumination != 0xFFFFFF) {
                                ret = illumination / 10
                            }
                        }
                    }
                } else {
                    // The text form carries "G=<n>", optionally followed by ",...". Example:
                    // "X=1,G=2345,Y=2" gives 234. A non-numeric value throws inside the try and
                    // leaves -1.
                    if (statusParam.contains("G=", false)) {
                        val index = statusParam.indexOf("G=", 0, false)
                        var illuminationStr = statusParam.substring(index, statusParam.length)
                        illuminationStr = illuminationStr.replace("G=", "")
                        if (illuminationStr.contains(',')) {
                            illuminationStr =
                                illuminationStr.substring(0, illuminationStr.indexOf(',', 0))
                        }
                        val illumination = illuminationStr.toInt()
                        if (illumination != 0xFFFFFF) {
                            ret = illumination / 10
                        }
                    }
                }
            }
        } catch (e: Exception) { /* Swallow. */
        }
        return ret
    }

    open fun getIrrigationEndTime(): Long {
        /**
         * -1 无数据
         * */
        var ret = -1L
        if (!isReturnDefault) {
            try {
                // This is in seconds, the same unit as the end time, timeDiff and workDuration
                // compared against it.
                val nowTime = System.currentTimeMillis() / 1000
                if (isDpStatus) {
                    val startStatus = getDpDeviceStatus(DpStatusCode.EVENT_TIME, port)
                    // With workMode 0 or below, no end time is reported and the result stays -1.
                    if (workMode > 0) {
                        startStatus?.typeValue?.let { value ->
                            if (value.size >= 5) {
                                val tempBufer = ByteArray(4)
                                System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                                val convLen = if (tempBufer.size < 8) {
                                    8
                                } else {
                                    tempBufer.size
                                }
                                val convBuf = ByteArray(convLen)
                                for (i in convBuf.indices) {
                                    convBuf[i] = 0
                                }
                                for (i in tempBufer.indices) {
                                    if (i < convLen) {
                                        convBuf[i] = tempBufer[i]
                                    }
                                }
                                val byteBuffer = ByteBuffer.wrap(convBuf)
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                                ret = byteBuffer.long
                                // The packed value is converted by T4Date into a timestamp. Only
                                // non-BLE devices have Business.apiTimeDiff subtracted.
                                ret = T4Date.getT4DateByParam(ret).timeStamp
                                if (!isBleDevice) {
                                    ret -= Business.apiTimeDiff
                                }
                            }
                        }
                    }
                } else {
                    // The text form is "<mode>;<f0>,<f1>,<f2>,<endTime>,...". With no ';', or an
                    // ID without "_<int>", the code throws and the result stays -1.
                    val modeArr = statusParam.split(";")

                    val seriesModeArr: List<String> = modeArr[1].split(",")
                    val list = ArrayList<String>()
                    list.addAll(seriesModeArr)
                    if (list.size >= 4) {
                        val id = ID.split("_")[0]
                        val devID = ID.split("_")[1].toInt()
                        val timeDiff = Business.getSubDeviceStatusTimeDiff(id, devID)
                        val initialTime = list[3].toLong()
                        var startTime = initialTime - timeDiff
                        // If the local end time is more than workDuration seconds ahead of now, it
                        // is clamped to now + workDuration. The raw field gets timeDiff added
                        // back, so the stored value stays in device time. Example: initial 5000,
                        // timeDiff 100, now 1000, duration 600 gives start 4900, which is clamped
                        // to 1600, and list[3] becomes "1700".
                        if (startTime - nowTime > workDuration) {
                            startTime = nowTime + workDuration
                            list[3] = (startTime + timeDiff).toString()
                            Logger2.logError(
                                "灌溉时间", "修正, 初始时间:" + initialTime + ", 时间差:" + timeDiff +
                                        ", 修正本地结束时间:" + startTime + ", 修正状态参数结束时间:" + list[3] +
                                        ", 当前真实时间:" + nowTime + ", 灌溉时长:" + workDuration
                            )

                            var result = ""
                            for (i in list.indices) {
                                result += if (i == list.size - 1) {
                                    list[i]
                                } else {
                                    list[i] + ","
                                }
                            }
                            Business.setSubDevicePortStatus(id, devID, port, result, timeDiff)
                            Logger2.logError("result", "result:$result")
                            // The corrected value is persisted through Business before statusParam
                            // is rebuilt. Only the first two ';' segments survive the rebuild.
                            statusParam = modeArr[0] + ";" + result
                        }
                        // This is the local end time in seconds, with timeDiff already removed.
                        ret = startTime
                    }
                }
            } catch (e: Exception) { /* Swallow. */
            }
        }
        return ret
    }

    open fun getLastWaterCons(): Float {
        /**
         * 0 无数据
         * */
        var ret = 0f
        if (!isReturnDefault) {
            try {
                if (isDpStatus) {
                    val lastStatus = getDpDeviceStatus(DpStatusCode.LAST_USAGE, port)
                    lastStatus?.typeValue?.let { value ->
                        if (lastStatus.typeLen > 0) {
                            val tempBufer = ByteArray(lastStatus.typeLen)
                            System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                            val convLen = if (tempBufer.size < 8) {
                                8
                            } else {
                                tempBufer.size
                            }
                            val convBuf = ByteArray(convLen)
                            for (i in convBuf.indices) {
                                convBuf[i] = 0
                            }
                            for (i in tempBufer.indices) {
                                if (i < convLen) {
                                    convBuf[i] = tempBufer[i]
                                }
                            }
                            val byteBuffer = ByteBuffer.wrap(convBuf)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            ret = byteBuffer.long.toFloat()
                            val home = Business.mHome
                            // Without a home, or with volumeUnit other than 0, the tenths value is
                            // scaled by 0.2642 and rounded half-up to one decimal. Example: raw
                            // 123 gives 12.3 * 0.2642 = 3.249..., which rounds to 3.2. Otherwise
                            // the result is 12.3.
                            if (home == null || home.volumeUnit != 0) {
                                val a = (ret / 10f * 0.2642f).toString()
                                // Rounding goes through Float.toString, so it rounds the printed
                                // decimal rather than the exact binary float.
                                val bd = BigDecimal(a).setScale(1, BigDecimal.ROUND_HALF_UP)
                                ret = bd.toFloat()
                            } else {
                                ret /= 10
                            }
                        }
                    }
                } else {
                    // With fewer than two ';' segments, or fewer than two fields, the result is 0.
                    // Field 1 holds the value in tenths.
                    if (statusParam.split(";").size <= 1) {
                        return ret
                    }
                    val seriesModeArr: List<String> =
                        statusParam.split(";")[1].split(",")
                    if (seriesModeArr.size < 2) {
                        return ret
                    }
                    val home = Business.mHome
                    if (home == null || home.volumeUnit != 0) {
                        val a = (seriesModeArr[1].toFloat() / 10f * 0.2642f).toString()
                        val bd = BigDecimal(a).setScale(1, BigDecimal.ROUND_HALF_UP)
                        ret = bd.toFloat()
                    } else {
                        ret = seriesModeArr[1].toFloat()
                        ret /= 10
                    }
                }
            } catch (e: Exception) { /* Swallow. */
            }
        }
        return ret
    }

    open fun getLastWaterDuration(): Long {
        /**
         * 0 无数据
         * */
        var ret: Long = 0
        var seriesModeArr: List<String>
        if (statusParam != null && statusParam.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    val lastDuration = getDpDeviceStatus(DpStatusCode.STA_LAST_DURATION, port)
                    lastDuration?.typeValue?.let { value ->
                        if (lastDuration.typeLen > 0) {
                            val tempBufer = ByteArray(lastDuration.typeLen)
                            System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                            val convLen = if (tempBufer.size < 8) {
                                8
                            } else {
                                tempBufer.size
                            }
                            val convBuf = ByteArray(convLen)
                            for (i in convBuf.indices) {
                                convBuf[i] = 0
                            }
                            for (i in tempBufer.indices) {
                                if (i < convLen) {
                                    convBuf[i] = tempBufer[i]
                                }
                            }
                            val byteBuffer = ByteBuffer.wrap(convBuf)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            // The duration is returned unscaled, with no 0xFFFFFF check.
                            ret = byteBuffer.long
                        }
                    }
                } else {

                    seriesModeArr =
                        statusParam.split(";")[1].split(",")
                    // Field 5 holds the duration. A missing ';' throws, is printed, and returns 0.
                    if (seriesModeArr.size > 5) {
                        ret = seriesModeArr[5].toLong()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }

    open fun getLastWaterUsage(): Float {
        /**
         * 0 无数据
         * */
        var ret = 0f
        var seriesModeArr: List<String>
        if (statusParam != null && statusParam.isNotEmpty()) {
            try {
                if (isDpStatus) {
                    val temStatus = getDpDeviceStatus(DpStatusCode.LAST_USAGE, port)
                    temStatus?.typeValue?.let { value ->
                        if (temStatus.typeLen > 0) {
                            val tempBufer = ByteArray(temStatus.typeLen)
                            System.arraycopy(value, 1, tempBufer, 0, tempBufer.size)
                            val convLen = if (tempBufer.size < 8) {
                                8
                            } else {
                                tempBufer.size
                            }
                            val convBuf = ByteArray(convLen)
                            for (i in convBuf.indices) {
                                convBuf[i] = 0
                            }
                            for (i in tempBufer.indices) {
                                if (i < convLen) {
                                    convBuf[i] = tempBufer[i]
                                }
                            }
                            val byteBuffer = ByteBuffer.wrap(convBuf)
                            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            ret = byteBuffer.long.toFloat()
                            val home = Business.mHome
                            // The unit test here is the inverse of the one in getLastWaterCons,
                            // with the same outcome: only a present home with volumeUnit 0 gets
                            // plain tenths.
                            if (home != null && home.volumeUnit == 0) {
                                ret /= 10f
                            } else {
                                val a = (ret / 10f * 0.2642f).toString()
                                // A scaled result under 10 keeps two decimals, otherwise one.
                                // Example: raw 300 gives 7.926, which rounds to 7.93. Raw 500
                                // gives 13.21, which rounds to 13.2.
                                val scale =
                                    if (ret / 10f * 0.2642f < 10f) 2 else 1 //如果体积换算结果小于10则保留两位小数
                                val bd = BigDecimal(a).setScale(
                                    scale,
                                    BigDecimal.ROUND_HALF_UP
                                )
                                ret = bd.toFloat()
                            }
                        }
                    }
                } else {

                    seriesModeArr =
                        statusParam.split(";")[1].split(",")
                    // In the text form the usage sits in field 4 of the second segment.
                    // getLastWaterCons reads field 1 instead.
                    if (seriesModeArr.size > 4) {
                        val home = Business.mHome
                        if (home != null && home.volumeUnit == 0) {
                            ret = seriesModeArr[4].toFloat()
                            ret /= 10f
                        } else {
                            val a = (seriesModeArr[4].toFloat() / 10f * 0.2642f).toString()
                            val scale =
                                if (seriesModeArr[4].toFloat() / 10f * 0.2642f < 10f) 2 else 1 //如果体积换算结果小于10则保留两位小数
                            val bd = BigDecimal(a).setScale(
                                scale,
                                BigDecimal.ROUND_HALF_UP
                            )
                            ret = bd.toFloat()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }

    /**
     * Gives the 1-based position of this panel in the list of its parent sub-device (slot 1 under
     * mID). Returns -1 when the parent model is not handled or no entry matches.
     */
    open val linkedPosition: Int
        get() {
            val subDevice =
                Business.getSubDevice(panelId.mID, 1)
            if (subDevice != null && subDevice.pcode == ProductModels.switchHws388WrfV7Alt.pCode) {
                val moduleBeans =
                    Business.getSubDevice(panelId.mID, 1)?.getV7WeatherStationLinkedModules(true)
                        ?: ArrayList()
                for (i in moduleBeans.indices) {
                    if (moduleBeans[i].addr == panelId.addr) {
                        return i + 1
                    }
                }
                return -1
            }
            if (subDevice != null && subDevice.pcode == ProductModels.sensorHws019WrfV2.pCode
            ) {
                // For these three models, both addr and port must match, since one address can
                // appear once per port. Other modules match by addr only.
                if (pCode == ProductModels.thermostatHtv103Frf.pCode || pCode == ProductModels.thermostatHtv203Frf.pCode || pCode == ProductModels.panelHtp115Frf.pCode) {
                    val moduleBeans =
                        Business.getSubDevice(panelId.mID, 1)
                            ?.getV2WeatherStationLinkedControllers(true)
                            ?: ArrayList()
                    for (i in moduleBeans.indices) {
                        if (moduleBeans[i].addr == panelId.addr && moduleBeans[i].port == port) {
                            return i + 1
                        }
                    }
                } else {
                    val moduleBeans =
                        Business.getSubDevice(panelId.mID, 1)
                            ?.getV2WeatherStationLinkedModules(true)
                            ?: ArrayList()
                    for (i in moduleBeans.indices) {
                        if (moduleBeans[i].addr == panelId.addr) {
                            return i + 1
                        }
                    }
                }
                return -1
            }
            return -1
        }

    open val linkedPositionName: String
        get() {
            val bean = Business.getSubDevice(panelId.mID, 1)
            val mainDevice = Business.getMainDevice(panelId.mID)
            // Without a readable gateway property, the limit defaults to 9 sensors and 9
            // controllers. A property is only read when the main device's model code is not a
            // known one.
            var sensorNum = 9
            var controllerNum = 9
            if (!ProductModels.isKnownModelCode(mainDevice?.modelCode) && mainDevice != null) {
                val function = mainDevice.function
                if (function != null && !function.isEmpty()) {
                    try {
                        val property = Gson().fromJson<MainDevice.GatewayProperty>(
                            function,
                            object : TypeToken<MainDevice.GatewayProperty?>() {
                            }.type
                        )
                        sensorNum = property.sensorNum?.toInt() ?: 9
                        controllerNum = property.controllerNum?.toInt() ?: 9
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }
                }
            }
            if (bean != null && bean.pcode == ProductModels.switchHws388WrfV7Alt.pCode) {
                val moduleBeans = bean.getV7WeatherStationLinkedModules(true)
                for (i in moduleBeans.indices) {
                    if (moduleBeans[i].addr == panelId.addr) {
                        // Positions past the gateway limit get an empty name. Example: with
                        // sensorNum 9, the tenth entry (i = 9) returns "".
                        return if (i < sensorNum) {
                            TextFormatUtils.format(i + 1, "#")
                        } else {
                            ""
                        }
                    }
                }
                return ""
            } else if (bean != null && bean.pcode == ProductModels.sensorHws019WrfV2.pCode) {
                // This model list is longer than the one used by linkedPosition. The two can
                // disagree for the two extra models.
                if (pCode == ProductModels.thermostatHtv103Frf.pCode
                    || pCode == ProductModels.thermostatHtv203Frf.pCode
                    || pCode == ProductModels.panelHtp115Frf.pCode || pCode == ProductModels.thermostatHtv0540Frf.pCode || pCode == ProductModels.thermostatHtv0542Frf.pCode
                ) {
                    val moduleBeans = bean.getV2WeatherStationLinkedControllers(true)
                    for (i in moduleBeans.indices) {
                        if (moduleBeans[i].addr == panelId.addr && moduleBeans[i].port == port) {
                            return if (i < controllerNum) {
                                TextFormatUtils.format(i + 1, "#")
                            } else {
                                ""
                            }
                        }
                    }
                } else {
                    val moduleBeans = bean.getV2WeatherStationLinkedModules(true)
                    for (i in moduleBeans.indices) {
                        if (moduleBeans[i].addr == panelId.addr) {
                            return if (i < sensorNum) {
                                TextFormatUtils.format(i + 1, "#")
                            } else {
                                ""
                            }
                        }
                    }
                }
                return ""
            } else if (bean != null && bean.pcode == ProductModels.sensorHps551WrfAlt.pCode) {
                // Power-station entries match on addr and port and have no count limit.
                val livePowerList = bean.getPowerStationLinkedModules(true)
                for (i in livePowerList.indices) {
                    if (livePowerList[i].addr == panelId.addr && livePowerList[i].port == port) {
                        return TextFormatUtils.format(i + 1, "#")
                    }
                }
            }
            return ""
        }

}
