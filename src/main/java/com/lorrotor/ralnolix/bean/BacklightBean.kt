/*
 * Packs an on/off flag, two 4-bit levels and two hour/minute pairs into one 32-bit value exchanged
 * as an 8-digit hex string, and formats the two times for display. getBacklightByParam decodes
 * such a string, and getParamByBacklight (or getParam on an instance) encodes one. Both reverse
 * the byte order of the packed value, so the string's first two hex digits hold bits 0–7. transStr
 * only pads the encoder's hex output. The time formatters read Business.languageBean and
 * LocaleText, and the Parcelable code writes and reads the seven fields as ints in constructor
 * order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

import com.lorrotor.ralnolix.api.Business

import app.util2.LocaleText
import app.util2.StringKey

/**
 * Bit layout of the packed value, low to high: bit 0 isTakeOn, bits 1–4 nightLevel, 5–8 dayLevel,
 * 9–14 nightMinute, 15–19 nightHour, 20–25 dayMinute and 26–30 dayHour; bit 31 is not read. The
 * fields are plain vars with no range checks, so each must stay within its width (levels 0–15,
 * minutes 0–63, hours 0–31) to come back unchanged from a round trip through the param string.
 */
data class BacklightBean(
    var isTakeOn: Boolean = false,
    var nightLevel: Int = 0,
    var dayLevel: Int = 0,
    var nightMinute: Int = 0,
    var nightHour: Int = 0,
    var dayMinute: Int = 0,
    var dayHour: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BacklightBean> = object : Parcelable.Creator<BacklightBean> {
            // Reads the seven ints in the exact order writeToParcel writes them, and any non-zero
            // first int becomes isTakeOn true.
            override fun createFromParcel(parcel: Parcel): BacklightBean {
                return BacklightBean(
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<BacklightBean?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Left-pads hex with '0' to byteCount * 2 characters, so "5000000" with byteCount 4
         * becomes "05000000". A string already that long or longer comes back unchanged, because a
         * negative prefixCount runs the loop zero times.
         */
        private fun transStr(hex: String, byteCount: Int): String {
            val length = hex.length
            val requiredLength = byteCount * 2
            if (length == requiredLength) {
                return hex
            }
            val prefixCount = requiredLength - hex.length
            var prefix = ""
            for (i in 0 until prefixCount) {
                prefix += "0"
            }
            return prefix + hex
        }

        fun getBacklightByParam(param: String): BacklightBean? {
            // Only a string of exactly 8 characters is decoded; any other length, including empty,
            // yields null.
            if (param.length != 8) {
                return null
            }
            try {
                // Parsing into a Long keeps values up to FFFFFFFF positive. Non-hex text throws
                // NumberFormatException, which the catch below turns into null.
                val num = param.toLong(16)

                // The parameter holds the 32-bit value with its bytes in reverse order
                val swapped = (((num shr 8) and 255) shl 16) or
                        ((num and 255) shl 24) or
                        (((num shr 16) and 255) shl 8) or
                        (num shr 24)
                val transParam = swapped and 0xFFFFFFFFL

                val backlightBean = BacklightBean()
                // Each field is shifted down to bit 0 and masked to its width. For example,
                // "05000000" parses to 0x05000000 and reverses to 5 (binary 101), which gives
                // isTakeOn true, nightLevel 2 and every other field 0.
                backlightBean.isTakeOn = (swapped and 1L) == 1L
                backlightBean.nightLevel = ((transParam shr 1) and 15).toInt()
                backlightBean.dayLevel = ((transParam shr 5) and 15).toInt()
                backlightBean.nightMinute = ((transParam shr 9) and 63).toInt()
                backlightBean.nightHour = ((transParam shr 15) and 31).toInt()
                backlightBean.dayMinute = ((transParam shr 20) and 63).toInt()
                backlightBean.dayHour = ((transParam shr 26) and 31).toInt()
                return backlightBean
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return null
            }
        }

        fun getParamByBacklight(backlightBean: BacklightBean): String {
            // The first term is a Long, so the whole sum is a Long. The fields are added rather
            // than or-ed, so they stay separate only while each fits its width.
            val value = (if (backlightBean.isTakeOn) 1L else 0L) +
                    (backlightBean.nightLevel shl 1) +
                    (backlightBean.dayLevel shl 5) +
                    (backlightBean.nightMinute shl 9) +
                    (backlightBean.nightHour shl 15) +
                    (backlightBean.dayMinute shl 20) +
                    (backlightBean.dayHour shl 26)

            // Reverse the byte order of the 32-bit value
            val transParam = ((((value shr 8) and 255) shl 16) or
                    ((value and 255) shl 24) or
                    (((value shr 16) and 255) shl 8) or
                    (value shr 24)) and 0xFFFFFFFFL

            // Long.toString(16) drops leading zeros, so the padding restores the fixed 8 digits.
            // For example, isTakeOn true with nightLevel 2 gives 5, which reverses to 0x05000000,
            // prints as "5000000" and is padded to "05000000".
            return transStr(transParam.toString(16), 4)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is BacklightBean) {
            return false
        }
        val that = other as BacklightBean
        return this.isTakeOn == that.isTakeOn && this.nightLevel == that.nightLevel && this.dayLevel == that.dayLevel &&
                this.nightMinute == that.nightMinute && this.nightHour == that.nightHour &&
                this.dayMinute == that.dayMinute && this.dayHour == that.dayHour
    }

    /**
     * Combines the same seven fields that equals compares, so equal beans get equal hashes.
     */
    override fun hashCode(): Int {
        var result = isTakeOn.hashCode()
        result = 31 * result + nightLevel
        result = 31 * result + dayLevel
        result = 31 * result + nightMinute
        result = 31 * result + nightHour
        result = 31 * result + dayMinute
        result = 31 * result + dayHour
        return result
    }

    override fun toString(): String {
        return "BacklightBean(isTakeOn=$isTakeOn, nightLevel=$nightLevel, dayLevel=$dayLevel, nightMinute=$nightMinute, nightHour=$nightHour, dayMinute=$dayMinute, dayHour=$dayHour)"
    }

    /**
     * Must write in the same order createFromParcel reads, with the Boolean sent as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (this.isTakeOn) 1 else 0)
        dest.writeInt(this.nightLevel)
        dest.writeInt(this.dayLevel)
        dest.writeInt(this.nightMinute)
        dest.writeInt(this.nightHour)
        dest.writeInt(this.dayMinute)
        dest.writeInt(this.dayHour)
    }

    /**
     * Gives the same string as getParamByBacklight(this); getBacklightByParam turns it back into
     * an equal bean as long as every field fits its width.
     */
    fun getParam(): String {
        return getParamByBacklight(this)
    }

    /**
     * Formats nightHour and nightMinute. With is24Hour false, the raw hour is shown zero-padded,
     * so 21 and 5 give "21:05". With is24Hour true, a 12-hour form is used, labelled with the
     * DAY_MORNING text below hour 12 and the DAY_AFTERNOON text from 12 on.
     * languageBean.isApmStart() decides whether that label comes before the time, followed by a
     * space, or after it, preceded by a space.
     */
    fun getNightStartTime(is24Hour: Boolean): String {
        if (!is24Hour) {
            val i = this.nightHour
            val hourStr = "" + (if (i < 10) StringBuilder().append("0").append(i).toString() else i.toString())
            val j = this.nightMinute
            val minuteStr = if (j < 10) StringBuilder().append(":0").append(j).toString()
            else StringBuilder().append(":").append(j).toString()
            return hourStr + minuteStr
        }
        val languageBean = Business.languageBean
        if (languageBean.isApmStart()) {
            val periodStr = if (this.nightHour < 12) {
                StringBuilder().append("").append(LocaleText.getText(StringKey.DAY_MORNING)).append(" ").toString()
            } else {
                StringBuilder().append("").append(LocaleText.getText(StringKey.DAY_AFTERNOON)).append(" ").toString()
            }
            // Hour 0 shows as "12" and 1–9 are zero-padded, so 7 becomes "07". Hour 12 stays "12",
            // and 13–23 have 12 subtracted first, so 13 becomes "01".
            val hourStr = if (this.nightHour < 12) {
                val k = this.nightHour
                if (k == 0) {
                    "12"
                } else if (k >= 10) {
                    k.toString()
                } else {
                    StringBuilder().append("0").append(k).toString()
                }
            } else {
                val l = this.nightHour
                if (l == 12) {
                    "12"
                } else {
                    val k = l - 12
                    if (k < 10) StringBuilder().append("0").append(k).toString() else k.toString()
                }
            }
            val prefix = periodStr + hourStr
            val minute = this.nightMinute
            val minuteStr = if (minute < 10) StringBuilder().append(":0").append(minute).toString()
            else StringBuilder().append(":").append(minute).toString()
            return prefix + minuteStr
        }
        // This is the label-after form, used when isApmStart() is false: 9:15 becomes "09:15"
        // followed by a space and the morning text.
        val hourStr = if (this.nightHour < 12) {
            val k = this.nightHour
            if (k == 0) {
                "12"
            } else if (k >= 10) {
                k.toString()
            } else {
                StringBuilder().append("0").append(k).toString()
            }
        } else {
            val l = this.nightHour
            if (l == 12) {
                "12"
            } else {
                val k = l - 12
                if (k < 10) StringBuilder().append("0").append(k).toString() else k.toString()
            }
        }
        val hourPart = StringBuilder().append("").append(hourStr).toString()
        val l = this.nightMinute
        val minuteStr = if (l < 10) StringBuilder().append(":0").append(l).toString()
        else StringBuilder().append(":").append(l).toString()
        val timePart = hourPart + minuteStr
        val periodStr = if (this.nightHour < 12) {
            StringBuilder().append(" ").append(LocaleText.getText(StringKey.DAY_MORNING)).toString()
        } else {
            StringBuilder().append(" ").append(LocaleText.getText(StringKey.DAY_AFTERNOON)).toString()
        }
        return timePart + periodStr
    }

    /**
     * Applies the same formatting as getNightStartTime to dayHour and dayMinute, so a change to
     * one formatter needs the same change in the other.
     */
    fun getNightEndTime(is24Hour: Boolean): String {
        if (!is24Hour) {
            val i = this.dayHour
            val hourStr = "" + (if (i < 10) StringBuilder().append("0").append(i).toString() else i.toString())
            val j = this.dayMinute
            val minuteStr = if (j < 10) StringBuilder().append(":0").append(j).toString()
            else StringBuilder().append(":").append(j).toString()
            return hourStr + minuteStr
        }
        val languageBean = Business.languageBean
        if (languageBean.isApmStart()) {
            val periodStr = if (this.dayHour < 12) {
                StringBuilder().append("").append(LocaleText.getText(StringKey.DAY_MORNING)).append(" ").toString()
            } else {
                StringBuilder().append("").append(LocaleText.getText(StringKey.DAY_AFTERNOON)).append(" ").toString()
            }
            val hourStr = if (this.dayHour < 12) {
                val k = this.dayHour
                if (k == 0) {
                    "12"
                } else if (k >= 10) {
                    k.toString()
                } else {
                    StringBuilder().append("0").append(k).toString()
                }
            } else {
                val l = this.dayHour
                if (l == 12) {
                    "12"
                } else {
                    val k = l - 12
                    if (k < 10) StringBuilder().append("0").append(k).toString() else k.toString()
                }
            }
            val prefix = periodStr + hourStr
            val minute = this.dayMinute
            val minuteStr = if (minute < 10) StringBuilder().append(":0").append(minute).toString()
            else StringBuilder().append(":").append(minute).toString()
            return prefix + minuteStr
        }
        val hourStr = if (this.dayHour < 12) {
            val k = this.dayHour
            if (k == 0) {
                "12"
            } else if (k >= 10) {
                k.toString()
            } else {
                StringBuilder().append("0").append(k).toString()
            }
        } else {
            val l = this.dayHour
            if (l == 12) {
                "12"
            } else {
                val k = l - 12
                if (k < 10) StringBuilder().append("0").append(k).toString() else k.toString()
            }
        }
        val hourPart = StringBuilder().append("").append(hourStr).toString()
        val l = this.dayMinute
        val minuteStr = if (l < 10) StringBuilder().append(":0").append(l).toString()
        else StringBuilder().append(":").append(l).toString()
        val timePart = hourPart + minuteStr
        val periodStr = if (this.dayHour < 12) {
            StringBuilder().append(" ").append(LocaleText.getText(StringKey.DAY_MORNING)).toString()
        } else {
            StringBuilder().append(" ").append(LocaleText.getText(StringKey.DAY_AFTERNOON)).toString()
        }
        return timePart + periodStr
    }
}
