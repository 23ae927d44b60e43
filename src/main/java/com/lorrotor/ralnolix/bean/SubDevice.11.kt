package com.lorrotor.ralnolix.bean

import Cb.k_2
import android.os.Parcel
import android.os.Parcelable
import com.lorrotor.ralnolix.api.Business
import gb.m_2

data class SubDevice(
        val sid: String = "",
        var mid: String? = "",
        val addr: Int = -1,
        val did: String?,
        val pcode: Int,
        val modelCode: Int,
        val name: String?,
        val model: String,
        val displayModel: String? = "",
        val softVer: String?,
        val portDescribe: String?,
        var param: String,
        val style: String? = "",
        val function: String?,
        var portNumber: Int? = 1,
        val alerts: ArrayList<WarningTextBean> = ArrayList(),
        val mac: String?,
        val paramVersion: Long? = -1L,
        val attributeKv: ArrayList<DeviceAttribute>? = ArrayList(),
        val planJson: String? = "",
        val enabled: Int?
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order here must match the read order in createFromParcel exactly. Each nullable
     * Int, Long and list is preceded by a 0 or 1 presence flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sid)
        writeString(mid)
        writeInt(addr)
        writeString(did)
        writeInt(pcode)
        writeInt(modelCode)
        writeString(name)
        writeString(model)
        writeString(displayModel)
        writeString(softVer)
        writeString(portDescribe)
        writeString(param)
        writeString(style)
        writeString(function)
        if (portNumber == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(portNumber!!)
        }
        writeInt(alerts.size)
        for (warningTextBean in alerts) {
            warningTextBean.writeToParcel(this, flags)
        }
        writeString(mac)
        if (paramVersion == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(paramVersion)
        }
        if (attributeKv == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(attributeKv.size)
            for (deviceAttribute in attributeKv) {
                deviceAttribute.writeToParcel(this, flags)
            }
        }
        writeString(planJson)
        if (enabled == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(enabled)
        }
    }

    class Creator : Parcelable.Creator<SubDevice> {
        override fun createFromParcel(parcel: Parcel): SubDevice = with(parcel) {
            // Arguments follow the constructor order and the write order above. sid, model and
            // param are non-null types, so a null string for them throws here.
            SubDevice(
                    readString()!!,
                    readString(),
                    readInt(),
                    readString(),
                    readInt(),
                    readInt(),
                    readString(),
                    readString()!!,
                    readString(),
                    readString(),
                    readString(),
                    readString()!!,
                    readString(),
                    readString(),
                    readInt().let {fl ->
                        if (fl == 0) {
                            return@let null
                        } else {
                            return@let readInt()
                        }
                    },
                    readInt().let {size ->
                        ArrayList<WarningTextBean>(size).apply {
                            for (i in 0 until size) {
                                add(WarningTextBean.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },
                    readString(),
                    readInt().let {fl ->
                        if (fl == 0) {
                            return@let null
                        } else {
                            return@let readLong()
                        }
                    },
                    readInt().let {fl ->
                        if (fl == 0) {
                            return@let null
                        } else {
                            val size = readInt()
                            ArrayList<DeviceAttribute>(size).apply {
                                for (i in 0 until size) {
                                    add(DeviceAttribute.CREATOR.createFromParcel(parcel))
                                }
                            }
                        }
                    },
                    readString(),
                    readInt().let {fl ->
                        if (fl == 0) {
                            return@let null
                        } else {
                            return@let readInt()
                        }
                    }
            )
        }

        override fun newArray(size: Int): Array<SubDevice?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubDevice> = Creator()
    }

    fun getPortNextMWPlanMode(portNumber: Int, time: Long): Int {
        val data = getOtherParamByPort(portNumber)
        val plans = PlanBeanMW.getPlansByParam(data, portNumber, Business.isBleDevice(pcode, modelCode))
        if (plans != null) {
            // filter available plans
            val available  = plans.filter { it.isTakeOn && it.canTakeOn() } .filter {
                if (it.repeatMode == 4) {
                    // specific-days mode needs at least one selected day
                    return@filter it.repeatDay.any { d -> d }
                }
                return@filter true
            }
            if (available.isEmpty()) {
                return 0
            }
            // get recent plan in time
            var date = T4Date.getT4DateCurrentTime()
            var recentPlans = arrayListOf<PlanBeanMW>()
            // Starts from the current date and steps one day at a time. The loop ends only once
            // some available plan can execute on the date reached.
            while (recentPlans.isEmpty()) {
                val temp = arrayListOf<PlanBeanMW>()
                for (plan in available) {
                    if (plan.canExecute(date)) {
                        temp.add(plan)
                    }
                }
                recentPlans = m_2.E0(temp)
                if (recentPlans.isEmpty()) {
                    date = T4Date.getNextDateByTimeStamp(date.getDayTimeStamp())
                }
            }
            // get the soonest plan
            var soonPlan = recentPlans.first()
            for (plan in recentPlans) {
                // Start times are compared as minutes of the day, e.g. 7:30 gives 450. The strict
                // comparison keeps the earlier entry on ties.
                val soonTime = soonPlan.startHour * 60 + soonPlan.startMinute
                val temTime = plan.startHour * 60 + plan.startMinute
                if (soonTime > temTime) {
                    soonPlan = plan
                }
            }
            return soonPlan!!.mode
        }
        return 0
    }

    fun getPortNextMWPlanTime(portNumber: Int, time: Long): String {
        val data = getOtherParamByPort(portNumber)
        val plans = PlanBeanMW.getPlansByParam(data, portNumber, Business.isBleDevice(pcode, modelCode))
        if (plans == null) {
            return ""
        }
        // filter available plans
        val available  = plans.filter { it.isTakeOn && it.canTakeOn() } .filter {
            if (it.repeatMode == 4) {
                // specific-days mode needs at least one selected day
                return@filter it.repeatDay.any { d -> d }
            }
            return@filter true
        }
        if (available.isEmpty()) {
            return ""
        }
        // get recent plan in time
        var date = T4Date.getT4DateCurrentTime()
        var recentPlans = arrayListOf<PlanBeanMW>()
        while (recentPlans.isEmpty()) {
            val temp = arrayListOf<PlanBeanMW>()
            for (plan in available) {
                if (plan.canExecute(date)) {
                    temp.add(plan)
                }
            }
            recentPlans = m_2.E0(temp)
            if (recentPlans.isEmpty()) {
                date = T4Date.getNextDateByTimeStamp(date.getDayTimeStamp())
            }
        }
        // get the soonest plan
        var soonPlan = recentPlans.first()
        for (plan in recentPlans) {
            val soonTime = soonPlan.startHour * 60 + soonPlan.startMinute
            val temTime = plan.startHour * 60 + plan.startMinute
            if (soonTime > temTime) {
                soonPlan = plan
            }
        }
        // get time
        val month = k_2.Z(date.getMonth().toString())
        val day = k_2.Z(date.getDate().toString())
        val hour = k_2.Z(soonPlan!!.startHour.toString())
        val minute = k_2.Z(soonPlan!!.startMinute.toString())
        // Date parts come from the day the search stopped on, and time parts come from the chosen
        // plan.
        return "${date.getYear()}/$month/$day $hour:$minute"
    }

    fun deleteVD201Module(module: ModuleBean): String {
        // Modules are rebuilt from param here, but from style in deleteWeatherStationModule. mid
        // must not be null.
        val mods = ModuleBean.getModuleBeansByParam(this.mid!!, this.param)
        var i = 0
        // The index advances only when nothing was removed, so adjacent modules with the same addr
        // are all deleted.
        while (i < mods.size) {
            val mod = mods[i]
            if (mod.addr == module.addr) {
                mods.removeAt(i)
            } else {
                i += 1
            }
        }
        return ModuleBean.getParamByModules(mods)
    }

    fun deleteWeatherStationModule(module: ModuleBean): String {
        val mods = ModuleBean.getModuleBeansByParam(this.mid!!, this.style)
        var i = 0
        while (i < mods.size) {
            val mod = mods[i]
            if (mod.addr == module.addr) {
                mods.removeAt(i)
            } else {
                i += 1
            }
        }
        return ModuleBean.getParamByModules(mods)
    }

    fun getWeatherSensorLinkedControllers(isAll: Boolean): ArrayList<LinkedController> {
        val arrayList = arrayListOf<LinkedController>()
        if (this.param.isNotEmpty()) {
            val splitParams = this.param.split(",")
            // The linked controllers sit in the seventh comma-separated field. With fewer fields,
            // the result is empty.
            if (splitParams.size > 6) {
                val linkedPara = splitParams[6]
                val controllers = LinkedController.getLinkedControllersByParam(linkedPara)
                if (!isAll) {
                    var i = 0
                    // Unless isAll is set, controllers with no matching sub-device under this mid
                    // are dropped, using the same remove-or-advance loop.
                    while (i < controllers.size) {
                        val controller = controllers[i]
                        if (Business.getSubDevice(this.mid ?: "", controller.addr) == null) {
                            controllers.removeAt(i)
                        } else {
                            i += 1
                        }
                    }
                }
                arrayList.addAll(controllers)
            }
        }
        return arrayList
    }

    fun getDisplayName(portNumber: Int): String {
        val desc = getDescByPort(portNumber)
        // A non-empty port description wins. Otherwise the device name is used, and a null name
        // gives "".
        if (desc != null && desc.isNotEmpty()) {
            return desc
        }
        return this.name ?: ""
    }

    fun setV7WeatherStationLinkedParam(module: ModuleBean) {
        val modules = getV7WeatherStationLinkedModules(true)
        var param = ""
        // The first three modules fill fixed slots. The module being set takes its linked sensor
        // param, a virtual one writes "0000", and any other writes "0", slot number, "0", icon;
        // e.g. index 0 with lcdIcon 5 gives "0205".
        if (modules.size >= 3) {
            for ((i, bean) in modules.withIndex()) {
                if (i in 0..2) {
                    if (bean.addr == module.addr) {
                        param += module.linkedSensor.param
                    } else {
                        if (bean.isVirtual) {
                            param += "0000"
                        } else {
                            param += "0${i + 2}0${bean.lcdIcon}"
                        }
                    }
                } else {
                    // Later modules are keyed by their address in two-digit hex, e.g. addr 10
                    // gives "0a" followed by "0" and the icon.
                    var addrStr = bean.addr.toString(16)
                    if (addrStr.length == 1) {
                        addrStr = "0$addrStr"
                    }
                    param += addrStr + "0" + bean.lcdIcon
                }
            }
        } else {
            val linkedParam = module.linkedSensor.param
            // Only addr 3 or 4 places the linked param in the 12-character zero template. For addr
            // 3, start is 0, giving "0000" + param + "0000". For addr 4, start is 4, giving eight
            // zeros + param with an empty suffix. Any other addr clears all slots.
            if (module.addr in 3..4) {
                val start = (module.addr - 3) * 4
                val prefix = "000000000000".substring(0, start + 4)
                val suffix = "000000000000".substring(start + 8, 12)
                param = prefix + linkedParam + suffix
            } else {
                param ="000000000000"
            }
        }
        setWeatherSensorLinkedSensorsParam(param)
    }
}
