/*
 * Bundles current, hourly and daily weather under a key, and works out today's rain chance and
 * temperature range. It does this by combining the first daily entry with the hourly entries that
 * share its date. Each getter starts from the daily value and widens it with matching hourly
 * values. On any exception, such as non-numeric text, it prints the stack trace and returns the
 * value reached so far. The parcel holds the key, then a 0/1 presence flag before each nullable
 * part, and the creator reads them in that order.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class QueryWeatherInfo(
    var key: String = "",
    var current: QueryWeatherCondition?,
    var hourly: QueryWeatherHourly?,
    var daily: QueryWeatherDaily?,
) : Parcelable {
    /**
     * Not written to the parcel, so a restored copy is always false.
     */
    var isNetData = false
    /**
     * Matches on exact date-string equality. Returns an empty list when hourly is null or no entry
     * matches.
     */
    private fun getTodayHourly(dateString: String): ArrayList<QueryHour> {
        val todayHourlyList = ArrayList<QueryHour>()
        hourly?.let {
            it.items.forEach { queryHour ->
                if (queryHour.date==dateString){
                    todayHourlyList.add(queryHour)
                }
            }
        }
        return todayHourlyList
    }
    fun getTodayChanceOfRain(): Int {
        var maxChance=0
        try {
            daily?.let {
                // Index 0 is taken as today. An empty list throws here, so the catch leaves the
                // result at 0.
                val todayWeatherDaily = it.items[0]
                val dateStr = todayWeatherDaily.date
                val todayHourlyList = getTodayHourly(dateStr)
                // Blank text counts as 0. Example: daily 30 with hourly 20 and 60 gives 60.
                maxChance = todayWeatherDaily.chanceofrain.ifEmpty { "0" }.toInt()
                todayHourlyList.forEach { queryHour ->
                    val currentChance = queryHour.chanceofrain.ifEmpty { "0" }.toInt()
                    if (maxChance < currentChance) maxChance = currentChance
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
               return maxChance
    }

    fun getTodayMaxTemp(): Int {
        var temperature=0
        try {

            daily?.let {
                val todayWeatherDaily = it.items[0]
                val dateStr = todayWeatherDaily.date
                val todayHourlyList = getTodayHourly(dateStr)
                // If this parse fails the result stays 0. If a later hourly value fails, the
                // highest value reached so far is returned.
                temperature = todayWeatherDaily.tempMaxF.toInt()
                todayHourlyList.forEach { queryHour ->
                    if (temperature < queryHour.tempF.toInt()) temperature = queryHour.tempF.toInt()
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return temperature
    }

    fun getTodayMinTemp(): Int {
        var temperature=0
        try {

            daily?.let {
                val todayWeatherDaily = it.items[0]
                val dateStr = todayWeatherDaily.date
                val todayHourlyList = getTodayHourly(dateStr)
                // Takes the lowest of the daily minimum and each matching hourly tempF. Example:
                // daily 50 with hourly 48 and 55 gives 48.
                temperature = todayWeatherDaily.tempMinF.toInt()
                todayHourlyList.forEach { queryHour ->
                    if (temperature > queryHour.tempF.toInt()) temperature = queryHour.tempF.toInt()
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return temperature
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        // Flag 0 marks null so the creator skips that part. Flag 1 means the nested object's data
        // follows.
        if (current==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            current!!.writeToParcel(parcel,flags)
        }
        if (hourly==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            hourly!!.writeToParcel(parcel,flags)
        }
        if (daily==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            daily!!.writeToParcel(parcel,flags)
        }


    }



    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<QueryWeatherInfo> {
            override fun createFromParcel(parcel: Parcel): QueryWeatherInfo {
                return QueryWeatherInfo(

                    parcel.readString()!!,

                    if (parcel.readInt()==0) null else QueryWeatherCondition.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt()==0) null else QueryWeatherHourly.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt()==0) null else QueryWeatherDaily.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<QueryWeatherInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
