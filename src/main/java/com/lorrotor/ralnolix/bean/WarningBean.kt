/*
 * Holds on/off flags and thresholds for high and low temperature, freeze, high and low humidity
 * and wind, and converts them to and from a hex parameter string and an Android Parcel.
 * Temperatures are stored on the scale reached by value*1.8+32 from unit 0. The display getters
 * convert back only when the home's temperatureUnit is 0. warningParam writes a flag byte and then
 * only the enabled values in a fixed order, and getWarningBeanByParam walks the same order with a
 * moving index, so the two must change together. writeToParcel and Creator likewise share one
 * field order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import app.text.UiHelpers
import app.util2.Logger2
import java.math.BigDecimal

/**
 * The defaults are what getWarningBeanByParam returns for short, "00" or malformed input. They
 * also remain in place for any value whose flag is off after decoding.
 */
data class WarningBean(
    var isHighTempOn: Boolean = false,
    var isLowTempOn: Boolean = false,
    var isHighHumidityOn: Boolean = false,
    var isLowHumidityOn: Boolean = false,
    var isFreezeOn: Boolean = false,
    var isWindOn: Boolean = false,
    var highTemp: Float = 86f,
    var lowTemp: Float = 50f,
    var freezeTemp: Float = 37.2f,
    var highHumidity: Float = 80f,
    var lowHumidity: Float = 30f,
    var wind: Float = 100f
) : Parcelable {
    /**
     * With no home set, the stored value is returned unchanged. When temperatureUnit is 0 it is
     * converted back, so the default 37.2 reads as (37.2-32)/1.8, about 2.89.
     */
    val displayFreezeTemp: Float get() {
        val home = Business.mHome ?: return freezeTemp
        return if (home.temperatureUnit != 0) freezeTemp else (freezeTemp - 32) / 1.8f
    }

    /**
     * Same rule as displayFreezeTemp: the default 86 reads as 30 when temperatureUnit is 0.
     */
    val displayHighTemp: Float get() {
        val home = Business.mHome ?: return highTemp
        return if (home.temperatureUnit != 0) highTemp else (highTemp - 32) / 1.8f
    }

    /**
     * The default 50 reads as 10 when temperatureUnit is 0.
     */
    val displayLowTemp: Float get() {
        val home = Business.mHome ?: return lowTemp
        return if (home.temperatureUnit != 0) lowTemp else (lowTemp - 32) / 1.8f
    }

    fun setFreezeTemp(value: Float, unit: Int) {
        // For unit 0 the value is converted, and the float's printed decimal is rounded half-up
        // (mode 4) to one place. For example, 2.9 gives about 37.22, which is stored as 37.2. Any
        // other unit is stored as given.
        freezeTemp = if (unit == 0) BigDecimal((value * 1.8f + 32).toString()).setScale(1, 4).toFloat() else value
    }

    fun setHighTemp(value: Float, unit: Int) {
        highTemp = if (unit == 0) BigDecimal((value * 1.8f + 32).toString()).setScale(1, 4).toFloat() else value
    }

    fun setLowTemp(value: Float, unit: Int) {
        lowTemp = if (unit == 0) BigDecimal((value * 1.8f + 32).toString()).setScale(1, 4).toFloat() else value
    }

    // Hex string: one flag byte, then each enabled value; temperatures as byte-swapped 16-bit tenths
    val warningParam: String
        get() {
            // Each flag has its own bit, so the sum is a bitmask from 0 to 63 and always fits in
            // one byte.
            val flags = (if (isHighTempOn) 1 else 0) +
                (if (isLowTempOn) 2 else 0) +
                (if (isFreezeOn) 4 else 0) +
                (if (isHighHumidityOn) 8 else 0) +
                (if (isLowHumidityOn) 16 else 0) +
                (if (isWindOn) 32 else 0)
            // Single-digit masks get a leading zero so the flag byte is always two hex digits. For
            // example, mask 5 becomes "05".
            var param = "" + (if (flags < 0x10) "0" + java.lang.Integer.toString(flags, 16) else java.lang.Integer.toString(flags, 16))
            if (isHighTempOn) {
                // Tenths are truncated to an int and masked to 16 bits, so negatives become two's
                // complement, and then the two bytes are swapped. For example, 86.0 gives 860 =
                // 0x035C, which is swapped to 0x5C03 and written as "5c03".
                val swapped = (((highTemp * 10).toInt() and 0xFFFF) shl 8 or (((highTemp * 10).toInt() and 0xFFFF) shr 8)) and 0xFFFF
                // Width 2 pads to four digits. For example, tenths 1 gives swapped 0x0100, so
                // "100" becomes "0100".
                param = param + transStr(java.lang.Integer.toString(swapped, 16), 2)
            }
            if (isLowTempOn) {
                val swapped = (((lowTemp * 10).toInt() and 0xFFFF) shl 8 or (((lowTemp * 10).toInt() and 0xFFFF) shr 8)) and 0xFFFF
                param = param + transStr(java.lang.Integer.toString(swapped, 16), 2)
            }
            if (isFreezeOn) {
                val swapped = (((freezeTemp * 10).toInt() and 0xFFFF) shl 8 or (((freezeTemp * 10).toInt() and 0xFFFF) shr 8)) and 0xFFFF
                param = param + transStr(java.lang.Integer.toString(swapped, 16), 2)
            }
            if (isHighHumidityOn) {
                // Humidity and wind take one byte each as truncated integers. For example, 80.0
                // gives "50" and wind 100 gives "64".
                param = param + transStr(java.lang.Integer.toString(highHumidity.toInt(), 16), 1)
            }
            if (isLowHumidityOn) {
                param = param + transStr(java.lang.Integer.toString(lowHumidity.toInt(), 16), 1)
            }
            if (isWindOn) {
                param = param + transStr(java.lang.Integer.toString(wind.toInt(), 16), 1)
            }
            UiHelpers.logMessage("param:", param, Logger2.instance, "getWarningParam")
            return param
        }

    // Left-pads with zeros to expectedLen bytes (two hex digits per byte)
    private fun transStr(input: String, expectedLen: Int): String {
        // expectedLen counts bytes, so the target length is twice that in hex digits.
        if (input.length == expectedLen * 2) return input
        var prefix = ""
        // repeat does nothing for a zero or negative count, so longer input is returned unchanged.
        repeat(expectedLen * 2 - input.length) {
            prefix = prefix + "0"
        }
        return prefix + input
    }

    override fun describeContents(): Int = 0

    /**
     * The six flags are written as ints and then the six floats, in exactly the order Creator
     * passes them positionally to the constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isHighTempOn) 1 else 0)
        dest.writeInt(if (isLowTempOn) 1 else 0)
        dest.writeInt(if (isHighHumidityOn) 1 else 0)
        dest.writeInt(if (isLowHumidityOn) 1 else 0)
        dest.writeInt(if (isFreezeOn) 1 else 0)
        dest.writeInt(if (isWindOn) 1 else 0)
        dest.writeFloat(highTemp)
        dest.writeFloat(lowTemp)
        dest.writeFloat(freezeTemp)
        dest.writeFloat(highHumidity)
        dest.writeFloat(lowHumidity)
        dest.writeFloat(wind)
    }

    class Creator : Parcelable.Creator<WarningBean> {
        override fun createFromParcel(parcel: Parcel): WarningBean {
            // These arguments are positional, so the six booleans land in constructor order: high
            // temp, low temp, high humidity, low humidity, freeze, wind.
            return WarningBean(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<WarningBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WarningBean> = Creator()

        fun getWarningBeanByParam(warningParam: String): WarningBean {
            // At least the two flag digits are needed. Anything shorter falls through to the
            // default bean.
            if (warningParam.isNotEmpty() && warningParam.length > 1) {
                if (warningParam == "00") return WarningBean()
                try {
                    var idx = 0
                    // The mask bits mean the same as in warningParam.
                    val warningNum = warningParam.substring(0, 2).toInt(16)
                    val bean = WarningBean(
                        isHighTempOn = (warningNum and 1) == 1,
                        isLowTempOn = (warningNum and 2) == 2,
                        isFreezeOn = (warningNum and 4) == 4,
                        isHighHumidityOn = (warningNum and 8) == 8,
                        isLowHumidityOn = (warningNum and 16) == 16,
                        isWindOn = (warningNum and 32) == 32
                    )
                    // Values start after the two-digit flag byte. Each enabled temperature then
                    // moves idx by four digits and each enabled one-byte value by two.
                    idx += 2
                    if (bean.isHighTempOn) {
                        val hex = warningParam.substring(idx, idx + 4)
                        val parsed = hex.toInt(16)
                        // Swaps the bytes back. For example, "5c03" gives 0x035C = 860, which is
                        // 86.0 after division by ten.
                        var swapped = (parsed shl 8 or (parsed shr 8)) and 0xFFFF
                        // Signed 16-bit value
                        if (swapped > Short.MAX_VALUE) {
                            // Reads the 16 bits as signed. For example, 0xFFCE = 65486 gives
                            // (65485).inv() and 0x7FFF = 50, so the value is -50 and the
                            // temperature -5.0.
                            swapped = -((swapped - 1).inv() and Short.MAX_VALUE.toInt())
                        }
                        bean.highTemp = swapped.toFloat() / 10f
                        idx += 4
                    }
                    if (bean.isLowTempOn) {
                        val hex = warningParam.substring(idx, idx + 4)
                        val parsed = hex.toInt(16)
                        var swapped = (parsed shl 8 or (parsed shr 8)) and 0xFFFF
                        if (swapped > Short.MAX_VALUE) {
                            swapped = -((swapped - 1).inv() and Short.MAX_VALUE.toInt())
                        }
                        bean.lowTemp = swapped.toFloat() / 10f
                        idx += 4
                    }
                    if (bean.isFreezeOn) {
                        val hex = warningParam.substring(idx, idx + 4)
                        val parsed = hex.toInt(16)
                        var swapped = (parsed shl 8 or (parsed shr 8)) and 0xFFFF
                        if (swapped > Short.MAX_VALUE) {
                            swapped = -((swapped - 1).inv() and Short.MAX_VALUE.toInt())
                        }
                        bean.freezeTemp = swapped.toFloat() / 10f
                        idx += 4
                    }
                    if (bean.isHighHumidityOn) {
                        // Humidity is read from two hex digits, the inverse of the one-byte
                        // encoding.
                        val hex = warningParam.substring(idx, idx + 2)
                        bean.highHumidity = hex.toInt(16).toFloat()
                        idx += 2
                    }
                    if (bean.isLowHumidityOn) {
                        val hex = warningParam.substring(idx, idx + 2)
                        bean.lowHumidity = hex.toInt(16).toFloat()
                        idx += 2
                    }
                    if (bean.isWindOn) {
                        val hex = warningParam.substring(idx, idx + 2)
                        // Wind is the last field, so idx is not advanced.
                        bean.wind = hex.toInt(16).toFloat()
                    }
                    return bean
                } catch (ex: NumberFormatException) {
                    ex.printStackTrace()
                } catch (ex: IndexOutOfBoundsException) {
                    ex.printStackTrace()
                }
            }
            return WarningBean()
        }
    }
}
