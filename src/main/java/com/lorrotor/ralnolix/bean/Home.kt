/*
 * Holds one home's settings and rooms, hands them between Android components as a Parcelable, and
 * derives display settings from packed fields. writeToParcel and CREATOR must agree field by
 * field. A nullable number is written as a 1/0 presence flag, then its value; rooms are written as
 * a flag, a count and then each room. The hex string unit packs the length, temperature, time,
 * volume and air-pressure choices as bits of its first two hex digits, and a date format in the
 * next two. timeZone caches its last lookup in two private fields keyed by zoneName.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import app.gateway.ViewHelpers
import app.support.AppUtils
import app.util2.CurrencyManager
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey

/**
 * As a data class, equals, hashCode and copy cover only these constructor properties, so the cache
 * fields below take no part in them.
 */
data class Home(
    var hid: String,
    var homeVersion: Long? = -1,
    var homeName: String,
    var owner: Int?,
    var rightCode: Int?, // 权限代码
    var zoneName: String?,
    var zoneOffset: Int,
    var zoneDst: String?,
    var lat: Int?,
    var lon: Int?,
    var address: String?,
    var unit: String = "0000",
    var currency: Int = 0, // 货币代号
    var rooms: ArrayList<Room>? = ArrayList(),
    var infoParam: String? = "",
    var config: String = "0"
) : Parcelable {

    /**
     * Cache pair for timeZone: the zoneName the cached value was computed for, and the zone it
     * resolved to. Neither is written to the parcel, so an unparcelled Home starts with an empty
     * cache.
     */
    private var lastZoneName: String? = null
    private var lastTimeZone: String? = null

    /**
     * Write order is the wire format; createFromParcel reads in exactly this order, so a field
     * added here must be added at the same position there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hid)
        // Presence flag first, so the reader knows whether a value follows.
        if(homeVersion!=null){
            parcel.writeInt(1)
            parcel.writeLong(homeVersion!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(homeName)
        if(owner!=null){
            parcel.writeInt(1)
            parcel.writeInt(owner!!)
        }else{
            parcel.writeInt(0)
        }
        if(rightCode!=null){
            parcel.writeInt(1)
            parcel.writeInt(rightCode!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(zoneName)
        parcel.writeInt(zoneOffset)
        parcel.writeString(zoneDst)
        if(lat!=null){
            parcel.writeInt(1)
            parcel.writeInt(lat!!)
        }else{
            parcel.writeInt(0)
        }
        if(lon!=null){
            parcel.writeInt(1)
            parcel.writeInt(lon!!)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(address)
        parcel.writeString(unit)
        parcel.writeInt(currency)
        // Null rooms writes a single 0, while an empty list writes 1 then a count of 0, so the
        // reader can rebuild null and empty apart.
        if(rooms!=null){
            parcel.writeInt(1)
            parcel.writeInt(rooms!!.size)
            for(room in rooms!!){
                parcel.writeParcelable(room,flags)
            }
        }else{
            parcel.writeInt(0)

        }

        parcel.writeString(infoParam)
        parcel.writeString(config)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Linear scan returning the first room whose rid matches; returns null when rooms is null or
     * nothing matches.
     */
    fun getRoom(RID: String): Room? {
        rooms?.forEach {
            if (it.rid == RID) {
                return it
            }
        }
        return null
    }

    /**
     * 获取当前时区
     */
    val timeZone: String get() {
        val rawOffset: String? = this.zoneName
        var result = ""
        if (rawOffset != null) {
            // A cache hit needs the same zoneName and a non-empty cached zone, so a failed lookup
            // is retried on every call.
            if (this.lastZoneName == rawOffset && this.lastTimeZone != null && this.lastTimeZone!!.isNotEmpty()) {
                return this.lastTimeZone!!
            }
            // With a null zoneName the cache is left untouched and an empty string is returned.
            this.lastZoneName = rawOffset
            if (rawOffset.isNotEmpty()) {
                // The zone table lives in the country database
                val timezoneBean: Timezone? = AppUtils.findTimezone(rawOffset)
                if (timezoneBean != null) {
                    result = timezoneBean.zone
                }
            }
            this.lastTimeZone = result
        }
        return result
    }

    /**
     * 获取长度单位 0公制 1英制
     */
    val lengthUnit: Int get() {
        // Padding appends to the unit property itself, so reading this getter can change the
        // stored value and what is later parcelled.
        while (unit.length < 2) {
            unit += "0"
        }
        var lengthUnit = 0
        try {
            // Example: unit "36" gives 0x36 = 54 = binary 0110110; bit 2 is 1, so length is
            // imperial.
            val key = unit.substring(0, 2).toInt(16)
            lengthUnit = ((key shr 2) and 1)
        } catch (e: NumberFormatException) {
            ViewHelpers.logNumberFormatException(e, Logger2, "lengthUnit")
        }
        return lengthUnit
    }

    /**
     * 获取温度单位 0摄氏度C 1华氏度°F
     */
    val temperatureUnit: Int get() {
        while (unit.length < 2) {
            unit += "0"
        }
        var temperatureUnit = 0
        try {
            val key = unit.substring(0, 2).toInt(16)
            // Bit 1: with "36", (54 shr 1) and 1 = 1, so Fahrenheit.
            temperatureUnit = ((key shr 1) and 1)
        } catch (e: NumberFormatException) {
            ViewHelpers.logNumberFormatException(e, Logger2, "temperatureUnit")
        }
        return temperatureUnit
    }

    /**
     * 获取时间单位 0 24小时 1 12小时
     */
    val timeUnit: Int get() {
        while (unit.length < 2) {
            unit += "0"
        }
        var timeUnit = 0
        try {
            val key = unit.substring(0, 2).toInt(16)
            // Bit 0: with "36", 54 and 1 = 0, so 24-hour time.
            timeUnit = ((key) and 1)
        } catch (e: NumberFormatException) {
            ViewHelpers.logNumberFormatException(e, Logger2, "timeUnit")
        }
        return timeUnit
    }

    /**
     * 获取容积单位 0公制 1英制
     */
    val volumeUnit: Int get() {
        while (unit.length < 2) {
            unit += "0"
        }
        var volumeUnit = 0
        try {
            val key = unit.substring(0, 2).toInt(16)
            // Bit 4: with "36", (54 shr 4) and 1 = 1, so imperial volume.
            volumeUnit = ((key shr 4) and 1)
        } catch (e: NumberFormatException) {
            ViewHelpers.logNumberFormatException(e, Logger2, "volumeUnit")
        }
        return volumeUnit
    }

    /**
     * 获取气压单位 0Pa 1InHg 2mmHg
     */
    val airPressureUnit: Int get() {
        while (unit.length < 2) {
            unit += "0"
        }
        var airPressureUnit = 0
        try {
            val key = unit.substring(0, 2).toInt(16)
            // Two bits, 5 and 6, give 0 to 3; with "36", (54 shr 5) and 3 = 1, so InHg.
            airPressureUnit = ((key shr 5) and 3)
        } catch (e: NumberFormatException) {
            ViewHelpers.logNumberFormatException(e, Logger2, "airPressureUnit")
        }
        return airPressureUnit
    }

    /**
     * 获取日期格式
     */
    val dateFormat: Int get() {
        // Needs four characters, since the date format is the whole second byte.
        while (unit.length < 4) {
            unit += "0"
        }
        var dateFormat = 0
        try {
            // Example: unit "0003" gives date format 3.
            val key = unit.substring(2, 4).toInt(16)
            dateFormat = key
        } catch (e: NumberFormatException) {
            ViewHelpers.logNumberFormatException(e, Logger2, "dateFormat")
        }
        return dateFormat
    }

    /**
     * 获取货币
     */
    val currencyCharacter: String
        get()  {
            val currencyList: MutableList<CurrencyBean> = CurrencyManager.getCurrencyList()
            // Code 0 always shows "$".
            return if (currency == 0) {
                "$"
            } else {
                var result: String = ""
                // Every matching entry overwrites result, so the last match wins; no match falls
                // back to "$".
                currencyList.filter { c: CurrencyBean -> c.code == currency }.forEach {
                    result = it.name
                }
                if (result.isEmpty()) {
                    "$"
                } else {
                    result
                }
            }
        }

    /**
     * True when both coordinates are present and at least one is non-zero, so (0, 0) counts as no
     * location.
     */
    val isLocation: Boolean
        get() = if (this.lon == null || this.lat == null) {
            false
        } else if (this.lon != 0 || this.lat != 0) {
            true
        } else false

    val isFormalLocation: Boolean
        get() {
            var result = 0
            if (config != null) {
                // Config is parsed as hex; a non-hex value throws NumberFormatException, which is
                // not caught here.
                result = this.config!!.toInt(16)
            }
            // Bit 0 of config must be set as well as the coordinate rule; e.g. config "1", lat 5,
            // lon 0 gives true, while config "2" gives false.
            return if (result and 0x01 == 0 || lon == null || lat == null) {
                false
            } else if (lon != 0 || lat != 0) {
                true
            } else false
        }

    val infoParamIds: ArrayList<String>
        get() {
            val list: ArrayList<String> = ArrayList()
            // A null infoParam yields an empty list; otherwise each comma-separated piece becomes
            // one id.
            val paramIds = if (this.infoParam == null) null else {
                ViewHelpers.copyToArrayList(this.infoParam!!.split(","))
            }
            if (paramIds != null) {
                list.addAll(paramIds)
            }
            return list
        }

    val currencySettingDisplay: String
        get() = if (currency == 0) LocaleText.getText(StringKey.COMMON_OTHERS) else this.currencyCharacter


    companion object {
        // 摄氏度
        const val TEMP_TYPE_CELSIUS: Int = 0

        // 华氏度
        const val TEMP_TYPE_FAHRENHEIT: Int = 1

        const val TIME_TYPE_24H = 0

        const val TIME_TYPE_12H = 1

        const val AIR_PRESSURE_TYPE_PA: Int = 0

        const val AIR_PRESSURE_TYPE_IN_HG: Int = 1

        const val AIR_PRESSURE_TYPE_MM_HG: Int = 2

        const val LENGTH_TYPE_METRIC: Int = 0
        const val LENGTH_TYPE_IMPERIAL: Int = 1

        const val VOLUME_TYPE_METRIC: Int = 0
        const val VOLUME_TYPE_IMPERIAL: Int = 1

        @JvmField
        val CREATOR: Parcelable.Creator<Home> = object : Parcelable.Creator<Home> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Home {
                // Reads in the same order writeToParcel writes. The !! calls match fields that are
                // non-null in the constructor.
                return Home(
                    parcel.readString()!!,
                    if(parcel.readInt()==0) null else parcel.readLong(),
                    parcel.readString()!!,
                    if(parcel.readInt()==0) null else parcel.readInt(),
                    if(parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    if(parcel.readInt()==0) null else parcel.readInt(),
                    if(parcel.readInt()==0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    if(parcel.readInt()==0) null else {
                        // 房间数量后依次是每个房间
                        val size = parcel.readInt()
                        // Built as a list of Room? because readParcelable returns a nullable
                        // value, then cast unchecked to ArrayList<Room>, hence the suppression.
                        val roomList = ArrayList<Room?>(size)
                        for (i in 0 until size) {
                            // Home's class loader is used to resolve the Room class while reading.
                            roomList.add(parcel.readParcelable<Room>(Home::class.java.classLoader))
                        }
                        roomList as ArrayList<Room>
                    },
                    parcel.readString(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Home?> {
                // Required by Parcelable.Creator; returns an array of the given size filled with
                // nulls.
                return arrayOfNulls(size)
            }
        }
    }
}
