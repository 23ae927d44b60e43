/*
 * Reads the soil types stored as JSON under the "soil_type" preference and turns each one's param
 * into a SoilTypeDataBean. When nothing usable is stored, it returns a copy of six built-in
 * defaults.
 */
package app.util2

import com.lorrotor.ralnolix.bean.SoilTypeBean
import com.lorrotor.ralnolix.bean.SoilTypeDataBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object SoilTypeCache {
    var soilTypeStr: String by Preference("soil_type", "")
    val gson = Gson()

    /**
     * Holds six built-in entries, each built from a fixed hex string.
     */
    val defaultSoilTypes =
        arrayListOf(
            SoilTypeDataBean("0024272A36475E828C949CA2"),
            SoilTypeDataBean("01181C2028324352606B7681"),
            SoilTypeDataBean("021D20232B374A5F6A8F949E"),
            SoilTypeDataBean("03272D333E50648091989DA2"),
            SoilTypeDataBean("042B2F33383E465A6E828C96"),
            SoilTypeDataBean("05151B25303B454E565D6368")
        )

    fun getSoilTypes(): ArrayList<SoilTypeDataBean> {
        val arrayList = ArrayList<SoilTypeDataBean>()
        val type = object : TypeToken<ArrayList<SoilTypeBean>>() {}.type
        if (soilTypeStr.length > 0) {
            val soilType = gson.fromJson<ArrayList<SoilTypeBean>>(soilTypeStr, type)
            // Sorts with SortComparator(1) only when there are two or more entries.
            if (soilType.size > 1) {
                soilType.sortWith(SortComparator(1))
            }

            val it = soilType.iterator()
            while (it.hasNext()) {
                arrayList.add(SoilTypeDataBean(it.next().param))
            }
        }
        // An empty preference or an empty stored list both fall back to the defaults. The list is
        // a shallow clone, so the bean objects inside are shared with defaultSoilTypes.
        if (arrayList.isEmpty()) {
            @Suppress("UNCHECKED_CAST")
            return defaultSoilTypes.clone() as ArrayList<SoilTypeDataBean>
        }
        return arrayList
    }
}
