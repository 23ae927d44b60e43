/*
 * Describes one module slot on a device panel and converts module lists to and from text param
 * strings. toParam encodes a module as seven comma-separated fields, and toControllerParam encodes
 * it as an address and port pair. The companion joins non-virtual modules with "|".
 * getModuleBeansByParam splits such a string back and fills param and panel from Business for the
 * given MID. Only the constructor fields cross the Parcel, so the body properties reset to their
 * defaults after unparceling.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business

data class ModuleBean(
    var MID: String = "",
    var addr: Int = 1,
    var pCode: Int = 0,
    var titleStyle: Int = 2,
    var style: Int = 0,
    var background: String = "",
    var transparency: Int = 50,
    var rgb: String = "333333",
    var param: String = "",
    var panel: DevicePanel? = null

) : Parcelable {
    /**
     * Properties declared in the body are left out of the generated equals, toString and copy, the
     * custom hashCode, and the Parcel.
     */
    var isSelect: Boolean = false
    var isVirtual: Boolean = false
    var port: Int = 1
    var filePath: String = ""
    var lcdIcon: Int = 0
    var isLocalePic: Boolean = false

    val iconStr: String
        get() = LocaleText.getText(StringKey.DEVICE_BAT_NONE)

    val linkedSensor: LinkedSensor
        get() = LinkedSensor(this.addr, this.lcdIcon)


    val titleStyleStr: String
        get() = LocaleText.getText(StringKey.DEVICE_BAT_NONE)


    /**
     * Returns the fourth comma field of param, so "a,b,c,01" gives "01". An empty param, or one
     * with fewer than four fields, gives "00".
     */
    val weatherSensorWarningParam: String
        get() {
            if (this.param.length > 0) {
                val split = this.param.split(",")
                if (split.size > 3) {
                    return split[3]
                }
            }
            return "00"
        }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Folds the ten constructor fields with a 31 multiplier, and a null panel adds 0. Body
     * properties such as isSelect do not change the hash.
     */
    override fun hashCode(): Int {
        var result = MID.hashCode()
        result = 31 * result + addr.hashCode()
        result = 31 * result + pCode.hashCode()
        result = 31 * result + titleStyle.hashCode()
        result = 31 * result + style.hashCode()
        result = 31 * result + background.hashCode()
        result = 31 * result + transparency.hashCode()
        result = 31 * result + rgb.hashCode()
        result = 31 * result + param.hashCode()
        result = 31 * result + (panel?.hashCode() ?: 0)
        return result
    }

    /**
     * Returns the toParam text followed by the local-picture flag and the file path.
     */
    fun string(): String {
        return toParam() + ",isLocalePic:" + isLocalePic + ",filePath:" + filePath
    }

    /**
     * Gives address and port in lowercase hex, so addr 18 and port 1 give "12,1".
     */
    fun toControllerParam(): String {
        return this.addr.toString(16) + ',' + this.port.toString(16)
    }

    /**
     * Field order matches what getModuleBeansByParam parses: addr, pCode, titleStyle and style in
     * hex, then rgb as-is, transparency in hex, and background as-is. With the defaults this gives
     * "1,0,2,0,333333,32," because 50 is 0x32. A "," or "|" inside rgb or background would shift
     * the parsed fields.
     */
    fun toParam(): String {
        return this.addr.toString(16) +
                ',' + this.pCode.toString(16) +
                ',' + this.titleStyle.toString(16) +
                ',' + this.style.toString(16) +
                ',' + this.rgb +
                ',' + this.transparency.toString(16) +
                ',' + this.background
    }

    /**
     * Writes the ten constructor fields in constructor order, and Creator reads them back by
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.MID)
        dest.writeInt(this.addr)
        dest.writeInt(this.pCode)
        dest.writeInt(this.titleStyle)
        dest.writeInt(this.style)
        dest.writeString(this.background)
        dest.writeInt(this.transparency)
        dest.writeString(this.rgb)
        dest.writeString(this.param)
        dest.writeParcelable(panel, flags)
    }

    class Creator : Parcelable.Creator<ModuleBean> {
        override fun createFromParcel(parcel: Parcel): ModuleBean {
            return ModuleBean(
                parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
                parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readString()!!,
                parcel.readParcelable(ModuleBean::class.java.classLoader)
            )
        }

        override fun newArray(i: Int): Array<ModuleBean?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ModuleBean> = Creator()

        /**
         * Joins toControllerParam of each non-virtual module with "|", so two modules give
         * something like "12,1|13,2". An empty or all-virtual list gives "".
         */
        fun getControllerParamByModules(modules: ArrayList<ModuleBean>): String {
            var paramByModules = ""

            for (i in 0..<modules.size) {
                val next = modules[i]
                if (!next.isVirtual) {
                    if (paramByModules.length > 0) {
                        paramByModules += "|"
                    }
                    paramByModules += next.toControllerParam()
                }
            }
            return paramByModules
        }

        /**
         * A null or empty param gives an empty list. Entries with fewer than seven fields are
         * skipped. An entry with bad hex is logged and dropped, so the list can be shorter than
         * the entry count. param and panel are not in the string: with a non-empty MID they come
         * from Business for that addr, and otherwise they stay "" and null.
         */
        fun getModuleBeansByParam(MID: String, param: String?): ArrayList<ModuleBean> {
            val arrayList = ArrayList<ModuleBean>()
            if (param == null || param.isEmpty()) {
                return arrayList
            }
            val split = param.split("|")
            for (entry in split) {
                val fields = entry.split(",")
                if (fields.size >= 7) {
                    try {
                        val addr = Integer.parseInt(fields[0], 16)
                        val pCode = Integer.parseInt(fields[1], 16)
                        val titleStyle = Integer.parseInt(fields[2], 16)
                        val style = Integer.parseInt(fields[3], 16)
                        val rgb = fields[4]
                        val transparency = Integer.parseInt(fields[5], 16)
                        val background = fields[6]
                        var subDevicePanel: DevicePanel? = null
                        var subDeviceParam = ""
                        if (MID.isNotEmpty()) {
                            val subDevice = Business.getSubDevice(MID, addr)
                            if (subDevice != null) {
                                subDeviceParam = subDevice.param
                            }
                            subDevicePanel = Business.getSubDevicePanel(Business.deviceList, MID, addr, 1, 0)
                        }
                        arrayList.add(
                            ModuleBean(
                                MID,
                                addr,
                                pCode,
                                titleStyle,
                                style,
                                background,
                                transparency,
                                rgb,
                                subDeviceParam,
                                subDevicePanel
                            )
                        )
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
            return arrayList
        }

        /**
         * Joins non-virtual modules in the same way as getControllerParamByModules but uses
         * toParam, producing the form that getModuleBeansByParam reads back.
         */
        fun getParamByModules(modules: ArrayList<ModuleBean>): String {
            var paramByModules = ""

            for (i in 0..<modules.size) {
                val next = modules[i]
                if (!next.isVirtual) {
                    if (paramByModules.length > 0) {
                        paramByModules += "|"
                    }
                    paramByModules += next.toParam()
                }
            }
            return paramByModules
        }
    }
}
