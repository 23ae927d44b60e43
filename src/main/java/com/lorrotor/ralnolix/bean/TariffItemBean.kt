/*
 * One timed tariff entry: a charge plus start and end hour and minute, convertible to and from a
 * 12-character hex parameter and an Android Parcel. getTariffItemByParam decodes two little-endian
 * 24-bit fields: the charge in units of 0.0001 and a packed time word. toParam reverses both with
 * the same byte swap. The charge is kept unrounded in a private field. The tariff property rounds
 * it to four decimals on read, while equals, hashCode, the Parcel and toParam use the raw value.
 * getStartTime and getEndTime format the times in 24-hour or labelled 12-hour form.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import app.util2.Logger2
import app.util2.StringKey.DAY_AFTERNOON
import app.util2.StringKey.DAY_MORNING
import app.util2.getText
import java.math.BigDecimal
import java.math.RoundingMode

data class TariffItemBean(
    private var charge: Float = 0f,
    var startHour: Int = 0,
    var startMinute: Int = 0,
    var endHour: Int = 0,
    var endMinute: Int = 0,
) : Parcelable {
    private val TAG = "TariffItemBean"

    /**
     * BigDecimal(Double) takes the float's exact binary value and then rounds HALF_UP to four
     * places, so float storage noise past the fourth decimal is cut off. The setter stores the
     * value unrounded.
     */
    var tariff: Float
        get() = BigDecimal(charge.toDouble()).setScale(4, java.math.RoundingMode.HALF_UP).toFloat()
        set(value) {
            charge = value
        }

    /**
     * The constructor argument order matches writeToParcel's write order, so the reads line up
     * field by field.
     */
    class Creator : Parcelable.Creator<TariffItemBean> {
        override fun createFromParcel(parcel: Parcel): TariffItemBean {
            return TariffItemBean(
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<TariffItemBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TariffItemBean> = Creator()

        /**
         * Returns null for input shorter than 12 characters or containing non-hex text. Characters
         * after the twelfth are ignored.
         */
        fun getTariffItemByParam(param: String): TariffItemBean? {
            val bean = TariffItemBean()
            if (param.length < 12) {
                return null
            }
            try {
                // Example: "102700" reads as 0x102700, swaps to 0x002710 = 10000, and gives a
                // charge of 1.0.
                val chargePram = param.substring(0, 6).toInt(16)
                // Swap the first and third byte of the 24-bit value
                bean.charge = BigDecimal.valueOf(((chargePram and 0xff00 or ((chargePram shr 16) or (chargePram shl 16))) and 0xFFFFFF).toDouble() / 10000).setScale(4, RoundingMode.HALF_UP).toFloat()
                val info = param.substring(6, 12).toInt(16)
                val value = (info and 0xff00 or ((info shr 16) or (info shl 16))) and 0xFFFFFF
                // Packed time word: bits 0-5 startMinute, 6-10 startHour, 11-16 endMinute, 17-21
                // endHour. Example: "1e0222" swaps to 0x22021E, giving 08:30 to 17:00.
                bean.startMinute = value and 0x3F
                bean.startHour = (value shr 6) and 0x1F
                bean.endMinute = (value shr 11) and 0x3F
                bean.endHour = (value shr 17) and 0x1F
                return bean
            } catch (e: NumberFormatException) {
                Logger2.logError("TariffItemBean", e.stackTraceToString())
                return null
            }

        }
    }

    /**
     * Zero-pads to 2*length hex characters, the same as TariffBean's helper.
     */
    private fun transStr(str: String, length: Int): String {
        return if (str.length == length.times(2)) {
            str
        } else {
            val gap = length.times(2) - str.length
            var result = ""
            for (index in 0 until gap) {
                result += "0"
            }
            result + str
        }
    }

    /**
     * With pm false this returns 24-hour "HH:mm". With pm true it returns the morning or afternoon
     * label, a space, then a 12-hour hour, where hour 0 shows as 12 in the morning and 12 stays 12
     * in the afternoon. Example: 17:05 gives the afternoon label followed by "05:05".
     */
    fun getEndTime(pm: Boolean): String {
        var time = ""
        time += if (!pm) {
            if (endHour < 10) "0$endHour" else endHour.toString()
        } else {
            // The branch stores the label in time and then yields label plus hour. The outer +=
            // has already read the empty time before the branch runs, so the label appears only
            // once.
            time += if (endHour < 12) {
                DAY_MORNING.getText() + " "
            } else {
                DAY_AFTERNOON.getText() + " "
            }

            // Matching time against the morning label decides which hour rule applies.
            time + if (time == DAY_MORNING.getText() + " ") {
                if (endHour == 0) {
                    "12"
                } else {
                    if (endHour < 10) "0$endHour" else endHour.toString()
                }
            } else {
                if (endHour == 12) {
                    "12"
                } else {
                    if (endHour - 12 < 10) "0${endHour - 12}" else (endHour - 12).toString()
                }
            }
        }

        time += if (endMinute < 10) ":0$endMinute" else ":$endMinute"
        return time
    }

    /**
     * Formats startHour and startMinute with exactly the same rules as getEndTime.
     */
    fun getStartTime(pm: Boolean): String {
        var time = ""
        time += if (!pm) {
            if (startHour < 10) "0$startHour" else startHour.toString()
        } else {
            time += if (startHour < 12) {
                DAY_MORNING.getText() + " "
            } else {
                DAY_AFTERNOON.getText() + " "
            }

            time + if (time == DAY_MORNING.getText() + " ") {
                if (startHour == 0) {
                    "12"
                } else {
                    if (startHour < 10) "0$startHour" else startHour.toString()
                }
            } else {
                if (startHour == 12) {
                    "12"
                } else {
                    if (startHour - 12 < 10) "0${startHour - 12}" else (startHour - 12).toString()
                }
            }
        }

        time += if (startMinute < 10) ":0$startMinute" else ":$startMinute"
        return time
    }

    /**
     * Uses the raw charge, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = charge.hashCode()
        result = 31 * result + startHour
        result = 31 * result + startMinute
        result = 31 * result + endHour
        result = 31 * result + endMinute
        return result
    }

    /**
     * Produces the 12 hex characters that getTariffItemByParam reads: the charge and then the
     * packed time word, each byte-reversed and padded to 6 characters.
     */
    fun toParam(): String {
        val chargeTemp = charge
        var hex = ""
        // Rounds half up, matching the HALF_UP used when parsing. Values above 1677.7215 lose their
        // high bits.
        val charge = Math.round(chargeTemp * 10000)
        hex += transStr(((charge and 0xff00 or ((charge shr 16) or (charge shl 16))) and 0xFFFFFF).toString(16), 3)
        // Packs the times into the bit layout the parser reads. An 08:30 to 17:00 item gives
        // 0x22021E, which is written as "1e0222".
        val item = startMinute or (startHour shl 6) or (endMinute shl 11) or (endHour shl 17)
        hex += transStr(((item and 0xff00 or ((item shr 16) or (item shl 16))) and 0xFFFFFF).toString(16), 3)
        Logger2.logMessage(TAG, "param:$hex")
        return hex

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order must match the argument order read in Creator.createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(charge)
        parcel.writeInt(startHour)
        parcel.writeInt(startMinute)
        parcel.writeInt(endHour)
        parcel.writeInt(endMinute)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is TariffItemBean -> false
            // Compares the raw charge, so two items whose tariff rounds to the same value can
            // still be unequal.
            charge.compareTo(other.charge) != 0 -> false
            startHour != other.startHour -> false
            startMinute != other.startMinute -> false
            endHour != other.endHour -> false
            endMinute != other.endMinute -> false
            else -> true
        }
    }
}
