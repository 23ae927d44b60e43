/*
 * Holds one pump's watering settings and converts them to and from a hex string of five fields: a
 * 16-bit duration, a soil device byte, a byte whose top bit is the rain-break flag over a
 * seven-bit humidity value, a 32-bit rain delay date from T4Date, and a water shortage byte. The
 * two multi-byte fields go out little-endian. The encoders and the companion decoders use the same
 * character offsets, so both sides must change together. For certain thermostat and panel models,
 * the string is also wrapped in, or taken out of, a dp payload keyed by the port's pump dp id.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable
import app.device2.ProductModels
import kotlinx.parcelize.Parcelize
import app.util2.DpCode
import app.util2.DpCodec
import app.util2.GlobalModelUtils
import app.util2.StringKey
import app.util2.text

//00	echo-hex(16,2,DURATION)	uint16	DURATION (s)
//02	echo-hex(16,1,SOIL-DEVICE)	enum	SOIL-DEVICE
//03	echo-hex(16,1,7,BREAK-SW,6,BREAK-HUMIDITY-VALUE)	bit	BREAK-SW:7 ,BREAK-HUMIDITY-VALUE:6
//04	echo-hex(16,4,RAIN-DATE)	uint32	RAIN-DATE
//08	echo-hex(16,1,WATER-SHORTAGE-DETECTION)	int8	WATER-SHORTAGE-DETECTION
@Parcelize
data class PumpParam(
    var duration: Int = 30, //(秒)
    var soilDevice: Int = 0, //土壤设备
    var breakHumidityValue: Int = 0, //中断湿度值
    var isRainBreak: Boolean = false, //下雨中断 true false
    var rainDelayDate: T4Date = T4Date(), //下雨延迟
    var waterShortageDetection: Int = 0, //缺水检测宽度（存储值，显示值见 getWaterShortageDetectionDisplay）
) : Parcelable {

    /**
     * Splits the seconds into hours, minutes and seconds and drops any zero part. For example,
     * 3725 gives 1 hour, 2 minutes and 5 seconds with the localized unit texts, and 0 gives 0 with
     * the second text. The variable hours holds whole minutes.
     */
    fun getDurationParam(): String {
        val hours = duration / 60;
        val hourFormat = hours / 60
        val minuteFormat = hours % 60
        val tempM = duration % 60;
        val hourStr = if (hourFormat > 0) "$hourFormat${StringKey.TIME_HOUR_S.text}" else ""
        val minuteStr = if (minuteFormat > 0) "$minuteFormat${StringKey.TIME_MINUTE_S.text}" else ""
        val temp = hourStr + minuteStr + if (tempM > 0) "$tempM${StringKey.TIME_SECOND_S.text}" else ""
        return if (temp.isEmpty()) "0${StringKey.TIME_SECOND_S.text}" else temp
    }

    /**
     * Left-pads with zeros to byteLen*2 hex characters, so "1e" with 2 becomes "001e". A longer
     * string is returned unchanged, not cut.
     */
    private fun transStr(str: String, byteLen: Int): String {
        var newStr = str;
        val len = byteLen*2 - str.length;
        for (i in 0 until len) {
            newStr = "0" + newStr
        }
        return newStr;
    }

    fun getParam(): String {
        var param = "";
        // Swaps the two low bytes so the duration goes out little-endian: 30 (0x001E) becomes
        // 0x1E00, written as "1e00". Bits above 16 are dropped.
        val swappedDuration = (duration shl 8 or (duration shr 8)) and 0x0000FFFF;
        param = transStr(swappedDuration.toString(16),2)
        // soilDevice
        param += transStr(soilDevice.toString(16),1)
        // breakHumidityValue，最高位为下雨中断标志
        var isRainBreak = breakHumidityValue
        // Sets the top bit on the humidity byte for rain break, so 50 (0x32) becomes 0xB2.
        if (this.isRainBreak) {
            isRainBreak = breakHumidityValue or 0x80
        }
        var syncParamByDate = rainDelayDate.getParamByDate()
        // Reverses the four bytes of the date value, so 0x11223344 becomes 0x44332211. The same
        // reversal in the decoders undoes it.
        syncParamByDate = (syncParamByDate shr 8 and 0xFFL shl 16 or (syncParamByDate and 0xFFL shl 24)
                or (syncParamByDate shr 16 and 0xFFL shl 8) or
                (syncParamByDate shr 24)) and 0xFFFFFFFFL;

        param += transStr(isRainBreak.toString(16),1)
        param += transStr(syncParamByDate.toString(16),4)
        param += transStr(waterShortageDetection.toString(16),1);
        return param
    }

    /**
     * 指定型号需按端口的 dp 打包参数
     */
    fun getPumpParamByPort(port: Int,modelCode: Int): String? {
        var param = "";
        val swappedDuration = (duration shl 8 or (duration shr 8)) and 0x0000FFFF;
        param = transStr(swappedDuration.toString(16),2)
        // soilDevice
        param += transStr(soilDevice.toString(16),1)
        // breakHumidityValue，最高位为下雨中断标志
        var isRainBreak = breakHumidityValue
        if (this.isRainBreak) {
            isRainBreak = breakHumidityValue or 0x80
        }
        var syncParamByDate = rainDelayDate.getParamByDate()
        syncParamByDate = (syncParamByDate shr 8 and 0xFFL shl 16 or (syncParamByDate and 0xFFL shl 24)
                or (syncParamByDate shr 16 and 0xFFL shl 8) or
                (syncParamByDate shr 24)) and 0xFFFFFFFFL;

        param += transStr(isRainBreak.toString(16),1)
        param += transStr(syncParamByDate.toString(16),4)
        param += transStr(waterShortageDetection.toString(16),1);

        // Only these models need the dp wrapper; every other model gets the raw hex string.
        val findModelCode = GlobalModelUtils.findAndBindModelCode(modelCode);
        if ((modelCode == ProductModels.thermostatHtp149W.modelCode ||
                    findModelCode?.panelId == ProductModels.panelHtp149Frf.modelCode.toString()
                    || (modelCode == ProductModels.thermostatHtp159W.modelCode))
        ) {
            // The encoded string becomes the single map value under the port's pump dp id. When no
            // such dp exists for the port, an empty string is returned instead of the raw one.
            DpCodec.findPropertyDp(modelCode, DpCode.W_PUMP, port)?.let {
                val map = HashMap<String, String>();
                map.put(it.dpId.toString(), param);
                return DpCodec.buildParams(modelCode, map, 0);
            }
            return ""
        }

        return param
    }

    companion object {

        /**
         * Decodes only the first 18 characters and ignores anything after them. Shorter input, or
         * any slice that is not hex, yields null.
         */
        fun getPumpParam(param: String): PumpParam? {
            if (param.length >= 18) {
                try {
                    val waterShortageDetection = param.substring(16, 18).toInt(16)
                    // Undoes the duration byte swap: "1e00" parses as 0x1E00, and (0x1E0000 or
                    // 0x1E) masked to 16 bits gives 30.
                    val W =  (param.substring(0, 4).toInt(16) shl 8 or
                            (param.substring(0, 4).toInt(16) shr 8)) and 0x0000FFFF;
                    val D = param.substring(4, 6).toInt(16)
                    val H = param.substring(6, 8).toInt(16)
                    // The low seven bits are the humidity value and the top bit is the rain-break
                    // flag, so 0xB2 gives 50 and true.
                    val N = H and 0x7F
                    val Y = H shr 7 == 1
                    val date =
                        param.substring(8, 16).toLong(16)
                    val rainDate = ((date and 0xFFL shl 24) or (date shr 8 and 0xFFL shl 16) or (date shr 16 and 0xFFL shl 8) or (date shr 24)) and 0xFFFFFFFFL

                    return PumpParam(
                        W,
                        D,
                        N,
                        Y,
                        T4Date.getT4DateByParam(rainDate),
                        waterShortageDetection
                    )
                } catch (e: NumberFormatException) {
                    return null
                }
            }
            return null
        }

        /**
         * Decodes the same way as getPumpParam, but for the dp-wrapped models the string is first
         * parsed into a dp map, and the entry for the port's pump dp id is decoded instead. The
         * 18-character check applies to the input before unwrapping.
         */
        fun getPumpPortParam(param: String, modelCode: Int, port: Int): PumpParam? {
            var m_param = param;
            val pumpParam = PumpParam();
            if (m_param.length >= 18) {
                try {
                    val findModelCode = GlobalModelUtils.findAndBindModelCode(modelCode);
                    if (modelCode == ProductModels.thermostatHtp149W.modelCode ||
                        findModelCode?.panelId == ProductModels.panelHtp149Frf.modelCode.toString()
                        || (modelCode == ProductModels.thermostatHtp159W.modelCode)
                    ) {
                        // Returns null when the model has no pump dp for this port, or when the
                        // unwrapped value is shorter than 18 characters. If the map has no entry
                        // for the dp id, decoding goes on with the input string as given.
                        val findPropertyDp = DpCodec.findPropertyDp(modelCode, DpCode.W_PUMP, port);
                        if (findPropertyDp != null) {
                            val parseParams = DpCodec.parseParams(m_param);
                            parseParams.get(findPropertyDp.dpId.toString())?.let {
                                if (it.length >= 18) {
                                    m_param = it;
                                }else {
                                    return null;
                                }

                            }
                        } else {
                            return null;
                        }
                    }

                    // Fields are set one by one on a default instance, so any parse failure
                    // returns null rather than a partly filled object.
                    pumpParam.duration =  (m_param.substring(0, 4).toInt(16) shl 8 or
                                (m_param.substring(0, 4).toInt(16) shr 8)) and 0x0000FFFF;
                    pumpParam.soilDevice = m_param.substring(4, 6).toInt(16)
                    val H = m_param.substring(6, 8).toInt(16)
                    pumpParam.breakHumidityValue = H and 0x7F
                    pumpParam.isRainBreak = H shr 7 == 1
                    val date = m_param.substring(8, 16).toLong(16)

                    val rainDate = (date shr 8 and 0xFFL shl 16 or (date and 0xFFL shl 24) or
                                (date shr 16 and 0xFFL shl 8) or (date shr 24)) and 0xFFFFFFFFL
                    pumpParam.rainDelayDate = T4Date.getT4DateByParam(rainDate)
                    pumpParam.waterShortageDetection = m_param.substring(16, 18).toInt(16)
                    return pumpParam;
                } catch (e: NumberFormatException) {
                    return null
                }
            }
            return null
        }
    }

    /**
     * Maps the stored value to the shown one: 0 stays 0, 1..10 become -10..-1 (3 shows -8), and
     * anything else loses 10 (15 shows 5).
     */
    fun getWaterShortageDetectionDisplay(): Int {
        if (waterShortageDetection == 0) {
            return 0;
        }
        // 1~10 显示为 -10~-1
        if ((1 .. 10) .contains(waterShortageDetection)) {
            return waterShortageDetection - 11
        }
        // 其余减 10
        else {
            return waterShortageDetection - 10
        }

    }

    /**
     * Inverse of the display getter: -10..-1 are stored as 1..10 (-8 stores 3), and 1..10 are
     * stored as 11..20 (5 stores 15). Any other value leaves the stored one unchanged.
     */
    fun setWaterShortageDetectionDisplay(wsd: Int) {
        if (wsd == 0) {
            waterShortageDetection = 0;
            return;
        }
        if ((-10.. -1) .contains(wsd)) {
            waterShortageDetection = wsd + 11
            return;
        }
        if ((1.. 10) .contains(wsd)) {
            waterShortageDetection = wsd + 10
            return;
        }
    }
}
