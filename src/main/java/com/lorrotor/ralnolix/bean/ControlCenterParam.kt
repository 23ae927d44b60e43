/*
 * Parses a comma-separated hex parameter string into a bound sensor address, nine controller slots
 * and nine sensor slots, and writes edited slots back into that string. getControlCenterParam
 * decodes the fields, looks up each usable address through Business.getSubDevicePanel, and keeps
 * the raw string in mParam. getParam must run on an object that holds that raw string, because it
 * overwrites only the leading hex of the first three fields and keeps everything else. The linked
 * lists hold only slots whose panel was found, while parsing always fills controllerPanels and
 * sensorPanels with all nine slots. The parcel methods carry the four lists and mParam, so
 * getParam still works after unparcelling.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business

data class ControlCenterParam (var boundSensorAddr: Int, //绑定传感器地址
                               var linkedControllerPanels: ArrayList<ControlCenterSubPanel>, //当前使用情况
                               var linkedSensorPanels: ArrayList<ControlCenterSubPanel>,
                               var controllerPanels: ArrayList<ControlCenterSubPanel>, //设置
                               var sensorPanels: ArrayList<ControlCenterSubPanel>) : Parcelable {
    /**
     * Raw parameter string as given to getControlCenterParam; getParam splices new values into it
     * rather than rebuilding the whole string.
     */
    private var mParam = ""
    /**
     * The field order here must match createFromParcel: address, linked controllers, linked
     * sensors, controllers, sensors, then mParam.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(boundSensorAddr)
        // Each list is written as its size followed by its elements
        writeInt(linkedControllerPanels.size)
        linkedControllerPanels.forEach { it.writeToParcel(this, flags) }
        writeInt(linkedSensorPanels.size)
        linkedSensorPanels.forEach { it.writeToParcel(this, flags) }
        writeInt(controllerPanels.size)
        controllerPanels.forEach { it.writeToParcel(this, flags) }
        writeInt(sensorPanels.size)
        sensorPanels.forEach { it.writeToParcel(this, flags) }
        writeString(mParam)
    }

    override fun describeContents() = 0

    fun getParam() : String{
        // Fields past the third are kept as they are and rejoined with commas at the end, so
        // settings this class does not decode survive.
        val split = mParam.split(",").toMutableList()
        //设置绑定传感器地址
        val boundSensorAddressStr = if(boundSensorAddr < 0x10) "0"+boundSensorAddr.toString(16) else boundSensorAddr.toString(16)
        split[0] = boundSensorAddressStr + (split[0].substring(2,split[0].length))
        //设置下位机端口
        var linkedControllerPanel = ""
        for (i in 0 until controllerPanels.size){
            val addr = controllerPanels[i].panel?.addr ?: 0
            val port = controllerPanels[i].panel?.port ?: 0
            val addrStr = if(addr < 0x10) "0"+addr.toString(16) else addr.toString(16)
            val portStr =  if(port < 0x10) "0"+port.toString(16) else port.toString(16)
            linkedControllerPanel = linkedControllerPanel + addrStr + portStr
        }
        // Replaces the first 36 characters, which nine four-character addr+port groups fill; e.g.
        // addr 5 port 3 encodes as "0503", and a slot with no panel gives "0000".
        split[1] = linkedControllerPanel + (split[1].substring(36,split[1].length))
        //设置传感器地址
        var linkedSensorPanel = ""
        for (i in 0 until sensorPanels.size){
            val addr = sensorPanels[i].panel?.addr ?: 0
            val addrStr = if(addr < 0x10) "0"+addr.toString(16) else addr.toString(16)
            linkedSensorPanel += addrStr
        }
        // Keeps field 2 past its first 18 characters, the width of nine two-digit sensor
        // addresses.
        split[2] = linkedSensorPanel + (split[2].substring(18,split[2].length))
        var result = ""
        for (index in split.indices){
            result = "$result${split[index]}"
            if(index != split.size -1){
                result = result + ","
            }
        }

        return result
    }

    companion object {

        /**
         * 获取功能参数param实体类
         */
        fun getControlCenterParam(MID :String  , param :String) : ControlCenterParam?{
            // 58 is the shortest accepted input: 2 + 36 + 18 characters plus two commas.
            if (param.isEmpty() || param.length < 58){
                return null
            }
            val fields = param.split(",")
            if (fields.size < 3 ||fields[0].length < 2||fields[1].length < 36 || fields[2].length < 18){
                return null
            }
            var boundSensorAddr : Int
            try {
                boundSensorAddr = fields[0].substring(0,2).toInt(16)
                // Hex values above 40 mean no bound sensor, e.g. "2a" (42) becomes 0.
                if (boundSensorAddr < 0 || boundSensorAddr > 40){
                    boundSensorAddr = 0
                }
            }catch (e:NumberFormatException){
                e.printStackTrace()
                boundSensorAddr = 0
            }

            //当前控制器设备，存放设备地址和端口信息
            val linkedControllerPanels = ArrayList<ControlCenterSubPanel>()
            val controllerPanels = ArrayList<ControlCenterSubPanel>()
            // Slot i reads characters 4i to 4i+3 of field 1, e.g. i = 2 reads characters 8 to 11
            // and becomes position 3.
            for (i in 0 until 9) {
                val bean = ControlCenterSubPanel(i + 1, null)
                var controllerAddr : Int
                var controllerPort : Int
                try {
                    controllerAddr = fields[1].substring(i * 4, i * 4 + 2).toInt(16) //控制器地址
                    controllerPort = fields[1].substring(i * 4 + 2, i * 4 + 4).toInt(16) //控制器端口号

                }catch (e: NumberFormatException){
                    e.printStackTrace()
                    controllerAddr = 0
                    controllerPort = 0
                }
                // A slot is linked only when its address is in 1..40, its port is nonzero and a
                // panel is found; otherwise its panel stays null.
                if ((controllerAddr in 1..40 ) && controllerPort > 0) {
                    val panel =
                        Business.getSubDevicePanel(
                            Business.deviceList,
                            MID,
                            controllerAddr,
                            controllerPort,
                            1
                        )
                    if (panel != null) {
                        bean.panel = panel
                        linkedControllerPanels.add(bean)
                    }
                }
                // The full list gets its own shallow copy, so reassigning panel on one list's bean
                // does not change the other list; the DevicePanel object itself is shared.
                controllerPanels.add(bean.copy())
            }
            //传感器
            val linkedSensorPanels = ArrayList<ControlCenterSubPanel>()
            val sensorPanels = ArrayList<ControlCenterSubPanel>()
            for (i in 0 until 9) {
                //当前传感器设备，存放设备地址和端口号信息
                val bean = ControlCenterSubPanel(i + 1, null)
                var sensorAddr : Int
                try {
                    // Sensor slot i reads characters 2i and 2i+1 of field 2.
                    sensorAddr =   fields[2].substring(i*2, i*2+ 2).toInt(16) //传感器地址
                }catch (e : NumberFormatException){
                    e.printStackTrace()
                    sensorAddr = 0
                }
                if ((sensorAddr in 1..40 )) {
                    // Sensors are always looked up with port 1.
                    val panel = Business.getSubDevicePanel(Business.deviceList, MID, sensorAddr, 1, 1)
                    if (panel != null){
                        bean.panel = panel
                        linkedSensorPanels.add(bean)
                    }
                }
                sensorPanels.add(bean.copy())
            }
            // mParam is not a constructor parameter, so it is set afterwards and is left out of
            // equals and copy.
            return ControlCenterParam(boundSensorAddr, linkedControllerPanels, linkedSensorPanels, controllerPanels, sensorPanels).apply {
                mParam = param
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ControlCenterParam> {
            override fun newArray(size: Int) = arrayOfNulls<ControlCenterParam>(size)

            override fun createFromParcel(source: Parcel) = with(source) {
                // Reads a list written as its size followed by its elements
                fun readPanels(): ArrayList<ControlCenterSubPanel> {
                    val size = readInt()
                    val panels = ArrayList<ControlCenterSubPanel>(size)
                    // Elements were written with writeToParcel directly, without a class header,
                    // so they are read back through ControlCenterSubPanel.CREATOR rather than
                    // readParcelable.
                    repeat(size) { panels.add(ControlCenterSubPanel.CREATOR.createFromParcel(this)) }
                    return panels
                }
                // The four lists and mParam are read back in writeToParcel's order.
                ControlCenterParam(
                    readInt(),
                    readPanels(),
                    readPanels(),
                    readPanels(),
                    readPanels()
                ).apply { mParam = readString() ?: "" }
            }

        }
    }
}
