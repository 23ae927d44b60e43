/*
 * Holds a tariff plan (type, peak-notice flag, budget, default charge and a list of timed items)
 * and converts it to and from a hex parameter string and an Android Parcel. gatTariffByParam
 * decodes a header byte and fixed fields, then passes each 12-character slice to
 * TariffItemBean.getTariffItemByParam. toParam writes the same layout back and calls each item's
 * toParam. The default charge acts as item zero: getTariffItems puts it first and setTariffItem
 * index 0 writes it, while stored items sit one index lower.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import app.util2.Logger2
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * tariffItems never contains the default charge, so its size is always one less than the count
 * written into the header.
 */
data class TariffBean(
    var tariffType: Int = 0,
    var peakNotice: Boolean = false,
    var budget: Int = 0,
    var defaultCharge: Float = 0f,
    private val tariffItems: ArrayList<TariffItemBean> = ArrayList()
) : Parcelable {

    // The default charge is returned as the first item, followed by a copy of the stored items.
    fun getTariffItems(): ArrayList<TariffItemBean> {
        // A tariffType of 0 or below gives an empty list. Otherwise the list is a shallow
        // ArrayList clone, so adding or removing entries leaves this bean alone, but the item
        // objects are shared with it.
        val result = if (this.tariffType > 0) {
            tariffItems.clone() as ArrayList<TariffItemBean>
        } else ArrayList()
        if (this.tariffType > 0) {
            val item = TariffItemBean()
            item.tariff = defaultCharge
            result.add(0, item)
        }
        return result
    }

    /**
     * Reads in writeToParcel's order: four scalars, the item count, then that many items through
     * TariffItemBean's creator.
     */
    class Creator : Parcelable.Creator<TariffBean> {
        override fun createFromParcel(parcel: Parcel): TariffBean {
            val tariffType = parcel.readInt()
            val peakNotice = parcel.readInt() != 0
            val budget = parcel.readInt()
            val defaultCharge = parcel.readFloat()
            val size = parcel.readInt()
            val items = ArrayList<TariffItemBean>(size)
            var index = 0
            while (index != size) {
                items.add(TariffItemBean.CREATOR.createFromParcel(parcel))
                index++
            }
            return TariffBean(tariffType, peakNotice, budget, defaultCharge, items)
        }

        override fun newArray(size: Int): Array<TariffBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TariffBean> = Creator()
        private val TAG = this::class.java.simpleName

        /**
         * Every malformed input yields an empty TariffBean after logging, including non-hex text,
         * which surfaces as NumberFormatException from toInt(16).
         */
        fun gatTariffByParam(param: String): TariffBean {
            try {
                val bean = TariffBean()
                if (param.length < 2) {
                    Logger2.logError(TAG, "gatTariffByParam  参数解析错误")
                    return TariffBean()
                }
                // Header byte layout: bits 0-1 tariffType, bits 2-4 itemCount, bit 5 peakNotice.
                // Example: "25" is 0b100101, giving type 1, count 1 and peak true.
                val param0 = param.substring(0, 2).toInt(16)
                bean.tariffType = (param0 shl 30) ushr 30
                val itemCount = (param0 shl 27) ushr 29
                bean.peakNotice = (param0 shl 26) ushr 31 == 1

                // With tariffType 0, the only string accepted is exactly two characters with a
                // zero count, which yields a bean carrying just peakNotice.
                if (bean.tariffType != 0 || param.length != 2 || itemCount != 0) {
                    if(bean.tariffType != 0) {
                        // itemCount includes the default charge. The string therefore holds a
                        // 12-character header (type byte, 3-byte budget, 2-byte default charge)
                        // plus 12 characters per stored item, so a count of 3 needs length 36.
                        if ( itemCount > 0 && param.length == (itemCount - 1) * 6 * 2 + 6 * 2){
                            val param1 = param.substring(2, 8).toInt(16)
                            // Swap the first and third byte of the 24-bit value
                            bean.budget = (param1 and 0xff00 or ((param1 shr 16) or (param1 shl 16))) and 0xFFFFFF
                            // Infix operators group left to right, so this is ((p shl 8) or (p
                            // ushr 8)) and 0xFFFF. That reads a little-endian 16-bit charge in
                            // units of 0.0001: "1027" becomes 0x2710 = 10000, which is 1.0.
                            val param2 = param.substring(8, 12).toInt(16)
                            bean.defaultCharge = BigDecimal(
                                (param2 shl 8 or param2.ushr(8) and 0xFFFF).toDouble() / 10000.0
                            ).setScale(4, RoundingMode.HALF_UP).toFloat()
                            // Slot i starts at 12 + (i-1)*12. One unparsable slot discards the
                            // whole tariff.
                            for (i in 1 until itemCount) {
                                val items = TariffItemBean.getTariffItemByParam(param.substring(12 + (i - 1) * 6 * 2, 12 + i * 6 * 2))
                                if (items != null) {
                                    bean.tariffItems.add(items)
                                } else {
                                    Logger2.logError(TAG, "gatTariffByParam  参数解析错误")
                                    return TariffBean()
                                }
                            }
                        }else{
                            Logger2.logError(TAG, "gatTariffByParam  参数解析错误")
                            return TariffBean()
                        }
                    }else{
                        Logger2.logError(TAG, "gatTariffByParam  参数解析错误")
                        return TariffBean()
                    }
                }
                return bean
            } catch (e: NumberFormatException) {
                Logger2.logError("TariffBean", e.stackTraceToString())
                return TariffBean()
            }
        }
    }

    /**
     * Left-pads a hex string with zeros to 2*length characters, so "7" with length 1 becomes "07".
     */
    private fun transStr(str: String, length: Int): String {
        return if (str.length == length.times(2)) str
        else {
            val gap = length.times(2) - str.length
            var result = ""
            for (index in 0 until gap) {
                result += "0"
            }
            result + str
        }
    }

    /**
     * Index 0 maps to defaultCharge and index n maps to tariffItems[n-1], matching the order of
     * getTariffItems. An index more than one past the end makes ArrayList.add throw
     * IndexOutOfBoundsException.
     */
    fun setTariffItem(index: Int, tariffItemBean: TariffItemBean) {
        if (index == 0) {
            // Takes the item's rounded tariff and keeps only its charge; the item's start and end
            // times are dropped.
            defaultCharge = tariffItemBean.tariff
        } else {
            if(tariffItems.size > index - 1 ){
                tariffItems[index - 1] = tariffItemBean
            }else{
                tariffItems.add(index - 1 , tariffItemBean )
            }
        }
    }

    /**
     * Inverse of gatTariffByParam. With tariffType 0 only the header byte is written: peakNotice
     * true gives "20" and false gives "00".
     */
    fun toParam(): String {
        val peakNoticeParam = if(peakNotice) 1 else 0
        return if (tariffType == 0) {
            transStr((peakNoticeParam shl 5).toString(16), 1)
        } else {
            var hex = ""
            // + binds tighter than shl, so the stored count (size + 1, counting the default
            // charge) lands in bits 2-4.
            hex += transStr((tariffType or (tariffItems.size + 1 shl 2) or (peakNoticeParam shl 5)).toString(16), 1)
            // This uses the same first/third byte swap as parsing, so the budget is written as
            // little-endian 24-bit.
            hex += transStr(((budget and 0xff00 or ((budget shr 16) or (budget shl 16))) and 0xFFFFFF).toString(16), 3)
            // Math.round rounds half up, matching the HALF_UP used when parsing.
            hex += transStr(((Math.round(defaultCharge * 10000)) shl 8 or (Math.round(defaultCharge * 10000)).ushr(8) and 0xFFFF).toString(16), 2)
            for (index in 1 until tariffItems.size + 1) {
                hex += tariffItems[index - 1].toParam()
            }
            hex
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is TariffBean -> false
            tariffType != other.tariffType -> false
            peakNotice != other.peakNotice -> false
            budget != other.budget -> false
            // compareTo treats NaN as equal to itself and 0.0f as different from -0.0f, which is
            // consistent with Float.hashCode in hashCode.
            defaultCharge.compareTo(other.defaultCharge) != 0 -> false
            tariffItems != other.tariffItems -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = tariffType
        result = 31 * result + peakNotice.hashCode()
        result = 31 * result + budget
        result = 31 * result + defaultCharge.hashCode()
        result = 31 * result + tariffItems.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This field order must stay in step with Creator.createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tariffType)
        parcel.writeInt(if (peakNotice) 1 else 0)
        parcel.writeInt(budget)
        parcel.writeFloat(defaultCharge)
        parcel.writeInt(tariffItems.size)
        for (item in tariffItems) {
            item.writeToParcel(parcel, flags)
        }
    }
}
