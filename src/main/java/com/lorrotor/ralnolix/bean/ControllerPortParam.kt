/*
 * Holds one controller port's watering and misting settings and converts them to and from the
 * 28-hex-character port parameter string. The three encoders (getParamByPort, getBleParamByPort,
 * getDpParamByPort) build the same field string. They differ only in how it is wrapped: plain,
 * merged into a BLE sub-device's dp map, or as "dpId=value". The companion decoders mirror them,
 * and the device or modelCode they store tells the matching encoder how to wrap the result later.
 * The two display helpers format duration and mist settings as localized text, and Parcelable
 * support copies every field in a fixed order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import app.device2.ProductModels
import app.util2.AppUtils
import app.util2.DpCode
import app.util2.DpCodec
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business

/**
 * The times are counted in seconds, as the text helpers read them: duration 600 is ten minutes,
 * and mistTime and mistInterval are 10 and 30 seconds. correctionFactor and pressureFactor are
 * signed values that must fit in one byte each (-128..127) to encode correctly. device is read
 * only by getBleParamByPort and set by getBlePortParam, while modelCode is read only by
 * getDpParamByPort and set by getDpParam.
 */
data class ControllerPortParam(
    var duration: Int = 600,
    var mistTime: Int = 10,
    var mistInterval: Int = 30,
    var soilDevice: Int = 0,
    var breakHumidityValue: Int = 0,
    var isRainBreak: Boolean = false,
    var rainDelayDate: T4Date = T4Date(),
    var correctionFactor: Int = 0,
    var pressureFactor: Int = -41,
    var device: SubDevice? = null,
    var modelCode: Int? = null,

) : Parcelable {

    // Left-pads the hex string with zeros to the given number of bytes
    private fun transStr(str: String, total: Int): String {
        // total counts bytes, so the target length is two hex characters per byte; transStr("a",
        // 2) returns "000a".
        if (str.length == total * 2) return str
        // If str is already longer than the target, padCount is negative, the loop below runs zero
        // times and str comes back unpadded.
        val padCount = total * 2 - str.length
        var s = ""
        for (index in 0 until padCount) {
            s = s + "0"
        }
        s = s + str
        return s
    }

    // Hex layout: duration, mist time, mist interval (2 bytes each), soil device,
    // break humidity with the rain break flag in bit 7 (1 byte each), rain delay date (4 bytes),
    // correction factor and pressure factor (1 byte each)
    fun getParamByPort(): String {
        // Each 16-bit field is passed through AppUtils.swapBytes16 before hex conversion, and
        // getPortParam applies the same call when reading, so encode and decode stay symmetric.
        val durationValue = AppUtils.swapBytes16(this.duration)
        val mistTimeValue = AppUtils.swapBytes16(this.mistTime)
        val mistIntervalValue = AppUtils.swapBytes16(this.mistInterval)
        var soilDeviceValue: Int = this.soilDevice
        var ibreakHumidityValue: Int = this.breakHumidityValue
        // Bit 7 of the humidity byte carries the rain-break flag, so humidity itself must stay
        // within 0..127. For example, 50 with rain break becomes 178, which is written as "b2".
        if (this.isRainBreak) {
            ibreakHumidityValue = ibreakHumidityValue or 128
        }
        var correctionValue: Int = this.correctionFactor
        // Maps a negative factor to its unsigned byte form, which getPortParam reverses. The
        // default pressureFactor -41 becomes 215, which is written as "d7".
        if (correctionValue < 0) {
            correctionValue += 256
        }
        var pressureValue: Int = this.pressureFactor
        if (pressureValue < 0) {
            pressureValue += 256
        }
        // The rain delay date goes through T4Date.paramByDate and the 32-bit swap, and is written
        // as four bytes. The Long receiver's toString(16) is used here, matching the toLong(16)
        // used when decoding.
        val rainDelayValue = AppUtils.swapBytes32(this.rainDelayDate.paramByDate)
        val radix: Int = 16
        val durationHex = Integer.toString(durationValue, radix)
        // Fields are appended in a fixed order whose character offsets the decoders rely on: 0-4,
        // 4-8, 8-12, 12-14, 14-16, 16-24, 24-26 and 26-28.
        val withDuration = "" + transStr(durationHex, 2)
        val mistTimeHex = Integer.toString(mistTimeValue, 16)
        val withMistTime = withDuration + transStr(mistTimeHex, 2)
        val mistIntervalHex = Integer.toString(mistIntervalValue, 16)
        val withMistInterval = withMistTime + transStr(mistIntervalHex, 2)
        val soilDeviceHex = Integer.toString(soilDeviceValue, 16)
        val withSoilDevice = withMistInterval + transStr(soilDeviceHex, 1)
        val breakHumidityHex = Integer.toString(ibreakHumidityValue, 16)
        val withBreakHumidity = withSoilDevice + transStr(breakHumidityHex, 1)
        val rainDelayHex = rainDelayValue.toString(16)
        val withRainDelay = withBreakHumidity + transStr(rainDelayHex, 4)
        val correctionHex = Integer.toString(correctionValue, 16)
        val withCorrection = withRainDelay + transStr(correctionHex, 1)
        val pressureHex = Integer.toString(pressureValue, 16)
        return withCorrection + transStr(pressureHex, 1)
    }

    /**
     * Builds the same hex string as getParamByPort, then wraps it according to the attached
     * sub-device. It returns the plain string when device is null or not a BLE device. It returns
     * "" for any BLE device outside the three listed product codes, or when no W_TIMER dp exists
     * for the port.
     */
    fun getBleParamByPort(port: Int): String {
        val durationValue = AppUtils.swapBytes16(this.duration)
        val mistTimeValue = AppUtils.swapBytes16(this.mistTime)
        val mistIntervalValue = AppUtils.swapBytes16(this.mistInterval)
        var soilDeviceValue: Int = this.soilDevice
        var ibreakHumidityValue: Int = this.breakHumidityValue
        if (this.isRainBreak) {
            ibreakHumidityValue = ibreakHumidityValue or 128
        }
        var correctionValue: Int = this.correctionFactor
        if (correctionValue < 0) {
            correctionValue += 256
        }
        var pressureValue: Int = this.pressureFactor
        if (pressureValue < 0) {
            pressureValue += 256
        }
        val rainDelayValue = AppUtils.swapBytes32(this.rainDelayDate.paramByDate)
        val radix: Int = 16
        val durationHex = Integer.toString(durationValue, radix)
        val withDuration = "" + transStr(durationHex, 2)
        val mistTimeHex = Integer.toString(mistTimeValue, 16)
        val withMistTime = withDuration + transStr(mistTimeHex, 2)
        val mistIntervalHex = Integer.toString(mistIntervalValue, 16)
        val withMistInterval = withMistTime + transStr(mistIntervalHex, 2)
        val soilDeviceHex = Integer.toString(soilDeviceValue, 16)
        val withSoilDevice = withMistInterval + transStr(soilDeviceHex, 1)
        val breakHumidityHex = Integer.toString(ibreakHumidityValue, 16)
        val withBreakHumidity = withSoilDevice + transStr(breakHumidityHex, 1)
        val rainDelayHex = rainDelayValue.toString(16)
        val withRainDelay = withBreakHumidity + transStr(rainDelayHex, 4)
        val correctionHex = Integer.toString(correctionValue, 16)
        val withCorrection = withRainDelay + transStr(correctionHex, 1)
        val pressureHex = Integer.toString(pressureValue, 16)
        val portParam = withCorrection + transStr(pressureHex, 1)
        // Both the product code and the model code go to Business.isBleDevice. The same check in
        // getBlePortParam decides how a received string is unwrapped, so the two must agree for a
        // round trip.
        if (this.device != null && Business.isBleDevice(device!!.pcode, device!!.modelCode)) {
            if (this.device!!.pcode == ProductModels.thermostatHtv124B.pCode ||
                this.device!!.pcode == ProductModels.thermostatHtv210B.pCode ||
                this.device!!.pcode == ProductModels.acHic406B.pCode
            ) {
                // port selects which W_TIMER property in the model's dp table holds this port's
                // timer.
                val model = DpCodec.findPropertyDp(device!!.modelCode, DpCode.W_TIMER, port)
                if (model != null) {
                    // Put the timer value into the device's current dp map
                    val modules = DpCodec.parseParams(device!!.param).apply {
                        this[model.dpId.toString()] = portParam
                    }
                    return DpCodec.buildParams(device!!.modelCode, modules, 0)
                }
            }
            return ""
        }
        return portParam
    }

    /**
     * Same field string as the other encoders, but BLE status is decided from modelCode alone,
     * with 0 passed as the product code. A BLE model produces "dpId=hex", for example "12="
     * followed by 28 hex characters. Any other model, or a null modelCode, gets the plain hex.
     */
    fun getDpParamByPort(port: Int): String {
        val durationValue = AppUtils.swapBytes16(this.duration)
        val mistTimeValue = AppUtils.swapBytes16(this.mistTime)
        val mistIntervalValue = AppUtils.swapBytes16(this.mistInterval)
        var soilDeviceValue: Int = this.soilDevice
        var ibreakHumidityValue: Int = this.breakHumidityValue
        if (this.isRainBreak) {
            ibreakHumidityValue = ibreakHumidityValue or 128
        }
        var correctionValue: Int = this.correctionFactor
        if (correctionValue < 0) {
            correctionValue += 256
        }
        var pressureValue: Int = this.pressureFactor
        if (pressureValue < 0) {
            pressureValue += 256
        }
        val rainDelayValue = AppUtils.swapBytes32(this.rainDelayDate.paramByDate)
        val radix: Int = 16
        val durationHex = Integer.toString(durationValue, radix)
        val withDuration = "" + transStr(durationHex, 2)
        val mistTimeHex = Integer.toString(mistTimeValue, 16)
        val withMistTime = withDuration + transStr(mistTimeHex, 2)
        val mistIntervalHex = Integer.toString(mistIntervalValue, 16)
        val withMistInterval = withMistTime + transStr(mistIntervalHex, 2)
        val soilDeviceHex = Integer.toString(soilDeviceValue, 16)
        val withSoilDevice = withMistInterval + transStr(soilDeviceHex, 1)
        val breakHumidityHex = Integer.toString(ibreakHumidityValue, 16)
        val withBreakHumidity = withSoilDevice + transStr(breakHumidityHex, 1)
        val rainDelayHex = rainDelayValue.toString(16)
        val withRainDelay = withBreakHumidity + transStr(rainDelayHex, 4)
        val correctionHex = Integer.toString(correctionValue, 16)
        val withCorrection = withRainDelay + transStr(correctionHex, 1)
        val pressureHex = Integer.toString(pressureValue, 16)
        val portParam = withCorrection + transStr(pressureHex, 1)
        if (this.modelCode != null && Business.isBleDevice(0, this.modelCode!!)) {
            val model = DpCodec.findPropertyDp(modelCode!!, DpCode.W_TIMER, port)
            if (model != null) {
                return model.dpId.toString() + "=" + portParam
            }
            // A BLE model without a W_TIMER dp for this port gives an empty string, not the plain
            // hex.
            return ""
        }
        return portParam
    }

    /**
     * Seconds beyond whole minutes are dropped: 5400 gives 1 hour plus 30 minutes, and 3605 gives
     * just 1 hour. Any duration under 60 falls through to the "0" minute text.
     */
    fun getDurationParam(): String {
        // The % 60 keeps minutes below an hour, because whole hours are reported separately below.
        val minutes = this.duration / 60 % 60
        val hours = this.duration / 60 / 60
        var result = ""
        if (hours > 0) {
            result = result + hours + LocaleText.getText(StringKey.TIME_HOUR_S)
        }
        if (minutes > 0) {
            result = result + minutes + LocaleText.getText(StringKey.TIME_MINUTE_S)
        }
        if (result.isEmpty()) {
            result = "0" + LocaleText.getText(StringKey.TIME_MINUTE_S)
        }
        return result
    }

    /**
     * Formats mistTime and mistInterval the same way and joins them with ", ". For example, 90 and
     * 30 give 1 minute 30 seconds followed by 30 seconds. A zero value shows as "0" seconds, so
     * neither half is ever empty.
     */
    fun getMistModeParam(): String {
        val mistMinutes = this.mistTime / 60
        val mistSeconds = this.mistTime % 60
        var mistText = ""
        if (mistMinutes > 0) {
            mistText = mistText + mistMinutes + LocaleText.getText(StringKey.TIME_MINUTE_S)
        }
        if (mistSeconds > 0) {
            mistText = mistText + mistSeconds + LocaleText.getText(StringKey.TIME_SECOND_S)
        }
        if (mistText.isEmpty()) {
            mistText = "0" + LocaleText.getText(StringKey.TIME_SECOND_S)
        }
        val intervalMinutes = this.mistInterval / 60
        val intervalSeconds = this.mistInterval % 60
        var intervalText = ""
        if (intervalMinutes > 0) {
            intervalText = intervalText + intervalMinutes + LocaleText.getText(StringKey.TIME_MINUTE_S)
        }
        if (intervalSeconds > 0) {
            intervalText = intervalText + intervalSeconds + LocaleText.getText(StringKey.TIME_SECOND_S)
        }
        if (intervalText.isEmpty()) {
            intervalText = "0" + LocaleText.getText(StringKey.TIME_SECOND_S)
        }
        return mistText + ", " + intervalText
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in Creator.createFromParcel exactly. Adding,
     * removing or reordering a field on one side alone would shift every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(duration)
        dest.writeInt(mistTime)
        dest.writeInt(mistInterval)
        dest.writeInt(soilDevice)
        dest.writeInt(breakHumidityValue)
        // The Boolean travels as an Int, and the reader treats any nonzero value as true.
        dest.writeInt(if (isRainBreak) 1 else 0)
        dest.writeParcelable(rainDelayDate, flags)
        dest.writeInt(correctionFactor)
        dest.writeInt(pressureFactor)
        dest.writeParcelable(device, flags)
        // Parcel has no nullable Int, so a presence flag of 0 or 1 is written first, and the value
        // follows only when the flag is 1.
        if (modelCode == null) {
            dest.writeInt(0);
        }else {
            dest.writeInt(1);
            dest.writeInt(modelCode!!);
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ControllerPortParam> = Creator()

        /**
         * Decodes a string built by getParamByPort. It returns null when the string is shorter
         * than 24 characters or any field is not valid hex. A string of 24 to 27 characters
         * carries no factor bytes, so both factors take their defaults. Characters beyond 28 are
         * ignored.
         */
        fun getPortParam(param: String): ControllerPortParam? {
            val controllerPortParam = ControllerPortParam()
            if (param.length < 24) return null
            try {
                // Offsets must mirror the encoder's layout. Lengths of at least 24 are already
                // checked, so substring cannot go out of range before the optional factor block.
                val hex1 = param.substring(0, 4)
                val durationValue = AppUtils.swapBytes16(hex1.toInt(16))
                controllerPortParam.duration = durationValue
                val hex2 = param.substring(4, 8)
                val mistTimeValue = AppUtils.swapBytes16(hex2.toInt(16))
                controllerPortParam.mistTime = mistTimeValue
                val hex3 = param.substring(8, 12)
                val mistIntervalValue = AppUtils.swapBytes16(hex3.toInt(16))
                controllerPortParam.mistInterval = mistIntervalValue
                val hex4 = param.substring(12, 14)
                controllerPortParam.soilDevice = hex4.toInt(16)
                val hex5 = param.substring(14, 16)
                val ibreakHumidityValue = hex5.toInt(16)
                // Splits the humidity byte back into its two fields: "b2" (178) gives humidity 50
                // with rain break set.
                controllerPortParam.breakHumidityValue = ibreakHumidityValue and 127
                controllerPortParam.isRainBreak = ibreakHumidityValue shr 7 == 1
                val hex6 = param.substring(16, 24)
                val rainDelayValue = AppUtils.swapBytes32(hex6.toLong(16))
                controllerPortParam.rainDelayDate = T4Date.getT4DateByParam(rainDelayValue)
                if (param.length >= 28) {
                    val hex7 = param.substring(24, 26)
                    var correctionFactor = hex7.toInt(16)

                    // Reads the byte as signed: 0xd7 (215) is above 127 and becomes -41, while
                    // 0x05 stays 5.
                    if (correctionFactor > 127) {
                        correctionFactor -= 256
                    }
                    controllerPortParam.correctionFactor = correctionFactor
                    val hex8 = param.substring(26, 28)

                    var pressureFactor = hex8.toInt(16)
                    if (pressureFactor > 127) {
                        pressureFactor -= 256
                    }
                    controllerPortParam.pressureFactor = pressureFactor
                    return controllerPortParam
                }
                // These fallbacks equal the constructor defaults, so a short string yields the
                // same factors as a fresh object.
                controllerPortParam.correctionFactor = 0
                controllerPortParam.pressureFactor = -41
                return controllerPortParam
            } catch (e: NumberFormatException) {
                return null
            }
        }

        /**
         * Decoder paired with getBleParamByPort. It stores subDevice so that re-encoding targets
         * the same device. For BLE devices outside the three listed product codes, or without a
         * W_TIMER dp for the port, it returns null.
         */
        fun getBlePortParam(param: String, subDevice: SubDevice, port: Int): ControllerPortParam? {
            var param = param
            val controllerPortParam = ControllerPortParam()
            // The length check runs on the raw input, before any dp unwrapping. An unwrapped value
            // is checked again below, because a short dp value would otherwise make substring
            // throw.
            if (param.length < 24) return null
            try {
                controllerPortParam.device = subDevice
                if (Business.isBleDevice(subDevice.pcode, subDevice.modelCode)) {
                    if (subDevice.pcode != ProductModels.thermostatHtv124B.pCode &&
                        subDevice.pcode != ProductModels.thermostatHtv210B.pCode &&
                        subDevice.pcode != ProductModels.acHic406B.pCode
                    ) {
                        return null
                    }
                    val model = DpCodec.findPropertyDp(subDevice.modelCode, DpCode.W_TIMER, port)
                    if (model != null) {
                        // If the map has no entry for this port's dp, param stays the raw input
                        // and is parsed as if it were already the bare field string.
                        val modules = DpCodec.parseParams(param)
                        val value = modules[model.dpId.toString()]
                        if (value != null) {
                            if (value.length < 24) return null
                            param = value
                        }
                    } else return null
                }

                // From here on, the parsing is identical to getPortParam, working on either the
                // unwrapped dp value or the raw string.
                val hex1 = param.substring(0, 4)
                val durationValue = AppUtils.swapBytes16(hex1.toInt(16))
                controllerPortParam.duration = durationValue
                val hex2 = param.substring(4, 8)
                val mistTimeValue = AppUtils.swapBytes16(hex2.toInt(16))
                controllerPortParam.mistTime = mistTimeValue
                val hex3 = param.substring(8, 12)
                val mistIntervalValue = AppUtils.swapBytes16(hex3.toInt(16))
                controllerPortParam.mistInterval = mistIntervalValue
                val hex4 = param.substring(12, 14)
                controllerPortParam.soilDevice = hex4.toInt(16)
                val hex5 = param.substring(14, 16)
                val ibreakHumidityValue = hex5.toInt(16)
                controllerPortParam.breakHumidityValue = ibreakHumidityValue and 127
                controllerPortParam.isRainBreak = ibreakHumidityValue shr 7 == 1
                val hex6 = param.substring(16, 24)
                val rainDelayValue = AppUtils.swapBytes32(hex6.toLong(16))
                controllerPortParam.rainDelayDate = T4Date.getT4DateByParam(rainDelayValue)
                if (param.length >= 28) {
                    val hex7 = param.substring(24, 26)
                    var correctionFactor = hex7.toInt(16)

                    if (correctionFactor > 127) {
                        correctionFactor -= 256
                    }
                    controllerPortParam.correctionFactor = correctionFactor

                    val hex8 = param.substring(26, 28)
                    var pressureFactor = hex8.toInt(16)

                    if (pressureFactor > 127) {
                        pressureFactor -= 256
                    }
                    controllerPortParam.pressureFactor = pressureFactor
                    return controllerPortParam
                }
                controllerPortParam.correctionFactor = 0
                controllerPortParam.pressureFactor = -41
                return controllerPortParam
            } catch (e: NumberFormatException) {
                return null
            }
        }

        /**
         * Decoder paired with getDpParamByPort. It stores modelCode and decides BLE handling from
         * the model code alone, with product code 0. Unlike getBlePortParam, it accepts any BLE
         * model that has a W_TIMER dp for the port.
         */
        fun getDpParam(param: String, modelCode : Int, port: Int): ControllerPortParam? {
            var param = param
            val controllerPortParam = ControllerPortParam()
            if (param.length < 24) return null
            try {
                controllerPortParam.modelCode = modelCode
                // Non-BLE models skip unwrapping entirely, so param must already be the bare field
                // string.
                if (Business.isBleDevice(0, modelCode)) {
                    val model = DpCodec.findPropertyDp(modelCode, DpCode.W_TIMER, port)
                    if (model != null) {
                        val modules = DpCodec.parseParams(param)
                        val value = modules[model.dpId.toString()]
                        if (value != null) {
                            if (value.length < 24) return null
                            param = value
                        }
                    } else return null
                }

                val hex1 = param.substring(0, 4)
                val durationValue = AppUtils.swapBytes16(hex1.toInt(16))
                controllerPortParam.duration = durationValue
                val hex2 = param.substring(4, 8)
                val mistTimeValue = AppUtils.swapBytes16(hex2.toInt(16))
                controllerPortParam.mistTime = mistTimeValue
                val hex3 = param.substring(8, 12)
                val mistIntervalValue = AppUtils.swapBytes16(hex3.toInt(16))
                controllerPortParam.mistInterval = mistIntervalValue
                val hex4 = param.substring(12, 14)
                controllerPortParam.soilDevice = hex4.toInt(16)
                val hex5 = param.substring(14, 16)
                val ibreakHumidityValue = hex5.toInt(16)
                controllerPortParam.breakHumidityValue = ibreakHumidityValue and 127
                controllerPortParam.isRainBreak = ibreakHumidityValue shr 7 == 1
                val hex6 = param.substring(16, 24)
                val rainDelayValue = AppUtils.swapBytes32(hex6.toLong(16))
                controllerPortParam.rainDelayDate = T4Date.getT4DateByParam(rainDelayValue)
                if (param.length >= 28) {
                    val hex7 = param.substring(24, 26)
                    var correctionFactor = hex7.toInt(16)

                    if (correctionFactor > 127) {
                        correctionFactor -= 256
                    }
                    controllerPortParam.correctionFactor = correctionFactor

                    val hex8 = param.substring(26, 28)
                    var pressureFactor = hex8.toInt(16)

                    if (pressureFactor > 127) {
                        pressureFactor -= 256
                    }
                    controllerPortParam.pressureFactor = pressureFactor
                    return controllerPortParam
                }
                controllerPortParam.correctionFactor = 0
                controllerPortParam.pressureFactor = -41
                return controllerPortParam
            } catch (e: NumberFormatException) {
                return null
            }
        }

    }

    /**
     * Recreates an instance from a Parcel written by writeToParcel, reading the fields in the same
     * order as the constructor's parameter list.
     */
    class Creator : Parcelable.Creator<ControllerPortParam> {

        /**
         * The !! on the T4Date read relies on writeToParcel always writing a non-null
         * rainDelayDate, which the field's non-null type guarantees. The device read may return
         * null, matching a null written for device.
         */
        override fun createFromParcel(parcel: Parcel): ControllerPortParam {
            return ControllerPortParam(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readParcelable<T4Date>(
                    ControllerPortParam::class.java.classLoader
                )!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readParcelable(
                    ControllerPortParam::class.java.classLoader
                ),
                if (parcel.readInt() == 0) null else parcel.readInt(),


            )
        }

        /**
         * Array creation required by Parcelable.Creator; every slot starts as null.
         */
        override fun newArray(size: Int): Array<ControllerPortParam?> {
            return arrayOfNulls(size)
        }

    }

}
