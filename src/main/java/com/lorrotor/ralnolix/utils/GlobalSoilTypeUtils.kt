/*
 * Reads soil types stored as JSON in the "soil_type" preference, sorts them by numeric code and
 * returns their param values wrapped as SoilTypeDataBean. When nothing is stored or nothing parses
 * into the list, a copy of the built-in defaults is returned instead.
 */
package com.lorrotor.ralnolix.utils

import com.lorrotor.ralnolix.bean.SoilTypeBean
import com.lorrotor.ralnolix.bean.SoilTypeDataBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.util2.PreferenceDelegate

object GlobalSoilTypeUtils {
    private var soilTypeStr: String by PreferenceDelegate("soil_type", "")

    private val gson: Gson = Gson()

    // Used when no soil types are stored
    private val mDefaultSoilTypes: ArrayList<SoilTypeDataBean> = arrayListOf(
        SoilTypeDataBean("0024272A36475E828C949CA2"),
        SoilTypeDataBean("01181C2028324352606B7681"),
        SoilTypeDataBean("021D20232B374A5F6A8F949E"),
        SoilTypeDataBean("03272D333E50648091989DA2"),
        SoilTypeDataBean("042B2F33383E465A6E828C96"),
        SoilTypeDataBean("05151B25303B454E565D6368")
    )

    fun getSoilTypes(): ArrayList<SoilTypeDataBean> {
        val data: ArrayList<SoilTypeDataBean> = arrayListOf()
        val typeToken = object : TypeToken<ArrayList<SoilTypeBean>>() {}.type
        if (soilTypeStr.isNotEmpty()) {
            // Malformed JSON throws JsonSyntaxException, which is not caught here.
            val list = gson.fromJson<ArrayList<SoilTypeBean>>(soilTypeStr, typeToken)
            if (list.size > 1) {
                // Codes that are not numbers sort as 0
                list.sortWith(Comparator { o1, o2 ->
                    val code1 = try {
                        o1.code.toLong()
                    } catch (e: NumberFormatException) {
                        0L
                    }
                    val code2 = try {
                        o2.code.toLong()
                    } catch (e: NumberFormatException) {
                        0L
                    }
                    compareValues(code1, code2)
                })
            }
            list.forEach { data.add(SoilTypeDataBean(it.param)) }
        }
        return if (data.isEmpty()) {
            // ArrayList.clone is shallow, so callers can change the list but share the same
            // default SoilTypeDataBean objects.
            mDefaultSoilTypes.clone() as ArrayList<SoilTypeDataBean>
        } else {
            data
        }
    }
}
