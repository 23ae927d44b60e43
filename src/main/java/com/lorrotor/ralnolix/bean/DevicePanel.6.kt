package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class DevicePanel(
    var port: Int,
    var softVer: String?
) : Parcelable {
    /**
     * Declared outside the constructor, so these are not part of the data class equals, hashCode,
     * copy or toString.
     */
    var statusParam: String = ""
    var statusTime: Long = 0
    fun getPhy(): Int {
        if (isReturnDefault())
            return 0
        return try {
            if (isDpStatus()) {
                // This takes byte 2 of the RSSI data point, while getRssi takes byte 1.
                // Byte.toInt() keeps the sign, so results fall in -128..127.
                val value = getDpDeviceStatus(DpStatusCode.RSSI)?.let {
                    if (null != it.typeValue) {
                        if (it.typeValue!!.size >= 3) {
                            it.typeValue!![2].toInt()
                        } else {
                            0
                        }
                    } else {
                        0
                    }
                } ?: 0
               value
            } else 0
        } catch (e: Exception) {
            0
        }
    }

    fun getRssi(): Int {
        if (isReturnDefault())
            return 0
        try {
            if (isBleDevice()) {
                getDpDeviceStatus(DpStatusCode.RSSI, this.port)?.let {
                    if (it.typeValue != null) {
                        return if (it.typeValue!!.size >= 2) {
                            it.typeValue!![1].toInt()
                        } else {
                            0
                        }
                    }
                }

            } else {
                if (DeviceModel.isSpecialPCode(getPCode())) {
                    //特殊的硬件,RSSI根据是否接通从 statusParam 获取,接通才能拿,未接通都默认为0
                    if (isDpStatus()) {
                        getDpDeviceStatus(DpStatusCode.RSSI, this.port)?.let {
                            if (it.typeValue != null) {
                                return if (it.typeValue!!.size >= 2) {
                                    it.typeValue!![1].toInt()
                                } else {
                                    0
                                }
                            }
                        }
                    } else {
                        // Special models report RSSI in the third comma field of segment 0, and
                        // only while isTakeOn() is true; otherwise the result is 0.
                        val statuses = statusParam.split(";")
                        val rssis = statuses[0].split(",")
                        return if (rssis.size >= 3 && this.isTakeOn()) {
                            rssis[2].toInt()
                        } else {
                            0
                        }
                    }
                } else {
                    if (isDpStatus()) {
                        getDpDeviceStatus(DpStatusCode.RSSI, this.port)?.let {
                            if (it.typeValue != null) {
                                return if (it.typeValue!!.size >= 2) {
                                    it.typeValue!![1].toInt()
                                } else {
                                    0
                                }
                            }
                        }
                    } else {
                        val statuses = statusParam.split(";")
                        val rssis = statuses[0].split(",")
                        return if (rssis.size >= 2) {
                            // The second field may be "a/b". getRssi returns a, and getRssi2
                            // returns b.
                            if (rssis[1].contains("/")) {
                                (rssis[1].split("/")[0]).toInt()
                            } else {
                                (rssis[1].toInt())
                            }
                        } else {
                            0
                        }
                    }

                }

            }
        } catch (e: Exception) {
        }
        return 0
    }

    fun getRssi2(): String {
        if (isReturnDefault())
            return ""
        try {
            if (isBleDevice()) {

                    getDpDeviceStatus(DpStatusCode.STA_RSSI2)?.let {
                        if (it.typeValue != null) {
                            return if (it.typeValue!!.size >= 2) {
                                it.typeValue!![1].toString()
                            } else {
                                ""
                            }
                        }
                    }

            } else {
                if (DeviceModel.isSpecialPCode(getPCode())) {
                    if (isDpStatus()) {
                            getDpDeviceStatus(DpStatusCode.STA_RSSI2)?.let {
                            if (it.typeValue != null) {
                                return if (it.typeValue!!.size >= 2) {
                                    it.typeValue!![1].toString()
                                } else {
                                    ""
                                }
                            }
                        }
                    } else {
                        return ""
                    }
                } else {
                    if (isDpStatus()) {
                        getDpDeviceStatus(DpStatusCode.STA_RSSI2)?.let {
                            if (it.typeValue != null) {
                                return if (it.typeValue!!.size >= 2) {
                                    it.typeValue!![1].toString()
                                } else {
                                    ""
                                }
                            }
                        }
                    } else {
                        val statuses = statusParam.split(";")
                        val rssis = statuses[0].split(",")
                        if (rssis.size >= 2) {
                            if (rssis[1].contains("/")) {
                                // toInt().toString() normalises the number. A non-numeric part
                                // throws, and the catch turns that into "".
                                val port2Rssi2 = (rssis[1].split("/"))
                                if(port2Rssi2.size >= 2)
                                    return port2Rssi2[1].toInt().toString()
                                else
                                    return ""
                            } else {
                                return ""
                            }
                        } else {
                            return ""
                        }
                    }

                }

            }
        } catch (e: Exception) {
            return ""
        }
        return ""
    }

    fun getPort2Rssi2(): String {
        if (isReturnDefault())
            return ""
        try {
            if (isBleDevice()) {
                // Reads the data point for port 2 regardless of this.port. Non-BLE devices always
                // get "".
                getDpDeviceStatus(DpStatusCode.STA_RSSI2, 2)?.let {
                    if (it.typeValue != null) {
                        return if (it.typeValue!!.size >= 2) {
                            it.typeValue!![1].toString()
                        } else {
                            ""
                        }
                    }
                }

            } else {
                return ""
            }
        } catch (e: Exception) {
            return ""
        }
        return ""
    }

    fun getTemperatureF(): Float {
        if (isReturnDefault())
            // 5000 is the "no value" result for temperature; every failure path below returns it
            // too, so callers must compare against it rather than against 0.
            return 5000f

        try {
            if (isDpStatus()) {
                getDpDeviceStatus(DpStatusCode.TEM, this.port)?.let {
                    if (it.typeValue != null) {
                        if (it.typeValue!!.size >= 3) {
                            val b = ByteArray(2)
                            it.typeValue!!.copyInto(b, 0, 1, 3)
                            val bs = ByteArray(8)
                            for (i in 0 until 8) {
                                bs[i] = 0
                            }
                            for (i in 0 until 2) {
                                if (i < 8) {
                                    bs[i] = b[i]
                                } else {
                                    break
                                }
                            }
                            val buffer: ByteBuffer = ByteBuffer.wrap(bs)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            // The two payload bytes sit in the low end of a zeroed 8-byte
                            // little-endian buffer, so this reads them as an unsigned 16-bit value
                            // (0..65535). Bytes 0xF6,0xFF give 65526.
                            var value: Float = buffer.getLong().toFloat()
                            // Folds the unsigned value into signed 16-bit range: 65526 - 65536 =
                            // -10, which is returned as -1.0 after the divide by 10.
                            if (value > 32767) {
                                value -= 65536
                            }
                            // 32767 and -32768 are returned unscaled, and 32766 maps to the 5000
                            // default, so callers can tell these codes apart from real readings,
                            // which are in tenths.
                            if (value == 32767f || value == -32768f) {
                                return value
                            } else if (value == 32766f) {
                                return 5000f
                            } else {
                                return value / 10
                            }
                        } else {
                            return 5000f
                        }
                    } else {
                        return 5000f
                    }
                }
            } else {
                // Text form: segment 0 (before the first ";") holds signal fields and segment 1
                // holds sensor fields. With no ";" in statusParam, statuses[1] throws and the
                // catch returns 5000.
                val statuses = statusParam.split(";")
                val params = statuses[1].split(",")
                if (params.isEmpty()) {
                    return 5000f
                } else {
                    var tem = params[0]
                    // Anything from "(" onward is dropped, so "215(...)" parses as 215, which is
                    // 21.5 degrees.
                    if (tem.contains("(")) {
                        tem = tem.substring(0, tem.indexOf("("))
                    }
                    if (tem.toFloat() == 32767f || tem.toFloat() == -32768f) {
                        return tem.toFloat()
                    } else if (tem.toFloat() == 32766f) {
                        return 5000f
                    } else {
                        return tem.toFloat() / 10
                    }
                }
            }
        } catch (e: Exception) {
            return 5000f
        }

        return 5000f
    }

    fun getSensorDetectionValue(): Int {
        if (statusParam.isNullOrEmpty()) {
            return 255
        } else {
            val statuses = statusParam.split(";")
            // Field 1 of segment 1. An empty statusParam, a missing field or a non-integer field
            // all give 255.
            val params = statuses[1].split(",")
            if(params.size >= 2) {
                try {
                    return params[1].toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return 255
                }
            } else {
                return 255
            }
        }
    }

    fun getTodayPowerRate(): Float {
        if (statusParam.isNullOrEmpty()) {
            return 0f
        } else {
            return try {
                val statuses = statusParam.split(";")
                val rssis = statuses[1].split(",")
                if (rssis.size > 6) {
                    val rate = rssis[6].toFloat()
                    // Both 0 and 1 are reported as 0; any other value is in hundredths, e.g. 250
                    // gives 2.5.
                    if (rate == 1f || rate == 0f) {
                        0f
                    } else {
                        (rate / 100).toFloat()
                    }
                } else {
                    0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }
    }

    fun getTodayKWh(): Float {
        return if (statusParam.isNullOrEmpty()) {
            0f
        } else {
            try {
                val statuses = statusParam.split(";")
                val rssis = statuses[1].split(",")
                return if (rssis.size > 5) {
                    // Field 5 is in hundredths of a kWh: 1234 gives 12.34.
                    val kWh = rssis[5].toFloat()/100f
                    (kWh).toFloat()
                } else {
                    0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }
    }

    fun getPower(): Float {
        if (statusParam.isNullOrEmpty()) {
            return 0f
        } else {
            return try {
                val statuses = statusParam.split(";")
                val rssis = statuses[1].split(",")
                if (rssis.size > 3) {
                    val power = rssis[3].toInt()
                    // 65535 is passed on as -1, apart from real readings, which are tenths (e.g.
                    // 1234 gives 123.4).
                    if(power == 65535) {
                        -1f
                    } else {
                        power / 10f
                    }
                } else {
                    0f
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0f
            }
        }
    }

    /**
     * pH值
     *  "H=255"
     */
    fun getPHValue(): Float {
        if (statusParam.isNullOrEmpty()) {
            return 5000f
        } else {
            try {
                if (isDpStatus()) {
                    getDpDeviceStatus(DpStatusCode.PH, this.port)?.let {
                        if (it.typeValue != null) {
                            if (it.typeValue!!.size >= 2) {
                                // The mask makes the byte unsigned (0..255), so 255 can be tested
                                // as the invalid marker.
                                val phValue = (it.typeValue!![1].toInt() and 0xFF).toFloat()
                                if(phValue == 255f) {
                                    //255为无效值
                                    return 5000f
                                } else {
                                    return phValue
                                }
                            } else {
                                return 5000f
                            }
                        } else {
                            return 5000f
                        }
                    }
                } else {
                    // The value runs from after "H=" to the next comma, or to the end of the
                    // string, so "H=7,..." gives 7.0.
                    if (statusParam.contains("H=")) {
                        val index = statusParam.indexOf("H=")
                        var value: String = statusParam.substring(index, statusParam.length)
                        value = value.replace("H=", "")
                        var pH = 0f
                        if (value.contains(",")) {
                            val pos = value.indexOf(",")
                            pH = value.substring(0, pos).toFloat()
                        } else {
                            pH = value.toFloat()
                        }
                        if(pH == 255f) {
                            //255为无效值
                            return 5000f
                        } else {
                            return pH
                        }
                    } else {
                        return 5000f
                    }
                }
            } catch (e: Exception) {
                return 5000f
            }
        }
        return 5000f
    }

    fun getRainfall(): Float {
        if (statusParam.isNullOrEmpty()) {
            return 0f
        } else {
            try {
                if (statusParam.contains("R=")) {
                    val index = statusParam.indexOf("R=")
                    var value: String = statusParam.substring(index, statusParam.length)
                    value = value.replace("R=", "")
                    if (value.contains(",")) {
                        val pos = value.indexOf(",")
                        value = value.substring(0, pos)
                    }
                    var rainfall_now = 0f
                    if (value.contains("(")) {
                        val pos = value.indexOf("(")
                        rainfall_now = value.substring(0, pos).toFloat()
                    } else {
                        rainfall_now = value.toFloat()
                    }

                    var result = 0f
                    // When mHome is null the comparison is not true, so the imperial branch runs.
                    if(Business.mHome?.let { it.getLengthUnit() == 0 } == true){
                        // toInt() drops any fraction of the parsed field before scaling. A raw 254
                        // returns 25.4 when metric and 1.0 when imperial after the final divide by
                        // 10.
                        result = (rainfall_now.toInt()).toFloat()
                    }else{
                        result = ((rainfall_now.toInt() / 10f) / 2.54f)
                    }
                    return result/10f
                } else {
                    return 0f
                }
            } catch (e: Exception) {
             }
        }
        return 0f
    }

    fun getSevenDayRainfall(): Float {
        if (statusParam.isNullOrEmpty()) {
            return 0f
        } else {
            try {
                if (isDpStatus()) {
                    getDpDeviceStatus(DpStatusCode.WEEK_RAIN, this.port)?.let {
                        if (it.typeValue != null) {
                            if (it.typeValue!!.size >= 3) {
                                val b = ByteArray(2)
                                it.typeValue!!.copyInto(b, 0, 1, 3)
                                val bs = ByteArray(8)
                                for (i in 0 until 8) {
                                    bs[i] = 0
                                }
                                for (i in 0 until 2) {
                                    if (i < 8) {
                                        bs[i] = b[i]
                                    } else {
                                        break
                                    }
                                }
                                val buffer: ByteBuffer = ByteBuffer.wrap(bs)
                                buffer.order(ByteOrder.LITTLE_ENDIAN)
                                // Same unsigned 16-bit little-endian read as the temperature, but
                                // with no sign fold, so this value is never negative.
                                val value: Float = buffer.getLong().toFloat()
                                if(Business.mHome?.let { it.getLengthUnit() == 0 } == true){
                                    return (value/10f)
                                }else{
                                    // Imperial result is raw / 10 / 2.54 / 10, rounded half-up to
                                    // 3 places. A raw 254 gives 25.4 when metric and 1.0 when
                                    // imperial.
                                    return (BigDecimal(value / 10f / 2.54f / 10.0).setScale(3, BigDecimal.ROUND_HALF_UP).toFloat())
                                }
                            } else {
                                return 0f
                            }
                        } else {
                            return 0f
                        }

                    }
                } else {
                    if (statusParam.contains("R=")) {
                        val index = statusParam.indexOf("R=")
                        var value: String = statusParam.substring(index, statusParam.length)
                        value = value.replace("R=", "")
                        if (value.contains(",")) {
                            val pos = value.indexOf(",")
                            value = value.substring(0, pos)
                        }
                        // The weekly total is the third "/"-separated value inside the parentheses
                        // of the "R=" field, e.g. "R=12(1/2/254)" uses 254. With fewer than three
                        // values this falls through to 0.
                        if (value.contains("(")) {
                            val pos = value.indexOf("(") + 1
                            value = value.substring(pos, value.indexOf(")"))
                            val values = value.split("/")
                            if(values.size > 2) {
                                if(Business.mHome?.let { it.getLengthUnit() == 0 } == true){
                                    return (values[2].toInt()/10f)
                                }else{
                                    val result = (values[2].toInt()/10f) /2.54f
                                    val bigValue = (BigDecimal((result/10.0))
                                        .setScale(3, BigDecimal.ROUND_HALF_UP).toFloat())
                                    return bigValue
                                }
                            }
                        }
                    } else {
                        return 0f
                    }
                }
            } catch (e: Exception) {
            }
        }
        return 0f
    }

    fun getTemperatureTrend():Int
    {
        if (statusParam.isNullOrEmpty()) {
            return 0
        } else {

            try {
                if (isDpStatus()) {
                    getDpDeviceStatus(DpStatusCode.TREND, this.port)?.let {
                        if (it.typeValue != null) {
                            if (it.typeValue!!.size >= 2) {
                                // Only the low two bits are kept, so the trend is always 0..3.
                                return it.typeValue!![1].toInt() and 0x03
                            }
                        }
                    }
                } else {
                    val statuses = statusParam.split(";")
                    val rssis = statuses[1].split(",")
                    if (rssis.isNullOrEmpty()){
                        return 0
                    }
                    val values = rssis[0]
                    // Text form: the trend is the third "/"-separated value inside the parentheses
                    // of the first field of segment 1, e.g. "215(1/2/3)" gives 3.
                    if (values.contains("(")){
                        val right = values.indexOf(")")
                        val left = values.indexOf("(") + 1
                        val subValues = values.subSequence(left,right)
                        val newValues =subValues.split("/")
                        if (newValues.size >= 3 )
                        {
                            return newValues[2].toInt()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return 0
    }

    /**
     * 端口名
     */
    fun getPortName() : String {
        // Must list the same models that getPanelId gives type 2; only those show a port name.
        val portName = if(getPCode() == DeviceModel.HTV203FRFPCode.pCode
            || getPCode() == DeviceModel.gatewayHwg007Wrf260.pCode
            || getPCode() == DeviceModel.HTV0540FRFPCode.pCode
            || getPCode() == DeviceModel.HTV0542FRFPCode.pCode){
            port.toString()
        }  else {
            ""
        }
        return portName
    }

    /**
     * 面板ID：0只带设备ID，1带设备ID和地址，2带设备ID、地址和端口
     */
    fun getPanelId(): Room.IDBean {
        val bean = Room.IDBean()
        // Special models are checked first, so they get type 0 and keep the full ID.
        bean.type = if (DeviceModel.isSpecialPCode(getPCode())) {
            0
        } else if (getPCode() != DeviceModel.HTV203FRFPCode.pCode
            && getPCode() != DeviceModel.HTV0540FRFPCode.pCode
            && getPCode() != DeviceModel.HTV0542FRFPCode.pCode
            && getPCode() != DeviceModel.gatewayHwg007Wrf260.pCode) {
            1
        } else {
            2
        }
        when (bean.type) {
            0 -> bean.mID = getID()
            1 -> {
                // Only the part before the first "_" is kept; an ID with no "_" is used whole.
                bean.mID = getID().split("_")[0]
                bean.addr = getAddr()
            }
            2 -> {
                bean.mID = getID().split("_")[0]
                bean.addr = getAddr()
                bean.port = port
            }
        }
        return bean
    }
}
