package com.lorrotor.ralnolix.bean

import android.os.Parcelable

import app.anim.ViewUtils
import app.device2.ProductModels
import app.util2.DpCodec
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder

class DevicePanel : Parcelable {
    private var ID: String? = null
    private lateinit var name: String
    private var desc: String? = null
    private var model: String? = null
    private var modelCode = 0
    private var pCode = 0

    /**
     * Returns 0 when the default applies, when the status is missing or too short, or when parsing
     * throws. Callers cannot tell these cases apart from a real mode 0.
     */
    fun getCtrlMode(): Int {
        if (isReturnDefault()) {
            return 0
        }
        return try {
            val v: Int
            if (isDpStatus()) {
                val status = this.getDpDeviceStatus(DpStatusCode.WK_STATE, getPort())
                if (status == null || status.typeValue!!.size < 2) {
                    return 0
                }
                // The mode byte is the second byte of the DP value. For example 0x35 (53) gives
                // mode 3, because the low nibble is dropped.
                v = status.typeValue!![1].toInt()
            } else {
                val status = getStatusParam()
                val statusArray = status.split(";")
                // The status text is split on ";" and the panel fields are in the second section,
                // separated by ",". If that section is missing, an exception is thrown and the
                // catch returns 0.
                val panelArray = statusArray[1].split(",")
                if (panelArray.isEmpty()) {
                    return 0
                } else {
                    v = Integer.parseInt(panelArray[0])
                }
            }
            // Control mode is held in the high nibble
            (v and 240) shr 4
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Read only from the string status: the third panel field, in thousandths. For example 1250
     * gives 1.25. A value of 65535 means no reading and gives -1.
     */
    val current: Float
        get() {
            val status = getStatusParam()
            if (status.isNotEmpty()) {
                try {
                    val statusArray = getStatusParam().split(";")
                    val panelArray = statusArray[1].split(",")
                    if (panelArray.size > 2) {
                        val current = panelArray[2].toInt()
                        if (current == 65535) {
                            return -1f
                        }
                        return (current.toFloat() / 1000.0f)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0f
        }

    /**
     * The DP form skips the first byte and reads the next typeLen bytes as an unsigned
     * little-endian number. For example, the bytes 0x2C 0x01 give 300. The string form uses the
     * fourth panel field.
     */
    val currentWaterDuration: Long
        get() {
            val status = getStatusParam()
            if (status.isNotEmpty()) {
                try {
                    if (isDpStatus()) {
                        val statusValue = getDpDeviceStatus(DpStatusCode.DURATION, getPort())
                        if (statusValue != null && statusValue.typeValue != null && statusValue.typeLen > 0) {
                            val wkStatesData = ByteArray(statusValue.typeLen!!)
                            System.arraycopy(statusValue.typeValue!!, 1, wkStatesData, 0, statusValue.typeLen!!)
                            val data: ByteArray
                            // The buffer is padded to at least 8 bytes because ByteBuffer.getLong
                            // needs 8 readable bytes. If typeLen is above 8, only the first 8
                            // bytes are read.
                            val byteCount = if (statusValue.typeLen!! >= 8) {
                                statusValue.typeLen
                            } else {
                                8
                            }
                            data = ByteArray(byteCount!!)

                            for (i in 0 until byteCount) {
                                data[i] = 0
                            }

                            var i = 0
                            while (i < statusValue.typeLen!!) {
                                if (i < byteCount) {
                                    data[i] = wkStatesData[i]
                                }
                                i++
                            }

                            val buffer = ByteBuffer.wrap(data)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            return buffer.long
                        }
                    } else {
                        val panelArray = getStatusParam().split(";")[1].split(",")
                        if (panelArray.size > 3) {
                            return panelArray[3].toLong()
                        }
                    }
                    return 0
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return 0
        }

    /**
     * The raw value is in tenths of a litre. It is returned in litres when the home's volume unit
     * is 0. Any other unit, or no home, gives gallons.
     */
    val currentWaterUsage: Float
        get() {
            val status = getStatusParam()
            if (status.isNotEmpty()) {
                try {
                    if (isDpStatus()) {
                        val statusValue = getDpDeviceStatus(DpStatusCode.STA_CUR_FLOW, getPort())
                        if (statusValue != null && statusValue.typeValue != null && statusValue.typeLen!! > 0) {
                            val typeLen = statusValue.typeLen
                            val wkStatesData = ByteArray(statusValue.typeLen!!)
                            System.arraycopy(statusValue.typeValue!!, 1, wkStatesData, 0, statusValue.typeLen!!)

                            var cup = 8
                            if (typeLen!! >= 8) {
                                cup = typeLen
                            }

                            val data = ByteArray(cup)

                            for (i in 0 until cup) {
                                data[i] = 0
                            }

                            for (i in 0 until statusValue.typeLen!!) {
                                if (i < cup) {
                                    data[i] = wkStatesData[i]
                                }
                            }

                            val buffer = ByteBuffer.wrap(data)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            val total = buffer.long
                            // For example, a raw value of 125 gives 12.5 L.
                            val flow = total.toFloat() / 10f
                            val mHome = Business.mHome
                            // Volume unit 0 keeps litres, otherwise convert to gallons
                            return if (mHome != null && mHome?.volumeUnit==0) {
                                flow
                            } else {
                                val galFlow = flow * 0.2642f
                                // Results below 10 gallons keep two decimals and larger ones keep
                                // one. For example 12.5 L gives 3.3025 gal, which shows as 3.30.
                                val scale = if (!(galFlow < 10f)) 1 else 2
                                // Building the BigDecimal from the string avoids float binary
                                // noise. Rounding mode 4 is ROUND_HALF_UP.
                                BigDecimal(galFlow.toString()).setScale(scale, 4).toFloat()
                            }
                        }
                    } else {
                        val status = getStatusParam()
                        val statusArray = status.split(";")
                        val panelArray = statusArray[1].split(",")
                        if (panelArray.size > 2) {
                            val mHome = Business.mHome
                            if (mHome != null && mHome?.volumeUnit==0) {
                                return panelArray[2].toFloat() / 10f
                            } else {
                                val flow = panelArray[2].toFloat() / 10f
                                val galFlow = flow * 0.2642f
                                val scale = if (!(galFlow < 10f)) 1 else 2
                                return BigDecimal(galFlow.toString()).setScale(scale, 4).toFloat()
                            }
                        }
                    }
                    return 0f
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0f
        }

    fun getDesc(): String? {
        return this.desc
    }

    /**
     * Bit 0 of the first byte of the rain DP value. Only the DP form carries it; every other case
     * gives 0.
     */
    val detectedRain: Int
        get() {
            val status = getStatusParam()
            if (status.isNotEmpty()) {
                try {
                    if (isDpStatus()) {
                        val value = getDpDeviceStatus(DpStatusCode.RAIN, getPort())
                        if (value?.typeValue != null && value.typeValue!!.size >= 1) {
                            return DpCodec.getBit(value.typeValue!![0], 0)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            return 0
        }

    fun getDeviceType(): Int {
        // An address of 0 gives type 0; any other address gives type 1.
        if (this.getAddr() == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * The raw value is read as an unsigned 16-bit number. The values 32767 and 32768 are returned
     * unscaled, 65535 gives 0, and a missing status gives 0.
     */
    val displayAirPressure: Float
        get() {
            val status = getStatusParam()
            if (status.isNotEmpty()) {
                try {
                    var p = 0f
                    if (isDpStatus()) {
                        val statusValue = getDpDeviceStatus(DpStatusCode.ATMOS, getPort())
                        if (statusValue != null && statusValue.typeValue != null && statusValue.typeValue!!.size >= 3) {
                            // Only bytes 1 and 2 of the DP value are used, in little-endian order.
                            // The first byte is skipped.
                            val wkStatesData = ByteArray(2)
                            System.arraycopy(statusValue.typeValue!!, 1, wkStatesData, 0, 2)
                            val data = ByteArray(8)
                            for (i in 0..7) {
                                data[i] = 0
                            }
                            for (i in 0..1) {
                                if (i < 8) {
                                    data[i] = wkStatesData[i]
                                }
                            }
                            val buffer = ByteBuffer.wrap(data)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            p = buffer.long.toFloat()
                            if (p == 32767f || p == 32768f) {
                                return p
                            } else if (p == 65535f) {
                                return 0f
                            } else {
                                // Raw value is in tenths; unit 1 converts to inHg, unit 2 to mmHg
                                val mHome = Business.mHome
                                return if (mHome != null && mHome.airPressureUnit == 1) {
                                    // For example, a raw value of 10132 is 1013.2, and times
                                    // 0.02953 that is about 29.92.
                                    p / 10 * 0.02953f
                                } else if (mHome != null && mHome.airPressureUnit == 2) {
                                    p / 10 * 0.7500617f
                                } else {
                                    p / 10
                                }
                            }
                        }
                    } else if (this.getStatusParam().contains("P=")) {
                        // This takes the text after "P=" up to the next comma and drops any "("
                        // suffix. For example "P=10132(x),..." gives 10132.
                        val temp = getStatusParam().substring(
                            getStatusParam().indexOf("P="),
                            getStatusParam().length
                        ).replace("P=", "")
                            .let { if (it.contains(',')) it.substring(0, it.indexOf(',')) else it }
                        p = if (temp.contains('(')) {
                            temp.substring(0, temp.indexOf('(')).toFloat()
                        } else {
                            temp.toFloat()
                        }
                        if (p == 32767f || p == 32768f) {
                            return p
                        } else if (p == 65535f) {
                            return 0f
                        } else {
                            val mHome = Business.mHome
                            return if (mHome != null && mHome.airPressureUnit == 1) {
                                p / 10 * 0.02953f
                            } else if (mHome != null && mHome.airPressureUnit == 2) {
                                p / 10 * 0.7500617f
                            } else {
                                p / 10
                            }
                        }
                    }
                    // This is reached when the DP value is missing or shorter than 3 bytes, so p
                    // is still 0.
                    return p
                } catch (e: Exception) {
                }
            }
            return 0f
        }

    /**
     * A " (zone port N)" suffix is added only when the port is above 0 and the model is one of
     * those listed. Some models need showZonePort for it and others always show it.
     */
    fun getDisplayName(showZonePort: Boolean = false, usePortDesc: Boolean = false): String {
        val sb = StringBuilder()
        if (getPort() > 0 && (ProductModels.isHic1200LtPanel(getModelCode()) || ProductModels.isHic1200WPanel(getModelCode()))) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(getPort())
            sb.append(")")
        } else if (getPort() > 0 && (getPCode() == ProductModels.thermostatHtv203Frf.pCode || getPCode() == ProductModels.thermostatHtv210B.pCode) && showZonePort) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(getPort())
            sb.append(")")
        } else if (getPort() > 0 && getPCode() == ProductModels.thermostatHtv0540Frf.pCode && showZonePort) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(getPort())
            sb.append(")")
        } else if (getPort() > 0 && getPCode() == ProductModels.thermostatHtv0542Frf.pCode && showZonePort) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(getPort())
            sb.append(")")
        } else if (getPort() > 0 && getPCode() == ProductModels.acHic406B.pCode && showZonePort) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(getPort())
            sb.append(")")
        } else if (getPort() > 0 && getPCode() == ProductModels.sensorHic801W279.pCode && (getModelCode() == ProductModels.sensorHic801W279.modelCode || getModelCode() == ProductModels.sensorHic801W299.modelCode || getModelCode() == ProductModels.sensorHic801W300.modelCode)) {
            sb.append(" (")
            sb.append(LocaleText.getText(StringKey.ZONE_PORT))
            sb.append(" ")
            sb.append(getPort())
            sb.append(")")
        }
        var panelName: String? = this.getDesc()
        // For these panels the whole description is never shown. Only the name for this port from
        // a "|"-separated list is used, and only when usePortDesc is set.
        if (ProductModels.isHic1200LtPanel(getModelCode())) {
            // The description holds one name per port, separated by "|"
            var panelName_ = ""
            if (usePortDesc && this.getDesc() != null && this.getDesc()!!.isNotEmpty()) {
                val strings = this.getDesc()!!.split("|")
                // Ports count from 1. If the list has fewer names than the port number, the name
                // stays empty and the device name is used instead.
                if (strings.size >= getPort()) {
                    panelName_ = strings[getPort() - 1]
                }
            }
            panelName = panelName_
        }
        if (panelName != null && panelName.isNotEmpty()) {
            return ViewUtils.concatStrings(panelName, sb.toString())
        } else {
            // Falls back to the device name, and then to the model when the name is empty.
            var name = this.getName()
            if (name.isEmpty()) {
                name = this.getModel()
            }
            return ViewUtils.concatStrings(name, sb.toString())
        }
    }

    /**
     * Returns 5000 when there is no usable value: the default case, a missing or short status, the
     * raw value 32766, or a parse error. The raw values 32767 and -32768 are returned unscaled.
     */
    fun getDisplayTemperature(): Float {
        if (isReturnDefault()) {
            return 5000f
        }
        try {
            var temperature: Float
            val divisionFactor: Float

            if (isDpStatus()) {
                val statusValue = getDpDeviceStatus(DpStatusCode.TEM, getPort())

                // At least 3 bytes are needed because the reading is in bytes 1 and 2 after a
                // leading byte.
                if (statusValue == null || statusValue.typeValue!!.size < 3) {
                    return 5000f
                }

                val wkStatesData = ByteArray(2)
                System.arraycopy(statusValue.typeValue!!, 1, wkStatesData, 0, 2)
                val data = ByteArray(8)

                for (i in 0..7) {
                    data[i] = 0.toByte()
                }

                for (i in 0..1) {
                    if (i < 8) {
                        data[i] = wkStatesData[i]
                    }
                }

                val buffer = ByteBuffer.wrap(data)
                buffer.order(ByteOrder.LITTLE_ENDIAN)
                temperature = buffer.long.toFloat()

                // Value is a signed 16-bit reading
                if (temperature > 32767f) {
                    temperature -= 65536f
                }

                // Sentinels are checked before scaling so they reach the caller unchanged.
                if (temperature == 32767f || temperature == -32768f) {
                    return temperature
                } else if (temperature == 32766f) {
                    return 5000f
                }

                // Raw value is in tenths of a degree Fahrenheit; convert to Celsius unless unit is 1
                val mHome = Business.mHome
                if (mHome != null && mHome?.temperatureUnit == 1) {
                    divisionFactor = 10f
                } else {
                    // For example, a raw value of 770 is 77.0, minus 32 gives 45, and divided by
                    // 1.8 that is 25.0. With unit 1 the same raw value gives 77.0.
                    temperature = temperature / 10 - 32
                    divisionFactor = 1.8f
                }
            } else {
                val status = getStatusParam()
                val statusArray = status.split(";")
                val panelArray = statusArray[1].split(",")

                if (panelArray.isEmpty()) {
                    return 5000f
                }

                var temperatureStr = panelArray[0]

                // Anything from "(" onward is dropped before parsing the number.
                if (temperatureStr.contains('(')) {
                    temperatureStr =
                        temperatureStr.substring(0, temperatureStr.indexOf('('))
                }

                if (temperatureStr.toFloat() == 32767f || temperatureStr.toFloat() == -32768f) {
                    return temperatureStr.toFloat()
                } else if (temperatureStr.toFloat() == 32766f) {
                    return 5000f
                }

                val mHome = Business.mHome
                if (mHome != null && mHome?.temperatureUnit == 1) {
                    temperature = temperatureStr.toFloat()
                    divisionFactor = 10f
                } else {
                    temperature = temperatureStr.toFloat() / 10 - 32
                    divisionFactor = 1.8f
                }
            }

            return temperature / divisionFactor
        } catch (e: Exception) {
            return 5000f
        }
    }

    fun getEventDisplayName(showZonePort: Boolean): String {
        // For this model, event names use only the device name or model. There is no description
        // and no port suffix.
        if (this.getPCode() == ProductModels.acHic406B.pCode) {
            val name = this.getName()
            return if (name.isEmpty()) this.getModel() else name
        } else {
            return this.getDisplayName(showZonePort)
        }
    }

    fun getHomeDisplayName(): String {
        // The zone port suffix is never shown here, followed by the linked position name.
        val displayName = getDisplayName(false)
        val linkedPosition = getLinkedPositionName()
        return ViewUtils.concatStrings(displayName, linkedPosition)
    }

    /**
     * Returns -1 when humidity is unknown. The raw value 255 also maps to -1.
     */
    fun getHumidity(): Int {
        try {
            var humidity = -1
            val status = getStatusParam()
            if (status.isNotEmpty()) {
                if (isDpStatus()) {
                    val statusValue = getDpDeviceStatus(DpStatusCode.RH, getPort())
                    if (statusValue?.typeValue != null && statusValue.typeValue!!.size >= 2) {
                        // Masking with 0xFF reads the byte as unsigned, so 0xFF becomes 255 rather
                        // than -1.
                        humidity = statusValue.typeValue!![1].toInt() and 0xFF
                        return if (humidity == 255) -1 else humidity
                    }
                } else {
                    val panelArray = getStatusParam().split(";")[1].split(",")
                    if (panelArray.size >= 2) {
                        var humidityStr = panelArray[1]
                        // Anything from "(" onward is dropped before parsing, for example
                        // "55(40/70/2)" gives 55.
                        humidity = if (humidityStr.contains('(')) {
                            humidityStr.substring(
                                0,
                                humidityStr.indexOf('(')
                            ).toInt()
                        } else {
                            humidityStr.toInt()
                        }
                    }
                    return if (humidity == 255) -1 else humidity
                }
            }
            // This is reached with -1 when the status is empty or the DP value is missing or
            // shorter than 2 bytes.
            return humidity
        } catch (e: Exception) {
            return -1
        }
    }

    fun getHumidityTrend(): Int {
        val status = this.getStatusParam()

        var humidityTrend = 0
        if (status.isNotEmpty()) {
            try {
                if (isDpStatus()) {
                    val statusValue = getDpDeviceStatus(DpStatusCode.TREND, getPort())
                    if (statusValue?.typeValue != null && statusValue.typeValue!!.size >= 2) {
                        humidityTrend = 3 and (statusValue.typeValue!![1].toInt() shl 2)
                    }
                } else {
                    val panelArray = status.split(";")[1].split(",")
                    if (panelArray.size > 1) {
                        var humidityStr = panelArray[1]
                        // Trend is the third "/"-separated value inside the parentheses
                        if (humidityStr.contains('(')) {
                            // Takes the text between the first "(" and the first ")" and splits it
                            // on "/". For example "55(40/70/2)" gives a trend of 2.
                            val humidityStrArray = humidityStr.subSequence(
                                humidityStr.indexOf('(') + 1, humidityStr.indexOf(')')
                            ).split("/")
                            if (humidityStrArray.size > 2) {
                                humidityTrend = humidityStrArray[2].toInt()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return humidityTrend
    }

    fun getID(): String? {
        return this.ID
    }
}
