package com.lorrotor.ralnolix.bean

import android.os.Parcelable

import com.lorrotor.ralnolix.api.Business

import device.EventAndDeviceConstants
import kotlinx.parcelize.Parcelize
import app.util2.DpAttributeConstants
import app.util2.DpCode
import app.util2.DpCodec
import app.util2.GlobalModelCache
import app.util2.LocaleText
import util.StringKey
import java.util.ArrayList

@Parcelize
class SubDevice(

    var mid: String? = null,//主设备ID
    var pcode: Int = 0,//子设备所属的产品型号Code
    var modelCode: Int = 0,//子设备的设备型号code
    var name: String? = null,
    var model: String? = null,
    var softVer: String? = null,
    var portDescribe:String? =null,
    var param: String = "",
    var function: String? = null,
    var mac: String? = null,//子设备的 MAC 地址
    var paramVersion:Long? = null,
    var attributeKv: ArrayList<DeviceAttribute>? = null,
    var planJson: String? = null,

    ): Parcelable {
    fun getFlowMeterCorrection():Int{
        var value = 0
        if(param.length>0) {
            val values = param.split(",")
            if (values.isNotEmpty()) {
                try {
                    // The first field must be longer than two characters. Only its first two hex
                    // digits are read here.
                    if (values[0].length > 2) {
                        var hexValue = values[0].substring(0, 2)
                        hexValue.toInt(16).let {
                            var number = it
                            //按有符号字节解析
                            if (number > 0x7F) {
                                // Reads the byte as signed: subtract one, invert the low seven
                                // bits, negate. For example, 0xEC (236) becomes 235 = 0xEB, then
                                // 0xEB xor 0x7F and 0x7F = 0x14, which gives -20.
                                number -= 1
                                number = (number xor 0x7F) and 0x7F
                                number *= -1
                            }
                            // Values outside -20..20 are dropped and 0 is returned instead.
                            if (number <=20 && number >= -20)
                            value = number
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }

    fun getFlowMeterPressureFactor():Int{
        var value = 0
        if(param.length>0) {
            val values = param.split(",")
            if (values.isNotEmpty()) {
                try {
                    if (values[0].length >= 4) {
                        // Hex digits 3-4 of the first field, read as a signed byte in the same way
                        // as the correction value.
                        var hexValue = values[0].substring(2, 4)
                        hexValue.toInt(16).let {
                            var number = it
                            //按有符号字节解析
                             if (number > 0x7F) {
                                    number -= 1
                                    number = (number xor 0x7F) and 0x7F
                                    number *= -1
                                }
                            // Values outside -100..100 are dropped and 0 is returned instead.
                            if (number <=100 && number >= -100)
                            value = number
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }
    fun getFlowMeterWarningDuration():Int{
        var value = 0
        if(param.length>0) {
            val values = param.split(",")
            if (values.size > 1) {
                try {
                    if (values[1].length >= 2) {
                        var hexValue = values[1].substring(0, 2)
                        hexValue.toInt(16).let {
                            // Only 0..24 is accepted. Any other value leaves the result at 0.
                            if (it <= 24 && it >= 0)
                                value = it
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }

    fun getFlowMeterWarningValue():Int{
        var value = 0
        if(param.length>0) {
            val values = param.split(",")
            if (values.size > 1) {
                try {
                    if (values[1].length >= 6) {
                        // Hex digits 3-6 of the second field, so that field needs at least six
                        // characters.
                        var hexValue = values[1].substring(2, 6)
                        hexValue.toInt(16).let {
                            //高低字节交换
                            value = ((it shl 8) or (it shr 8)) and 0xFFFF
                        }
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return value
    }
    /*获取其他参数*/
    fun getOtherParamByPort(port:Int):String{
        var otherParam = ""
        val params = getParamByPort(port)
        if(params.length>0) {
            DpCodec.findPropertyDp(modelCode, DpCode.OTHERS, port)?.let {
                // Parsed params are keyed by dpId as a string. Values use "/" as a separator,
                // which callers receive as ",".
                DpCodec.parseParams(params)[it.dpId.toString()]?.let {
                    otherParam = it.replace("/",",")
                }
            }
        }
        return otherParam
    }
    fun getPlanParamByPort(port: Int):String{
        var planParams = ""
        val params = getParamByPort(port)
        if(params.length>0){
            if(Business.isBleDevice(pcode,modelCode)){
                DpCodec.findPropertyDp(modelCode,DpCode.WATER_PLAN,port)?.let {
                    DpCodec.parseParams(params)[it.dpId.toString()]?.let {
                        planParams = it.replace("/",",")
                    }
                }
            }else {
                if (!isNewParam()) {
                    // Older params: with limit 2, everything after the first comma is kept as one
                    // plan string, inner commas included.
                    params.split(",", ignoreCase = false, limit = 2).let {
                        if (it.size > 1)
                            planParams = it[1]
                    }
                } else {
                    // Newer params: only the second field is the plan, and its "/" separators
                    // become ",".
                    params.split(",").let {
                        if (it.size > 1) {
                            val plan = it[1].replace("/", ",")
                            // A plan field of just "/" means no plan, so an empty string is
                            // returned.
                            if (!plan.equals(","))
                                planParams = plan
                        }
                    }
                }
            }
        }
        return planParams
    }
    /*获取当前端口按时执行参数，显示格式： 年/月/日 时:分*/

    fun getNextTimerTime(type:Int,port:Int):String{
        var time = ""
        val params = getTimerParamByPort(port)
        TimerBean.getTimersByParam(params,port)?.let {
            val now = T4Date.getT4DateCurrentTime()
            val timerBeans = mutableListOf<TimerBean>()
            it.forEach {
                if(it.isTakeOn && it.mode == type){
                    // One-off timers (repeatMode 0) count only while canTakeOn allows them.
                    // Repeating timers are always candidates.
                    if(it.repeatMode == 0) {
                        if(it.canTakeOn())
                            timerBeans.add(it)
                    }else{
                        timerBeans.add(it)
                    }
                }
            }
            if(timerBeans.size > 0){
                var nectTimerBean:TimerBean?  = null
                var nextDate:T4Date = now
                // Moves forward one day at a time until some candidate can execute on nextDate.
                // The loop ends only if a collected timer becomes executable on some later date.
                while (nectTimerBean==null){
                    val canExecuteDateTime = mutableListOf<TimerBean>()
                    timerBeans.forEach {
                            if(it.canExecute(nextDate)){
                                canExecuteDateTime.add(it)
                            }
                    }
                    if(canExecuteDateTime.size==0){
                        nextDate = T4Date.getNextDateByTimeStamp(nextDate.dayTimeStamp)
                    }else{
                        var minTimerBean = TimerBean(port=port)
                        for(i in canExecuteDateTime.indices){
                            // i == 0 seeds the minimum from the first candidate, so the
                            // placeholder's hour and minute are never compared. Candidates are
                            // ordered by minute of day (hour*60+minute). On a tie, the earlier one
                            // in the list wins.
                            if(i==0 || canExecuteDateTime[i].hour*60+canExecuteDateTime[i].minute <
                                minTimerBean.hour*60+minTimerBean.minute) {
                                minTimerBean = canExecuteDateTime[i]
                            }
                        }
                        nectTimerBean = minTimerBean
                    }
                }
                nectTimerBean?.let {
                    // Month, day, hour and minute are zero-padded. For example, month 3, hour 9
                    // and minute 7 give ".../03/..." and "09:07".
                    time = "${nextDate.year}/${if (nextDate.month < 10) "0${nextDate.month}" else nextDate.month}/${if (nextDate.date < 10) "0${nextDate.date}" else nextDate.date}" + " " +
                        (if (it.hour < 10) "0${it.hour}" else "${it.hour}") + ":" +
                        (if (it.minute < 10) "0${it.minute}" else "${it.minute}")
                }
            }
        }
        return time
    }

    fun getLowHumidityIrrByPort(port: Int):String{
        var lowHumidityIrrParam = ""
        val params = getParamByPort(port)
        // The BLE path looks up the dp even when params is empty. It returns "" if the dp or its
        // value is absent.
        if (Business.isBleDevice(pcode, modelCode)) {
            DpCodec.findPropertyDp(modelCode, DpCode.AUTO_WATER, port)
                ?.let {
                    val dps = DpCodec.parseParams(params)
                    dps[it.dpId.toString()]?.let {
                        lowHumidityIrrParam = it
                    }
                }
        }else{
            if(params.length>0) {
                if (isNewParam()) {
                    val plan = params.split(",")
                    // Newer non-BLE params carry the low-humidity setting in the third field.
                    // Older params give "".
                    if (plan.size > 2)
                        lowHumidityIrrParam = plan[2]
                }
            }
        }

        return lowHumidityIrrParam
    }

    /*获取浇水期间低湿度是否启动的状态*/
    fun getLowHumidityIrrStatusByPort(port: Int):String{
        var lowHumidityIrrParam = ""
        var lowHumidityIrrStatus = LocaleText.getText(StringKey.DEVICE_DISABLE)
        val params = getParamByPort(port)
        if(params.length>0) {
            if (Business.isBleDevice(pcode, modelCode)) {
                DpCodec.findPropertyDp(modelCode, DpCode.AUTO_WATER, port)
                    ?.let {
                        val dps = DpCodec.parseParams(params)
                        dps[it.dpId.toString()]?.let {
                            lowHumidityIrrParam = it
                        }
                    }
            } else {
                if (isNewParam()) {
                    val plan = params.split(",")
                    if (plan.size > 2)
                        lowHumidityIrrParam = plan[2]
                }
            }
        }
        if(lowHumidityIrrParam.length>0) {
            // Values shorter than 16 characters count as disabled. Only bit 7 of the first byte is
            // checked, so "80..." is enabled and "7F..." is disabled.
            if(lowHumidityIrrParam.length >= 16) {
                try {
                    val values = lowHumidityIrrParam.substring(0, 2)
                    values.toInt(16).let {
                        if (it shr 7 and 1 == 1)
                            lowHumidityIrrStatus = LocaleText.getText(StringKey.DEVICE_ENABLE)
                    }
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        }
        return lowHumidityIrrStatus
    }
    fun getMainValve():Boolean{
        var mainValve = ""
        DpCodec.findPropertyDp(modelCode, DpCode.M_W_TIMER, 0)
            ?.let {
                val dps = DpCodec.parseParams(param)
                dps[it.dpId.toString()]?.let {
                    mainValve = it
                }
            }
        if(mainValve.length>=2){
            try {
                val values = mainValve.substring(0,2)
                (values.toInt() and (1 shl 0)).also {
                    return it == 1
                }
            } catch (e: java.lang.NumberFormatException) {

            }
        }
        return false
    }
    fun getMaxSeasonMultiple():Int{
        // The result is the smallest per-port limit and never exceeds 500. A null portNumber
        // checks port 1 only.
        var max = 500
        for(i in 1..(portNumber ?: 1)){
            getPortMaxSeasonMultiple(i).also {
                if(max>it)
                    max = it
            }
        }
        return max
    }


    /*当前设备是否支持新的LCD语言参数*/
    fun getNewLCDLangSupport():Boolean{
        // Only these two main-device models can report support. Any other model, or no main
        // device, gives false.
        val mainDevice =  Business.getMainDevice(mid?:"").takeIf { it?.modelCode == EventAndDeviceConstants.switchHws388WrfV13.modelCode || it?.modelCode == EventAndDeviceConstants.switchHws397WrfV12.modelCode }
        mainDevice?.run {
            softVer?.split(".")
                ?.run {
                    try {
                        if (size >= 3) {
                            // Requires version 1.1.1011 or later in major.minor.build form. The
                            // build part is compared as text, character by character, not as a
                            // number.
                            if(Integer.parseInt(get(0)) > 1 ||
                                (Integer.parseInt(get(0)) >= 1 && (Integer.parseInt(
                                    get(1)) >1 ||
                                        (Integer.parseInt(get(1)) >= 1 && get(2) >= "1011")
                                        ))
                            ){
                                return true
                            }
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            return false
        }
        return false
    }
    /*当前设备是否支持新参数*/
    fun getNewPortParam():Boolean{
        val mainDevice =  Business.getMainDevice(mid?:"")
        mainDevice?.apply {
            val subDevices =  GlobalModelCache.findAndBindModelCode(mainDevice.modelCode)
                ?.defaultSubDevice
            if(subDevices != null && subDevices.size != 0){
                if(subDevices.size == 1){
                    val curSubModelCode = subDevices.get(0)?.modelCode
                    if(curSubModelCode!=null && curSubModelCode ==  EventAndDeviceConstants.switchHws388WrfV7Alt.modelCode){
                        (softVer ?: "").split(".")
                            .run {
                                try {
                                    // For this sub-device model, versions below 1.1.1025 lack the
                                    // new params. For example, 1.1.1024 gives false and 1.2.0
                                    // gives true. Too few parts or a non-numeric part also gives
                                    // false.
                                    if (size < 3
                                        || Integer.parseInt(get(0)) < 1
                                        || (Integer.parseInt(get(0)) <2 &&
                                                (Integer.parseInt(get(1)) <1 || (
                                                        Integer.parseInt(get(1)) < 2
                                                                && this[2] <= "1024")))
                                    ){
                                        return false
                                    }
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                    return false
                                }
                            }

                    }
                }
            }else{
                when(modelCode){
                    EventAndDeviceConstants.gatewayHwg007Wrf260.modelCode,EventAndDeviceConstants.gatewayHwg007Wrf1.modelCode->{
                        (softVer ?: "").split(".")
                            .run {
                                try {
                                    // For these gateways, versions below 1.3.1019 lack the new
                                    // params. For example, 1.3.1018 gives false and 1.4.0 gives
                                    // true.
                                    if (size < 3
                                        || Integer.parseInt(get(0)) < 1
                                        || (Integer.parseInt(get(0)) <2 &&
                                                (Integer.parseInt(get(1)) <3 || (
                                                        Integer.parseInt(get(1)) < 4
                                                                && this[2] <= "1018")))
                                    ){
                                        return false
                                    }
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                    return false
                                }
                            }
                    }
                }
            }
            // A found main device that matches none of the version checks above counts as
            // supporting the new params.
            return true
        }
        return false
    }

    fun getPoolModelCode(): Int {
        var modelCode = 0
        attributeKv?.let {
            DpCodec.findDpModel(this@SubDevice.modelCode, DpAttributeConstants.ATTR_MODEL_CODE, 2)
                ?.let {
                    attributeKv?.firstOrNull { dp -> dp.dp_id == it.dpId.toString() }?.value?.let {
                        if (it.isNotEmpty())
                            // The attribute value is hex text, so "1A" gives 26. A non-hex value
                            // throws out of this method.
                            modelCode = it.toInt(16)
                    }
                }
        }
        return modelCode
    }

}
