/*
 * Holds the latest status strings of one main device (state) and of sub-device slots D01 to D40,
 * plus each field's last accepted time (updateTime) and time offset (map). The updateValue
 * overloads take server data, updateStatus merges another instance, and setSubDeviceStatus and
 * setParamByAddrPort take pushed changes; each of them writes fields by reflection while holding
 * lock. Timer data in dp-encoded strings is corrected by checkBleEndTime and
 * dpStatusCheckTwiceStatus, and older per-port strings by inline checks and checkEndTime.
 * Construction starts a DeviceStatusSyncThread bound to the instance.
 */
package com.lorrotor.ralnolix.bean

import org.greenrobot.eventbus.EventBus
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.constant.ProductModel
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.device2.ProductModels
import app.support.AppUtils
import device.sync.DeviceStatusSyncThread
import app.util2.AppUtils as ByteConverter
import app.util2.DpCodec
import app.util2.GlobalModelUtils
import app.util2.Logger2
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs

/**
 * Fields are looked up by name through reflection (state, D01 to D40, softVer, connected,
 * updateTime), so renaming or retyping any of them breaks those lookups at run time:
 * getDeclaredField throws NoSuchFieldException, which some callers catch and print and others pass
 * on.
 */
class DeviceStatus {
    /**
     * Lies outside the 1 to 40 range that getParam, setSubDeviceStatus and toLog accept. The
     * reflective loops in checkData and updateStatus still pick it up, because its name starts
     * with "D".
     */
    var D41: String? = null

    /**
     * updateStatus compares it with the incoming instance's value to decide whether to take that
     * state. The QueryDeviceStatus overload of updateValue sets it to the later of the state time
     * and the connected time.
     */
    var onlineTimeStamp = 0L //设备最后一次上线时间

    /**
     * Default offset that getParamTimeDiff returns for a slot with no entry in map, and for pos
     * above 40.
     */
    var timeDiff = 0L

    /**
     * Fallback time for getParamTime. updateValue(QueryDeviceStatus) sets it from a newer state
     * entry, and updateStatus copies it from the merged instance.
     */
    var timeStamp: Long = 0

    val TAG: String = "DeviceStatus"

    @JvmField
    val lock = Any()

    /**
     * Created and started for every instance, including ones built only to be passed to
     * updateStatus, which interrupts the passed instance's thread after merging.
     */
    private val thread: DeviceStatusSyncThread = DeviceStatusSyncThread(this)

    /**
     * Key passed to Business.getMainDevice, getMainDeviceBean and getSubDevice. updateStatus also
     * compares it to decide whether iotId and older D values are taken.
     */
    var MID: String = ""

    /**
     * Replaced in updateStatus only when the incoming MID matches. A differing iotId under the
     * same MID also lets older D and softVer values overwrite newer ones there.
     */
    var iotId: String = ""
    /**
     * Main-device status. In the dp form, the character at index 1 selects the codec version ("1"
     * means v2) and the payload starts at index 3. updateValue overwrites the first character with
     * the connected value. Models without dp support use a comma form such as "1,<value>".
     */
    var state: String = ""

    /**
     * D01 to D40 each hold one sub-device's status by address. Callers build the name as "D0" plus
     * pos below 10 and "D" plus pos otherwise, so pos 7 maps to D07 and pos 12 maps to D12.
     */
    var D01: String = ""
    var D02 : String = ""
    var D03 : String = ""
    var D04 : String = ""
    var D05 : String = ""
    var D06 : String = ""
    var D07 : String = ""
    var D08 : String = ""
    var D09 : String = ""

    var D10 : String = ""
    var D11 : String = ""
    var D12 : String = ""
    var D13 : String = ""
    var D14 : String = ""
    var D15 : String = ""
    var D16 : String = ""
    var D17 : String = ""
    var D18 : String = ""
    var D19 : String = ""

    var D20 : String = ""
    var D21 : String = ""
    var D22 : String = ""
    var D23 : String = ""
    var D24 : String = ""
    var D25 : String = ""
    var D26 : String = ""
    var D27 : String = ""
    var D28 : String = ""
    var D29 : String = ""

    var D30 : String = ""
    var D31 : String = ""
    var D32 : String = ""
    var D33 : String = ""
    var D34 : String = ""
    var D35 : String = ""
    var D36 : String = ""
    var D37 : String = ""
    var D38 : String = ""
    var D39 : String = ""

    var D40 : String = ""

    /**
     * Read only by toLog.
     */
    var propVer = ""

    /**
     * Holds the last connected value seen by updateValue. updateStatus copies it only for models
     * matched by matchesModelOrCode. When it is "1", it replaces the first character of a merged
     * state: updateStatus uses the incoming instance's value and the RecDeviceStatus overload uses
     * this one's.
     */
    var connected = ""

    /**
     * The getter never reads the backing field. It returns the main device's recich, or 1 when MID
     * finds no main device, so an assigned value is stored but never returned.
     */
    var recich = 1
        get() {
            return Business.getMainDevice(MID)?.recich ?: 1
        }

    /**
     * A non-empty value is also copied to the main device record, which is then updated in
     * Business and saved. Reflective writes in updateStatus and updateValue set the backing field
     * directly and bypass this setter.
     */
    var softVer = ""
        set(value) {
            if (value.isNotEmpty()) {
                Business.getMainDevice(MID)?.apply {
                    this.softVer = value
                    Business.updateMainDevice(this)
                    AppUtils.saveMainDevice(this)
                }
            }
            // The field is set even for an empty value; an empty value only skips the main-device
            // update.
            field = value
        }

    /**
     * Last accepted time per field name ("state", "D01" to "D40", "softVer"). A missing key counts
     * as 0, so the first timed value for a field is always newer. updateStatus reads another
     * instance's copy by reflection.
     */
    var updateTime:HashMap<String,Long> = HashMap()

    /**
     * Per-field time offset stored as a decimal string and parsed back with toLong by
     * getParamTimeDiff. Writers store Business.apiTimeDiff, a caller-supplied timeDiff, or a
     * rounded seconds difference.
     */
    val map:HashMap<String,String> = HashMap()

    /**
     * Kotlin runs initialisers and init blocks in declaration order, so every property above is
     * set before the thread starts; a property declared below this block would still be unset when
     * the thread begins.
     */
    init {
        thread.start()
    }

    //修复Sta字符串
    fun checkBleEndTime(sta: String,pCode: Int,modelCode:Int): String?{
        // Returns null when the model is unknown, has no dp list, or nothing needed changing, and
        // callers then keep their own value. Otherwise it returns the input's header, if any,
        // followed by the re-encoded dps.
        val modelByCode =  GlobalModelUtils.findAndBindModelCode(modelCode) ?: return null
        // A model whose dp list is null or empty gives no entries to match ports against, so no
        // correction is tried.
        if(modelByCode.dpList == null || modelByCode.dpList!!.isEmpty()) return null
        var staShow = sta
        // Header parsing: "11#abc" gives head "1", payload "abc" and v2; "10#abc" gives v1. A
        // string with no "#" is taken whole as the payload and parsed as v2. The code assumes a
        // three-character header whenever "#" appears anywhere.
        val isV2 = if (sta.indexOf("#") != -1) {
            val head = sta.substring(1,2)
            staShow = sta.substring(3)
            if(head == "1"){
                true
            }else{
                false
            }
        }else{
            true
        }
        //解析Sta字符串
        var isModify = false
        // The parsed dp objects are edited in place below and re-encoded at the end, so every edit
        // must also set isModify or it is lost.
        val dps = DpDeviceStatus.analyzeDpDeviceStatus(staShow,isV2)
        val portNum = modelByCode.portNum
        // Each port is checked separately. A model with portNum 0 skips the loop, and the method
        // returns null.
        for (port in 1..portNum) {
            // dpCode 30: 计时器状态
            val runTimeDp = if (isV2){
                // v2 lookup: take the first model dp entry of dpType 1 with this code on this port
                // (dpPort 0 counts only as port 1), then the parsed dp with the same dpId. No
                // entry or no parsed dp gives null.
                modelByCode.dpList!!.firstOrNull { (it.dpPort == 0 && port == 1 || it.dpPort == port) && it.dpType == 1 && it.dpCode == 30 }?.let {
                    dps.find { o ->  o.typeCode == 30 && o.dpId == it.dpId }
                }
            } else {
                // In v1 the port is ignored and the first dp with the code is used, so every port
                // of a multi-port model sees the same three dps.
                dps.find { it.typeCode == 30 }
            }
            // dpCode 19: 预计工作时长
            val durationDp = if (isV2){
                modelByCode.dpList!!.firstOrNull { (it.dpPort == 0 && port == 1 || it.dpPort == port) && it.dpType == 1 && it.dpCode == 19 }?.let {
                    dps.find { o ->  o.typeCode == 19 && o.dpId == it.dpId }
                }
            } else {
                dps.find { it.typeCode == 19 }
            }
            // dpCode 21: 开始工作时间
            val startTimeDp = if (isV2){
                modelByCode.dpList!!.firstOrNull { (it.dpPort == 0 && port == 1 || it.dpPort == port) && it.dpType == 1 && it.dpCode == 21 }?.let {
                    dps.find { o ->  o.typeCode == 21  && o.dpId == it.dpId}
                }
            } else {
                dps.find { it.typeCode == 21 }
            }
            //获取计时器状态
            val runState = if (runTimeDp?.typeValue != null) {
                // The run state is the low nibble of typeValue[1], and only when typeValue has
                // exactly two bytes. For example, 0x21 gives 1; any other length gives 0.
                if (runTimeDp.typeValue!!.size == 2) runTimeDp.typeValue!![1].toInt() and 0x0F else 0
            } else 0
            // An idle timer (state 0) is left untouched.
            if (runState > 0) {
                if (startTimeDp != null && durationDp != null) {
                    //获取计时器开始工作时间
                    val startArr = ByteArray(startTimeDp.typeLen)
                    System.arraycopy(startTimeDp.typeValue!!,1,startArr, 0,startTimeDp.typeLen)
                    val starTT = ByteConverter.bytesToLong(startArr)
                    // T4Date turns the decoded value into a timestamp, which is compared below on
                    // the same seconds scale as apiTimeStamp.
                    val starTimeStamp = T4Date.getT4DateByParam(starTT).timeStamp //设备内定时器开始工作时间

                    // Phone time in seconds shifted by Business.apiTimeDiff; both checks below
                    // measure the device's start time against this value.
                    val apiTimeStamp = System.currentTimeMillis() / 1000 + Business.apiTimeDiff//app当前时间(api时间)
                    //获取定时器预计工作时长
                    val durationTime = if (durationDp.typeValue != null) {
                        val durationArr = ByteArray(durationDp.typeLen)
                        System.arraycopy(durationDp.typeValue,1,durationArr, 0,durationDp.typeLen)
                        // Decoded with ByteConverter.bytesToLong and cut to Int. A null value
                        // yields -1 instead, which the next check treats as an invalid duration.
                        ByteConverter.bytesToLong(durationArr).toInt() //预计定时器工作时长
                    }else{
                        -1
                    }

                    // 开始时间已过或工作时长无效时 判定数据有误
                    if (starTimeStamp + 4 <= apiTimeStamp - 1 && runState < 3 || durationTime <= 0) {
                        // The condition groups as (start + 4 <= now - 1 && runState < 3) ||
                        // duration <= 0. For example, start 1000 and now 1005 give 1004 <= 1004,
                        // so a state-1 timer is stopped; at now 1004 it is not. Clearing only the
                        // low nibble keeps the upper bits of that byte, and the start value keeps
                        // byte 0 while the rest become zero.
                        runTimeDp!!.typeValue?.let { it[1] = (it[1].toInt() and 0xF0).toByte() }
                        startTimeDp.typeValue?.let { arr -> arr.forEachIndexed { index, _ -> if (index > 0) arr[index] = 0 } }
                        isModify = true
                    } else {
                        // 预计开始时间和当前时间差值大于预计工作时常
                        val diffStartTimeStamp =  starTimeStamp - apiTimeStamp
                        // Example: now 1000, duration 600 and start 2000 give a difference of 1000
                        // > 600, so the start is pulled back to 1600.
                        if (diffStartTimeStamp > durationTime ) {
                            //修正开始时间
                            val validApiTimeStamp = apiTimeStamp + durationTime
                            // The clamped time, multiplied by 1000, is encoded and copied byte for
                            // byte into index 1 onward of the start dp. varByteArr needs at least
                            // typeValue.size - 1 bytes, or the index throws.
                            val varByteArr = DpCodec.longToBytes(T4Date.getTimeByTimeStamp(validApiTimeStamp * 1000).paramByDate)
                            startTimeDp.typeValue?.let { arr -> arr.forEachIndexed { index, _ -> if (index > 0) arr[index] = varByteArr[index-1] } }
                            isModify = true
                        }
                    }
                } else {
                    //时间戳缺失时计时器不工作
                    runTimeDp!!.typeValue?.let { it[1] = (it[1].toInt() and 0xF0).toByte() }
                    // A nonzero runState comes only from a found runTimeDp, which the !! above
                    // relies on. The low nibble is cleared as in the expired case.
                    isModify = true
                }
            }
        }

        if (isModify) {
            // Encoding uses the version the payload was parsed with, so the output keeps the
            // input's format.
            val resultStr = DpCodec.encodeStatuses(dps,isV2)
            // The header of the input, if any, is kept as given, and only the payload is
            // replaced.
            return sta.substring(0, sta.length - staShow.length) + resultStr
        }
        return null
    }

    //根据阀门的开始时间和最近的一次状态变化的时间 修复结束时间
    private fun checkEndTime(textResult:String,newTextResult:String):String{
        //解析subStatuses

        Logger2.logError(TAG, "result-1:$textResult")
        // Merges a newly received old-format status (newTextResult) with the stored one
        // (textResult), both shaped "header;port|port|..." with comma-separated fields. Both need
        // a second section, or index [1] below throws IndexOutOfBoundsException, which is not
        // caught here. Per port, when the two agree closely, the stored time in field 3 is kept,
        // so small drifts do not read as a change.
        var textResultSplitArr = ArrayList(textResult.split(";"))
        var textSplitResultSplitArr = ArrayList(newTextResult.split(";"))
        var result0SplitSubArr = arrayListOf<String>(*textResultSplitArr[0].split(",").toTypedArray())
        var result0Sub2SplitResultArr = arrayListOf<String>(*textSplitResultSplitArr[0].split(",").toTypedArray())

        // When the first header fields differ, nothing is merged and newTextResult is returned as
        // received.
        if (result0SplitSubArr[0] != result0Sub2SplitResultArr[0]){
            Logger2.logError(TAG,"result0:$newTextResult")
        } else {
            var splitVarResultSub3Arr = ArrayList(textResultSplitArr[1].split("|"))
            var splitVarResultSub4Arr = ArrayList(textSplitResultSplitArr[1].split("|"))
            // Port lists of different length cannot be paired by index, so newTextResult is
            // returned as received.
            if (splitVarResultSub3Arr.size != splitVarResultSub4Arr.size) {
                Logger2.logError(TAG,"result1:$newTextResult")
            } else{
                splitVarResultSub4Arr.forEachIndexed{ index, u ->
                    var subSplitResultSub3Arr = ArrayList(splitVarResultSub3Arr[index].split(","))
                    var subSplitResultSub4Arr = ArrayList(splitVarResultSub4Arr[index].split(","))
                    // A port is a candidate only when field 0 matches and is not "0", field 4
                    // matches, and field 5 matches when the old port has one. Ports with fewer
                    // than five fields are not candidates.
                    if (subSplitResultSub3Arr.size >= 5 && subSplitResultSub4Arr.size >= 5 && subSplitResultSub3Arr[0] == subSplitResultSub4Arr[0] && subSplitResultSub4Arr[0] != "0" && subSplitResultSub3Arr[4] == subSplitResultSub4Arr[4] && (subSplitResultSub3Arr.size < 6 || subSplitResultSub4Arr.size >= 6 && subSplitResultSub3Arr[5] == subSplitResultSub4Arr[5])){
                        try {
                            // Example: stored 1000 and new 1004 differ by 4, inside the tolerance
                            // of 5, so the ports are merged. 1000 and 1006 are not merged, and the
                            // new port entry stays.
                            val endTimeDiff = subSplitResultSub3Arr[3].toLong() - subSplitResultSub4Arr[3].toLong()
                            if (abs(endTimeDiff) > 5){
                                Logger2.logError(TAG,"result2:$newTextResult")
                            }else{
                                // When header field 2 and port fields 1 and 2 also match, the
                                // stored port entry replaces the new one whole.
                                if (result0SplitSubArr[2] == result0Sub2SplitResultArr[2] && subSplitResultSub3Arr[1] == subSplitResultSub4Arr[1] && subSplitResultSub3Arr[2] == subSplitResultSub4Arr[2]) {
                                    splitVarResultSub4Arr[index] = splitVarResultSub3Arr[index]
                                }else{
                                    result0SplitSubArr[1] = result0Sub2SplitResultArr[1]
                                    result0SplitSubArr[2] = result0Sub2SplitResultArr[2]
                                    // Otherwise the stored entry is kept with fields 1 and 2 taken
                                    // from the new one. For example, stored "1,a,b,1000,60" and
                                    // new "1,c,d,1003,60" give "1,c,d,1000,60".
                                    subSplitResultSub3Arr[1] = subSplitResultSub4Arr[1]
                                    subSplitResultSub3Arr[2] = subSplitResultSub4Arr[2]

                                    var targetVar = ""
                                    subSplitResultSub3Arr.forEachIndexed{ index, tempVar ->
                                        targetVar += if (index == subSplitResultSub3Arr.size - 1) tempVar else tempVar + ","
                                    }
                                    splitVarResultSub4Arr[index] = targetVar
                                }
                            }
                        }catch (throwable : NumberFormatException){
                            // A non-numeric field 3 leaves that port as received, and the loop
                            // moves on to the next port.
                            throwable.printStackTrace()
                        }
                    }
                }
                //结果拼接
                var result = textSplitResultSplitArr[0] + ";"
                // The result is newTextResult's header followed by the merged ports; any section
                // after a second ';' in newTextResult is not carried over.
                splitVarResultSub4Arr.forEachIndexed{ index, u ->
                    result+= if (index == splitVarResultSub4Arr.size-1)  splitVarResultSub4Arr[index]  else splitVarResultSub4Arr[index]  + "|"
                }
                Logger2.logError(TAG,"result3:$result")

                return result
            }
        }
        return newTextResult
    }

    //双次发送的status校验
    private fun dpStatusCheckTwiceStatus(tempStatus:String,originStatus: String?,modelCode: Int): String {
        // Compares a newly received dp status (tempStatus) with the stored one (originStatus) port
        // by port. When both report the same nonzero run state and duration, the same water-zone
        // byte, and start times within 5 of each other, the stored start-time bytes go into the
        // new status. A null or empty input on either side returns tempStatus unchanged.
        if (originStatus != null && originStatus.isNotEmpty() && tempStatus.isNotEmpty()){
            try {
                // An unknown model or an empty dp list returns tempStatus as is. Any exception
                // below is caught at the end and also returns it.
                val modelByCode =  GlobalModelUtils.findAndBindModelCode(modelCode) ?: return tempStatus
                val pmodelList = modelByCode.dpList
                if (pmodelList == null || pmodelList.isEmpty()) return tempStatus
                var tempShow = tempStatus
                // Only tempStatus's header decides the codec version, and originStatus is parsed
                // with that same version.
                val isV2 = if (tempStatus.indexOf("#") != -1) {
                    val head = tempStatus.substring(1,2)
                    tempShow = tempStatus.substring(3)
                    if(head == "1"){
                        true
                    }else{
                        false
                    }
                }else{
                    true
                }
                // originStatus loses three characters only when it contains "#"; its own version
                // character is ignored.
                var originShow = originStatus
                if (originStatus.indexOf("#") != -1){
                    originShow = originStatus.substring(3)
                }
                //解析Sta字符串
                var originIsModify = false
                // Names are crossed: the ...Origin values below are read from dpsTemp (the
                // incoming status) and the ...Temp values from dpsOrigin (the stored one).
                val dpsTemp = DpDeviceStatus.analyzeDpDeviceStatus(tempShow,isV2)
                val dpsOrigin = DpDeviceStatus.analyzeDpDeviceStatus(originShow,isV2)
                val portNum = modelByCode.portNum
                for (port in 1..portNum) {
                    // Port matching follows getDpDeviceStatus, so in v2 a model dp with dpPort 0
                    // counts as port 1.
                    val runTimeDPOrigin = getDpDeviceStatus(dpsTemp, modelByCode, isV2, DpStatusCode.WK_STATE, port)
                    val errorDPOrigin = getDpDeviceStatus(dpsTemp, modelByCode, isV2, DpStatusCode.ALARM, port)
                    val durationDPOrigin = getDpDeviceStatus(dpsTemp, modelByCode, isV2, DpStatusCode.DURATION, port)
                    val startTimeDPOrigin = getDpDeviceStatus(dpsTemp, modelByCode, isV2, DpStatusCode.EVENT_TIME, port)

                    //获取计时器预计工作时长
                    val durationTimeOrigin = if (durationDPOrigin?.typeValue != null && durationDPOrigin.typeLen > 0) {
                        // Duration: typeLen bytes after index 0 are zero-padded to 8 and read
                        // little-endian. For example, typeValue [x, 0x3C, 0x00] gives 60.
                        // typeValue needs typeLen + 1 bytes, or arraycopy throws into the catch
                        // below.
                        val durationArrTemp = ByteArray(durationDPOrigin.typeLen)
                        System.arraycopy(durationDPOrigin.typeValue,1,durationArrTemp,0,durationDPOrigin.typeLen)

                        var originBytes = durationArrTemp
                        // 创建一个长度至少为8的byte数组，初始值全为0
                        val bytes = ByteArray(if (durationArrTemp.size < 8) 8 else durationArrTemp.size)
                        for (i in bytes.indices) {
                            bytes[i] = 0
                        }
                        // 将源数组复制到目标数组的开头
                        for (i in originBytes.indices) {
                            if (i < bytes.size) {
                                bytes[i] = originBytes[i]
                            }
                        }
                        // 使用ByteBuffer将byte数组转换为long
                        val byteBuffer = ByteBuffer.wrap(bytes)
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        // A value longer than 8 bytes keeps all its bytes, but getLong reads only
                        // the first 8, and toInt keeps the low 32 bits. No duration dp gives -1.
                        byteBuffer.getLong().toInt()
                    } else -1

                    // 错误状态
                    val errorCodeOrigin = if (errorDPOrigin?.typeValue != null && errorDPOrigin.typeValue!!.isNotEmpty()) {
                        errorDPOrigin.typeValue!![0].toInt()
                    }else{
                        0
                    }

                    // 开始时间
                    val startTimeOrigin = if (startTimeDPOrigin?.typeValue != null && startTimeDPOrigin.typeValue!!.size >= 5) {
                        // Start time needs index 0 plus four bytes. Bytes 1 to 4 are read
                        // little-endian into the low half of a zeroed long, so the result is never
                        // negative; for example, 10 00 00 00 gives 16. A shorter value gives 0.
                        val byteArrayTemp = ByteArray(4)
                        System.arraycopy(startTimeDPOrigin.typeValue,1,byteArrayTemp,0,4)

                        var originBytes = byteArrayTemp
                        // 创建一个长度为8的byte数组，初始值全为0
                        val bytes = ByteArray(8)
                        for (i in bytes.indices) {
                            bytes[i] = 0
                        }
                        // 将源数组复制到目标数组的开头
                        for (i in originBytes.indices) {
                            if (i < bytes.size) {
                                bytes[i] = originBytes[i]
                            }
                        }
                        // 使用ByteBuffer将byte数组转换为long
                        val byteBuffer = ByteBuffer.wrap(bytes)
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val startTimeDP = byteBuffer.getLong()

                        // T4Date converts the raw value into the timestamp used for the 5-unit
                        // comparison below.
                        T4Date.getT4DateByParam(startTimeDP).timeStamp
                    }else{
                        0L
                    }

                    //获取计时器状态
                    val runTimeOrigin = if (runTimeDPOrigin?.typeValue != null) {
                        // Same run-state rule as in checkBleEndTime: the low nibble of byte 1, and
                        // only for two-byte values.
                        if (runTimeDPOrigin.typeValue!!.size == 2) runTimeDPOrigin.typeValue!![1].toInt() and 0x0F else 0
                    } else 0

                    // Same four dps, this time taken from the stored status.
                    val runTimeDPTemp = getDpDeviceStatus(dpsOrigin, modelByCode, isV2, DpStatusCode.WK_STATE, port)
                    val errorDPTemp = getDpDeviceStatus(dpsOrigin, modelByCode, isV2, DpStatusCode.ALARM, port)
                    val durationDPTemp = getDpDeviceStatus(dpsOrigin, modelByCode, isV2, DpStatusCode.DURATION, port)
                    val startTimeDPTemp = getDpDeviceStatus(dpsOrigin, modelByCode, isV2, DpStatusCode.EVENT_TIME, port)

                    //获取计时器预计工作时长
                    val durationTimeTemp = if (durationDPTemp?.typeValue != null && durationDPTemp.typeLen > 0) {
                        val durationArrTemp = ByteArray(durationDPTemp.typeLen)
                        System.arraycopy(durationDPTemp.typeValue,1,durationArrTemp,0,durationDPTemp.typeLen)

                        var originBytes = durationArrTemp
                        // 创建一个长度至少为8的byte数组，初始值全为0
                        val bytes = ByteArray(if (durationArrTemp.size < 8) 8 else durationArrTemp.size)
                        for (i in bytes.indices) {
                            bytes[i] = 0
                        }
                        // 将源数组复制到目标数组的开头
                        for (i in originBytes.indices) {
                            if (i < bytes.size) {
                                bytes[i] = originBytes[i]
                            }
                        }
                        // 使用ByteBuffer将byte数组转换为long
                        val byteBuffer = ByteBuffer.wrap(bytes)
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        byteBuffer.getLong().toInt()
                    } else -1

                    // 错误状态
                    val errorCodeTemp = if (errorDPTemp?.typeValue != null && errorDPTemp.typeValue!!.isNotEmpty()) {
                        errorDPTemp.typeValue!![0].toInt()
                    }else{
                        0
                    }

                    // 开始时间
                    val startTimeTemp = if (startTimeDPTemp?.typeValue != null && startTimeDPTemp.typeValue!!.size >= 5) {
                        val byteArrayTemp = ByteArray(4)
                        System.arraycopy(startTimeDPTemp.typeValue,1,byteArrayTemp,0,4)

                        var originBytes = byteArrayTemp
                        // 创建一个长度为8的byte数组，初始值全为0
                        val bytes = ByteArray(8)
                        for (i in bytes.indices) {
                            bytes[i] = 0
                        }
                        // 将源数组复制到目标数组的开头
                        for (i in originBytes.indices) {
                            if (i < bytes.size) {
                                bytes[i] = originBytes[i]
                            }
                        }
                        // 使用ByteBuffer将byte数组转换为long
                        val byteBuffer = ByteBuffer.wrap(bytes)
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                        val startTimeDP = byteBuffer.getLong()

                        T4Date.getT4DateByParam(startTimeDP).timeStamp
                    }else{
                        0L
                    }
                    val runTimeTemp = if (runTimeDPTemp?.typeValue != null) {
                        if (runTimeDPTemp.typeValue!!.size == 2) runTimeDPTemp.typeValue!![1].toInt() and 0x0F else 0
                    } else 0

                   // Only a timer running in the same state with the same duration in both reports
                   // is a candidate. Idle timers and changed durations keep the new start time.
                   if (runTimeTemp == runTimeOrigin && runTimeTemp != 0) {
                            if (durationTimeTemp == durationTimeOrigin) {
                                // If byte 1 of the water-zone dp differs between the two statuses,
                                // isModifyR blocks the copy and the new start time stays.
                                // WATER_ZONES1 is checked when the new status has it with at least
                                // 2 bytes; otherwise WATER_ZONES is checked.
                                val startTimeOriginR = getDpDeviceStatus(dpsTemp, modelByCode, isV2, DpStatusCode.WATER_ZONES1, port)
                                var isModifyR = false
                                if (startTimeOriginR?.typeValue?.size ?: 0 >= 2) {
                                    val startTimeTempR = getDpDeviceStatus(dpsOrigin, modelByCode, isV2, DpStatusCode.WATER_ZONES1, port)
                                    if (startTimeTempR?.typeValue?.size ?: 0 >= 2) {
                                        val waterValue = startTimeTempR!!.typeValue!![1]
                                        if (waterValue != startTimeOriginR!!.typeValue!![1]) isModifyR = true
                                    }
                                } else {
                                    val startTimeOriginR = getDpDeviceStatus(dpsTemp, modelByCode, isV2, DpStatusCode.WATER_ZONES, port)
                                    if (startTimeOriginR?.typeValue?.size ?: 0 >= 2) {
                                        val startTimeTempR = getDpDeviceStatus(dpsOrigin, modelByCode, isV2, DpStatusCode.WATER_ZONES, port)
                                        if (startTimeTempR?.typeValue?.size ?: 0 >= 2) {
                                            val waterValue = startTimeTempR!!.typeValue!![1]
                                            if (waterValue != startTimeOriginR!!.typeValue!![1]) isModifyR = true
                                        }
                                    }
                                }
                                if (!isModifyR) {
                                    //开始时间相差不超过5 则沿用已有的开始时间
                                    if (abs(startTimeTemp - startTimeOrigin) <= 5){
                                        if (startTimeDPOrigin != null && startTimeDPTemp != null) {
                                            // Example: new start 1003 and stored 1000 differ by 3,
                                            // so the stored bytes are used; 1007 would keep the
                                            // new bytes. The stored array object itself is
                                            // assigned, not a copy.
                                            startTimeDPOrigin.typeValue = startTimeDPTemp.typeValue
                                            originIsModify = true
                                        }
                                    }
                                }
                            }
                    }
                }

                // Only the new status's header is kept in front of the re-encoded payload. When
                // nothing was copied, tempStatus itself is returned.
                if (originIsModify) {
                    // The header of tempStatus, if any, stays in front of the re-encoded
                    // dps.
                    return tempStatus.substring(0, tempStatus.length - tempShow.length) +  DpCodec.encodeStatuses(dpsTemp,isV2)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return tempStatus
    }

    /**
     * Finds the parsed dp for one code and port. For v2 it takes the first model dp entry of
     * dpType 1 with that code on the port (dpPort 0 matches only port 1) and returns the parsed dp
     * with that dpId. For v1 it ignores port and model and returns the first parsed dp with that
     * code. With the default port 0, a v2 match needs dpPort 0. In v2, dpList must be non-null or
     * the !! throws.
     */
    private fun getDpDeviceStatus(
        dps: ArrayList<DpDeviceStatus>,
        modelByCode: ProductModel.DeviceModel,
        isV2: Boolean,
        dpCode: DpStatusCode,
        port: Int = 0
    ): DpDeviceStatus? {
        val dp = if (isV2){
            modelByCode.dpList!!.firstOrNull { (it.dpPort == 0 && port == 1 || it.dpPort == port) && it.dpType == 1 && it.dpCode == dpCode.code }?.let {
                dps.find { o ->  o.typeCode == dpCode.code && o.dpId == it.dpId }
            }
        } else {
            dps.find { it.typeCode == dpCode.code }
        }
        return dp
    }

    //单独处理ble信号(rssi)状态返回
    private fun getSensorBleRssi(originStatus:String,tempStatus:String,modelCode:Int):String{
        // Carries the RSSI dp from originStatus into tempStatus: its value replaces the one in
        // tempStatus, or the whole dp is appended when tempStatus has none. The result is
        // re-encoded with tempStatus's version. An unknown model, a null dp list, no RSSI dp in
        // originStatus, or any exception returns tempStatus unchanged.
        try {
            val modelByCode =  GlobalModelUtils.findAndBindModelCode(modelCode)

            if (modelByCode == null || modelByCode.dpList == null) return tempStatus

            var statusShow = originStatus
            val isV2 = if (originStatus.indexOf("#") != -1) {
                val head = originStatus.substring(1,2)
                statusShow = originStatus.substring(3)
                if(head == "1"){
                    true
                }else{
                    false
                }
            }else{
                true
            }

            //解析Sta字符串
            val originDPS = DpDeviceStatus.analyzeDpDeviceStatus(statusShow,isV2)
            // The default port 0 is used, so in v2 only a model RSSI entry with dpPort 0 is found.
            val originRSSIDP = getDpDeviceStatus(originDPS, modelByCode, isV2, DpStatusCode.RSSI)
            if (originRSSIDP != null) {
                var tempStatusShow = tempStatus
                val tempIsV2 = if (tempStatus.indexOf("#") != -1) {
                    val head = tempStatus.substring(1,2)
                    tempStatusShow = tempStatus.substring(3)
                    if(head == "1"){
                        true
                    }else{
                        false
                    }
                }else{
                    true
                }
                //解析Sta字符串
                var tempDPS = DpDeviceStatus.analyzeDpDeviceStatus(tempStatusShow,tempIsV2)
                // tempStatus is parsed and searched with its own version, which may differ from
                // originStatus's version.
                val tempRSSIDP = getDpDeviceStatus(tempDPS, modelByCode, tempIsV2, DpStatusCode.RSSI)
                if (tempRSSIDP != null) {
                    // The origin's value array is shared, not copied.
                    tempRSSIDP.typeValue = originRSSIDP.typeValue
                }else{
                    // The origin dp object itself is appended to the list.
                    tempDPS.add(originRSSIDP)
                }
                val resultStr = DpCodec.encodeStatuses(tempDPS,tempIsV2)
                // The header, if any, comes from tempStatus, so its first character survives.
                return tempStatus.substring(0, tempStatus.length - tempStatusShow.length) + resultStr
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return tempStatus
    }


    /**
     * 参数同步检验
     */
    fun checkData(): DeviceStatus {
        // Re-runs the timer checks on the stored values by walking every declared field through
        // reflection and writing results back in place. It returns this for chaining and does not
        // take lock. The state is checked only for the five listed main-device models; each D
        // field is handled according to its sub-device's product code.
        for (field in this.javaClass.declaredFields) {
            field.isAccessible = true
            if (field.name == "state") {
                val mainDevice = Business.getMainDevice(MID)
                // Models outside this list, or no main device for MID, leave state untouched.
                if (mainDevice == null || !(mainDevice.modelCode == ProductModels.thermostatHtp149W.modelCode || mainDevice.modelCode == ProductModels.thermostatHtv124Lt.modelCode || mainDevice.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode || mainDevice.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode || mainDevice.modelCode == ProductModels.thermostatHtp159W.modelCode)) continue
                val fData = this.state
                val resultStr = checkBleEndTime(fData,mainDevice.pcode,mainDevice.modelCode)
                // Null or empty means no timer needed changing, so the stored value stays.
                if (resultStr.isNullOrEmpty()) continue
                field.set(this,resultStr)
            }else if (field.name.startsWith("D")) {
                val fData = field.get(this) as? String
                if (fData.isNullOrEmpty()) continue
                val data = fData
                // The slot number comes from the field name: D07 gives 7.
                val pos = field.name.replace("D","").toInt()
                val sub = Business.getSubDevice(MID, pos)
                val pCode = sub?.pcode ?: -1
                val modelCode = sub?.modelCode ?: -1
                // The five listed product codes may use either the dp form or the older per-port
                // form. Other sub-devices are handled only when Business.isNormalDpDevice accepts
                // them. A slot with no sub-device gives -1 for both codes.
                if (pCode == ProductModels.thermostatHtv103Frf.pCode || pCode == ProductModels.thermostatHtv203Frf.pCode||pCode == ProductModels.panelHtp115Frf.pCode || pCode == ProductModels.thermostatHtv0540Frf.pCode || pCode == ProductModels.thermostatHtv0542Frf.pCode) {
                    // Here the dp form means "#" exactly at index 2, which is stricter than the
                    // header test inside checkBleEndTime.
                    if (data.indexOf("#") == 2) {
                        //新版协议的温控器
                        val resultStr = checkBleEndTime(data,pCode,sub!!.modelCode)
                        if (resultStr.isNullOrEmpty()) continue
                        field.set(this, resultStr)
                        continue
                    }
                    //旧版协议的温控器修复数据
                    val mArr = ArrayList(data.split(";"))
                    if (mArr.size < 2) continue
                    val dArray = ArrayList(mArr[1].split("|"))
                    dArray.forEachIndexed { index, s ->
                        val dSubArray = ArrayList(s.split(","))
                        if (dSubArray.size < 5) return@forEachIndexed
                        val validApiTimeStamp = System.currentTimeMillis() / 1000
                        val diffTime = getParamTimeDiff(pos)
                        val runTime = dSubArray[0].toInt()
                        // Subtracting the slot's offset from getParamTimeDiff puts the device time
                        // on the phone clock. For example, field 3 = 5000 with offset 100 compares
                        // 4900 with now.
                        val startTime = dSubArray[3].toLong() - diffTime
                        val durationTime = dSubArray[4].toInt()

                        // Example: now 1000 and start 999 give 999 <= 999, so the port is reset
                        // with fields 0, 3 and 4 set to "0".
                        if (runTime != 0 && startTime <= validApiTimeStamp - 1) {
                            //时间已过 改为未运行
                            dSubArray[0] = "0"
                            dSubArray[3] = "0"
                            dSubArray[4] = "0"
                            var joined = ""
                            dSubArray.forEachIndexed { tempIndex, str ->
                                joined += if (tempIndex == dSubArray.size - 1) str else "$str,"
                            }
                            dArray[index] = joined
                            return@forEachIndexed
                        } else if (runTime != 0) {
                            val diffStartTime = startTime - validApiTimeStamp
                            // Example: now 1000, start 2000 and duration 600 give 1000 > 600, so
                            // field 3 becomes 1600 plus the offset, back on the device clock.
                            if (diffStartTime > durationTime) {
                                val validEndApiTimeStamp = validApiTimeStamp + durationTime
                                val validEndTime = validEndApiTimeStamp + diffTime
                                dSubArray[3] = validEndTime.toString()
                                var joined = ""
                                dSubArray.forEachIndexed { tempIndex, str ->
                                    joined += if (tempIndex == dSubArray.size-1) str else "$str,"
                                }
                                dArray[index] = joined
                                return@forEachIndexed
                            }
                        }
                    }
                    // The string is rebuilt and written even when no port changed, and any section
                    // after a second ';' is dropped.
                    mArr[1] = ""
                    dArray.forEachIndexed { index, s -> mArr[1] += if (index == dArray.size - 1) s else "${s}|" }
                    field.set(this, "${mArr[0]};${mArr[1]}")
                } else if (Business.isNormalDpDevice(pCode,modelCode)){
                    val fData = field.get(this) as String
                    val resultStr = checkBleEndTime(fData,pCode,sub!!.modelCode)
                    if (resultStr.isNullOrEmpty()) continue
                    field.set(this, resultStr)
                }
            }
        }
        return this
    }

    /**
     * Reads a slot by building its field name. pos above 40 gives "". pos 0 or below builds a name
     * such as D00 that does not exist, and getDeclaredField throws NoSuchFieldException to the
     * caller.
     */
    fun getParam(pos: Int):String {
        if (pos > 40) return ""
        val paramName = if (pos < 10) "D0$pos" else "D$pos"
        return this.javaClass.getDeclaredField(paramName).get(this) as? String ?: ""
    }

    /**
     * Returns the slot's last accepted time, or timeStamp when the slot has none. pos above 40
     * gives 0.
     */
    fun getParamTime(pos: Int):Long {
        if (pos > 40) return 0L
        val paramName = if (pos < 10) "D0$pos" else "D$pos"
        return updateTime[paramName] ?: timeStamp
    }

    /**
     * A stored offset for the slot overrides this.timeDiff. A non-numeric entry in map makes
     * toLong throw.
     */
    fun getParamTimeDiff(pos: Int):Long {
        var timeDiff = this.timeDiff
        if (pos > 40) return timeDiff
        val paramName = if (pos < 10) "D0$pos" else "D$pos"
        if (!map[paramName].isNullOrEmpty()){
            timeDiff = map[paramName]!!.toLong()
        }
        return timeDiff
    }

    /**
     * Replaces a slot's whole string and records its offset, then posts UPDATE_STATUS_CHANGE.
     * updateTime is not touched, so later timed updates still compare against the previous time.
     * pos above 40 returns before anything changes.
     */
    fun setSubDeviceStatus(pos:Int ,status: String,timeDiff: Long) {
        synchronized(lock) {
            if (pos > 40) return
            val paramName = if (pos < 10) "D0$pos" else "D$pos"
            this.javaClass.getDeclaredField(paramName).set(this,status)
            // Stored as a string so getParamTimeDiff can parse it back.
            map[paramName] = timeDiff.toString()
            val msg = EventMsg().apply {
                mode = "multi"
                action = Action.UPDATE_STATUS_CHANGE
            }
            // The event is posted while lock is still held.
            EventBus.getDefault().post(msg)
        }
    }
    /**
     * Merges a pushed value for one port of a slot (pos 1 to 40) or of the main state (pos 0) into
     * the stored string. Nothing happens when the stored string is empty. Each path that writes
     * posts UPDATE_STATUS_CHANGE, and the non-BLE sub-device paths also record timeDiff in map.
     */
    fun setParamByAddrPort(pos: Int, port: Int, status: String, timeDiff: Long) {
        synchronized(lock) {
            if (pos > 40) return
            val paramName = if (pos == 0) "state" else if (pos < 10) "D0$pos" else "D$pos"
            val field = this.javaClass.getDeclaredField(paramName)
            val localValue = field.get(this) as String
            if (localValue.isNotEmpty()) {
                if (pos == 0) {
                    val mainDevice = Business.getMainDevice(MID)

                    // The main state is merged only for BLE main devices. No main device, or a
                    // stored value without "#", leaves it as is.
                    if (mainDevice != null && !Business.isBleDevice(
                            mainDevice.pcode,
                            mainDevice.modelCode
                        )
                    ) {
                        //同步数据不处理普通main设备主状态
                    } else if (mainDevice != null && localValue.indexOf("#") != -1) {
                        var newStatus = localValue
                        val head = localValue.substring(1,2)
                        val isV2 = if(head == "1") true else false
                        val welkinStatus = localValue.substring(3)
                        var dps = DpDeviceStatus.analyzeDpDeviceStatus(welkinStatus,isV2)
                        val modelByCode = GlobalModelUtils.findAndBindModelCode(mainDevice.modelCode)
                        if (modelByCode != null && status.isNotEmpty()) {
                            // status is split on commas, and only the part after the first comma
                            // is parsed, always as v1 dps; later parts are ignored. A status
                            // without a comma merges nothing, but the stored dps are still
                            // re-encoded, written and announced.
                            val statuses = ArrayList(status.split(","))
                            if (statuses.size >= 2) {
                                var afterArrayList = statuses[1]
                                val networkDps = DpDeviceStatus.analyzeDpDeviceStatus(afterArrayList, false)
                                // Each incoming dp overwrites stored dps with the same typeCode:
                                // in v1 every such dp, in v2 only the first whose model entry is
                                // on this port. For example, in v2 with stored dps of that code on
                                // ports 1 and 2, port 2 updates only the second. An incoming dp
                                // that overwrote nothing is appended.
                                networkDps.forEach { networkDp ->
                                    var flag = false
                                    for (dpDeviceStatus in dps) {
                                        if (networkDp.typeCode == dpDeviceStatus.typeCode) {
                                            if (!isV2) {
                                                dpDeviceStatus.typeValue = networkDp.typeValue
                                                flag =  true
                                            }else{
                                                if (modelByCode.dpList?.find { it.dpId == dpDeviceStatus.dpId }?.dpPort == port) {
                                                    dpDeviceStatus.typeValue = networkDp.typeValue
                                                    flag =  true
                                                    break
                                                }
                                            }
                                        }
                                    }
                                    if (!flag) dps.add(networkDp)
                                }
                            }
                            // Main devices other than BLE sensors pass their dps through
                            // DpCodec.fillSubDeviceStatuses with the main device's did before
                            // encoding.
                            if (!Business.isBleSensor(mainDevice.pcode, mainDevice.modelCode)){
                                DpCodec.fillSubDeviceStatuses(mainDevice.did, dps)
                            }
                            val encoded = DpCodec.encodeStatuses(dps, isV2)
                            // The stored three-character header is kept, so the first character
                            // and the version character stay as they were.
                            newStatus = localValue.substring(0, 3) + encoded
                            field.set(this, newStatus)
                            Logger2.logError(TAG, "setParamByAddrPort param=$newStatus")
                            val msg = EventMsg().apply {
                                mode = "multi"
                                action = Action.UPDATE_STATUS_CHANGE
                            }
                            EventBus.getDefault().post(msg)
                        }
                    }
                } else {
                    //子设备更新
                    val subDevice = Business.getSubDevice(MID,pos)
                    // A BLE sub-device uses the same merge as the main state, but only when its
                    // stored value contains "#". did must be non-null here, or the !! throws.
                    if (subDevice != null && Business.isBleDevice(subDevice.pcode, subDevice.modelCode)){
                        //蓝牙更新
                        if (localValue.indexOf("#") != -1) {
                            val head = localValue.substring(1,2)
                            val isV2 = if(head == "1") true else false
                            val welkinStatus = localValue.substring(3)
                            val dps = DpDeviceStatus.analyzeDpDeviceStatus(welkinStatus,isV2)
                            val modelByCode = GlobalModelUtils.findAndBindModelCode(subDevice.modelCode)
                            if (modelByCode != null && status.isNotEmpty()) {
                                val statuses = ArrayList(status.split(","))
                                if (statuses.size >= 2) {
                                    var afterArrayList = statuses[1]
                                    val networkDps = DpDeviceStatus.analyzeDpDeviceStatus(afterArrayList, false)
                                    networkDps.forEach { networkDp ->
                                        var flag = false
                                        for (dpDeviceStatus in dps) {
                                            if (networkDp.typeCode == dpDeviceStatus.typeCode) {
                                                if (!isV2) {
                                                    dpDeviceStatus.typeValue = networkDp.typeValue
                                                    flag =  true
                                                }else{
                                                    if (modelByCode.dpList?.find{ it.dpId == dpDeviceStatus.dpId }?.dpPort == port) {
                                                        dpDeviceStatus.typeValue = networkDp.typeValue
                                                        flag =  true
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                        if (!flag) dps.add(networkDp)
                                    }
                                }
                                DpCodec.fillSubDeviceStatuses(subDevice.did!!, dps)
                                val encoded = DpCodec.encodeStatuses(dps, isV2)
                                val newStatus = localValue.substring(0, 3) + encoded
                                field.set(this, newStatus)
                                Logger2.logError(TAG, "setParamByAddrPort param=$newStatus")
                                val msg = EventMsg().apply {
                                    mode = "multi"
                                    action = Action.UPDATE_STATUS_CHANGE
                                }
                                EventBus.getDefault().post(msg)
                            }
                        }
                    } else if (localValue.indexOf("#") == 2 || status.indexOf("#") == 2) {
                        //支持新版协议的温控器和普通dp设备处理状态更新
                        var newParam = status
                        // Dp form on either side: with a known sub-device, status itself must
                        // carry a "#" header and replaces the stored value after
                        // fillSubDeviceStatuses and re-encoding, so stored dps are not merged.
                        // Without a sub-device, status is stored as received.
                        if (subDevice != null) {
                            // Returning here skips the map update and the event.
                            if (status.indexOf("#") == -1) return
                            val headParam = status.substring(1,2)
                            val isV2Param = if(headParam == "1") true else false
                            val welkinStatusParam = status.substring(3)
                            val dps = DpDeviceStatus.analyzeDpDeviceStatus(welkinStatusParam,isV2Param)
                            if (subDevice.did != null) {
                                DpCodec.fillSubDeviceStatuses(subDevice.did!!, dps)
                            }
                            val encoded = DpCodec.encodeStatuses(dps, isV2Param)
                            val newStatus = status.substring(0, 3) + encoded
                            newParam = newStatus
                            field.set(this, newParam)
                            Logger2.logError(TAG, "param=$localValue,newStatus=$newStatus,timeDiff:$timeDiff")
                        }else {
                            field.set(this, newParam)
                            Logger2.logError(TAG, "param=$localValue,newStatus=$newParam,timeDiff:$timeDiff")
                        }

                        // The offset is recorded for both the sub-device and the raw path.
                        map[paramName] = timeDiff.toString()
                        val msg = EventMsg().apply {
                            mode = "multi"
                            action = Action.UPDATE_STATUS_CHANGE
                        }
                        EventBus.getDefault().post(msg)
                    }else {
                        // Old per-port form: the stored value is split on "|". Port 1's entry is
                        // "head;body" and only its body is replaced; any later entry is replaced
                        // whole. For example, "H;a|b|c" with port 2 and status "x" gives
                        // "H;a|x|c", and with port 1 it gives "H;x|b|c".
                        val list = localValue.split("|")
                        var localStatuses = arrayListOf<String>(*list.toTypedArray())
                        // A port beyond the stored count, or an entry whose shape does not fit its
                        // port (";" only in port 1), changes nothing and posts nothing.
                        if (localStatuses.size >= port) {
                            val portStr = localStatuses[port - 1]
                            val portArray = ArrayList(portStr.split(";",limit = 2))
                            if (port == 1 && portArray.size == 2) {
                                portArray[1] = status
                                localStatuses[port - 1] = portArray[0] + ";" + portArray[1]
                                var newStatus = ""
                                localStatuses.forEachIndexed { index, s -> newStatus += if (index == localStatuses.size - 1) s else "$s|" }
                                field.set(this, newStatus)
                                Logger2.logError(TAG, "timeDiff:$timeDiff")
                                map[paramName] = timeDiff.toString()
                                val msg = EventMsg().apply {
                                    mode = "multi"
                                    action = Action.UPDATE_STATUS_CHANGE
                                }
                                EventBus.getDefault().post(msg)
                            }else if (port > 1 && portArray.size == 1){
                                portArray[0] = status
                                localStatuses[port - 1] = portArray[0]
                                var newStatus = ""
                                localStatuses.forEachIndexed { index, s -> newStatus += if (index == localStatuses.size - 1) s else "$s|" }
                                field.set(this, newStatus)
                                Logger2.logError(TAG, "timeDiff:$timeDiff")
                                map[paramName] = timeDiff.toString()
                                val msg = EventMsg().apply {
                                    mode = "multi"
                                    action = Action.UPDATE_STATUS_CHANGE
                                }
                                EventBus.getDefault().post(msg)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges another instance into this one field by field. Returns true when any D field, or the
     * state of models not matched by matchesModelOrCode, is older there than here. The incoming
     * instance's sync thread is interrupted at the end.
     */
    fun updateStatus(status: DeviceStatus): Boolean {
        var needSync = false
        synchronized(lock) {
            // The other instance's updateTime is read by reflection, and a missing key counts as
            // time 0.
            val statusUpdateTime = status.javaClass.getDeclaredField("updateTime").get(status) as HashMap<String, Long>
            // Every declared field is visited, but only state, names starting with "D", softVer
            // and connected are handled. A reflection failure, or a NumberFormatException (a
            // subclass of IllegalArgumentException), skips just that field.
            this.javaClass.declaredFields.forEach{ field ->
                try {
                    field.isAccessible = true
                    when {
                        field.name == "state" -> {
                            val time = statusUpdateTime[field.name] ?: 0L

                            val mainDevice = Business.getMainDevice(MID)
                            val isCanForceUpdate = ProductModels.matchesModelOrCode(mainDevice?.pcode, mainDevice?.modelCode)
                            // Force-update models skip the incoming state only when neither its
                            // time nor its online timestamp is newer.
                            if (isCanForceUpdate) {
                                if (time <= (this.updateTime[field.name] ?: 0L) && status.onlineTimeStamp <= onlineTimeStamp) return@forEach
                                val value = field.get(status) ?: return@forEach
                                var innerValue = value as String
                                val field2 = this.javaClass.getDeclaredField(field.name)
                                val localValue = field2.get(this) as? String
                                if (localValue.isNullOrEmpty() ) {
                                    field2.isAccessible = true
                                    field2.set(this,innerValue)
                                    Logger2.logError(TAG, "localValue:null,resultParam:$innerValue, time:$time")
                                } else{
                                    // The first character of the stored state is read as a number.
                                    // A value above 1 is passed to getSensorBleRssi together with
                                    // the incoming state carrying that same first character, so
                                    // the stored RSSI dp and first character survive. For example,
                                    // stored "2..." and incoming "1..." give "2..." with the
                                    // stored RSSI.
                                    val pos = localValue.substring(0,1).toInt()
                                    val resultValue = if (pos > 1) {
                                        //分离设备信号rssi参数需特殊处理
                                        getSensorBleRssi(localValue, pos.toString() + innerValue.substring(1), mainDevice!!.modelCode)
                                    } else if (status.connected == "1") {
                                        // The incoming connected value replaces the incoming
                                        // first character. Example: "1" with incoming
                                        // "0,5,6" gives "1,5,6".
                                        status.connected + innerValue.substring(1)
                                    } else {
                                        innerValue
                                    }

                                    field2.isAccessible = true
                                    field2.set(this,resultValue)
                                    Logger2.logError(TAG, "localValue:$localValue,resultParam:$innerValue, time:$time")
                                }
                                // The incoming time is taken even when only the online timestamp
                                // was newer, so updateTime can move backwards here.
                                this.updateTime[field.name] = time
                                this.onlineTimeStamp = status.onlineTimeStamp
                            } else if (time >= (this.updateTime[field.name] ?: 0L) || status.onlineTimeStamp >= onlineTimeStamp) {
                                // For other models, the incoming state wins when either its time
                                // or its online timestamp is not older.
                                val value = field.get(status) ?: return@forEach
                                val innerValue = value as String
                                val field2 = this.javaClass.getDeclaredField(field.name)
                                field2.isAccessible = true
                                field2.set(this, innerValue)
                                this.updateTime[field.name] = time
                                this.onlineTimeStamp = status.onlineTimeStamp
                            } else if (time < (this.updateTime[field.name] ?: 0L)) {
                                // Reached only when both the state time and the online timestamp
                                // are older than the local ones; the state is then left unchanged.
                                needSync = true
                                Logger2.logError(TAG, "needSync:true, time:$time, updateTime[${field.name}]:${this.updateTime[field.name].toString()}")
                            }
                        }
                        field.name.startsWith("D") || field.name == "softVer" -> {
                            val time = statusUpdateTime[field.name] ?: 0L

                            // Any older D value sets needSync, even when the next check still lets
                            // it through.
                            if (time < (this.updateTime[field.name] ?: 0L) && field.name.startsWith("D")) {
                                needSync = true
                                Logger2.logError(TAG, "needSync:true, time:$time, updateTime[${field.name}]:${this.updateTime[field.name].toString()}")
                            }

                            // Skips when the incoming time is not newer, unless the incoming iotId
                            // differs while MID is the same. For example, same MID, incoming time
                            // 50 against local 80, and a different iotId: the older value is still
                            // written and updateTime drops to 50.
                            if (time <= (this.updateTime[field.name] ?: 0L) && (status.iotId == this.iotId || status.MID != this.MID) ) return@forEach
                            val value = field.get(status) ?: return@forEach
                            val innerValue = value as String

                            val field2 = this.javaClass.getDeclaredField(field.name)
                            field2.isAccessible = true
                            field2.set(this, innerValue)

                            this.updateTime[field.name] = time
                        }
                        field.name == "connected" -> {
                            val mainDevice = Business.getMainDevice(MID)
                            val isCanForceUpdate = ProductModels.matchesModelOrCode(mainDevice?.pcode, mainDevice?.modelCode)
                            // connected is copied only for models matched by matchesModelOrCode.
                            if (!isCanForceUpdate) return@forEach
                            val value = field.get(status)
                            if (value != connected) {
                                val innerValue = value as String
                                connected = innerValue
                            }
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                }
            }
            // iotId follows the other instance only when the MIDs match, while timeStamp is always
            // copied.
            if (iotId != status.iotId && MID == status.MID) iotId = status.iotId
            timeStamp = status.timeStamp
            // Stops the merged instance's sync thread; this instance's thread keeps running.
            status.interrupt()
        }
        return needSync
    }

    /**
     * Interrupts the DeviceStatusSyncThread started in init. updateStatus calls this on each
     * instance it merges.
     */
    fun interrupt() {
        thread.interrupt()
    }

    /**
     * Applies a server query result. Each entry of subDeviceStatus is matched by id to a field and
     * written when its time is newer than updateTime, after the same timer checks used elsewhere.
     * Entries with id "connected" are not applied on their own; the state entry reads them.
     */
    fun updateValue(data: QueryDeviceStatus) {
        synchronized(lock) {
            data.subDeviceStatus.forEach{ param ->
                try {
                    when {
                        param.id == "state" -> {
                            var isUpdate = true
                            if (param.time != null) {
                                // Strictly newer only. An equal, older or absent time falls
                                // through to the isUpdate block below.
                                if (param.time!! > (this.updateTime[param.id] ?: 0L)) {
                                    val field = this.javaClass.getDeclaredField(param.id)
                                    field.isAccessible = true
                                    var onlineSatus = "0"
                                    var onlineTime = 0L
                                    var onlineSta = arrayListOf<QueryDParam>()
                                    // Every connected entry is scanned, and the last one sets
                                    // onlineSatus, connected and onlineTime. With no connected
                                    // entry, onlineSatus stays "0".
                                    data.subDeviceStatus.forEach{ onlineParam ->
                                        if (onlineParam.id == "connected") {
                                            onlineSta.add(onlineParam)
                                        }
                                    }
                                    onlineSta.forEach{ onlineParam ->
                                        onlineSatus = onlineParam.value ?: "0"
                                        connected = onlineSatus
                                        onlineTime = onlineParam.time ?: 0L
                                    }

                                    // With no main device bean for MID, this entry is skipped
                                    // entirely, including updateTime and map.
                                    val mainDevice = Business.getMainDeviceBean(Business.deviceList,MID) ?: return@forEach

                                    // isPanelSupported selects the dp form with a three-character
                                    // header; other models use the comma form.
                                    val isV2 = ProductModels.isPanelSupported(mainDevice.modelCode)
                                    if (isV2) {
                                        // Only a value with "#" at index 2 is stored as dp data.
                                        // Anything else becomes the empty placeholder
                                        // "<online>0#".
                                        if (param.value != null && param.value!!.isNotEmpty() && param.value!!.indexOf("#") == 2) {
                                            var innerValue = checkBleEndTime(param.value!!,mainDevice.pcode,mainDevice.modelCode) ?: param.value!!

                                            val localValue = field.get(this) as? String
                                            if (localValue.isNullOrEmpty()) {
                                                // The first character of the value is replaced by
                                                // onlineSatus. For example, "01#xyz" with online "1"
                                                // becomes "11#xyz".
                                                field.set(this, onlineSatus + innerValue.substring(1,innerValue.length))
                                                Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                            }else{
                                                innerValue = dpStatusCheckTwiceStatus(innerValue,localValue,mainDevice.modelCode)

                                                // The whole strings are compared, first character
                                                // included.
                                                if (innerValue == localValue) {
                                                    Logger2.logError(TAG, "状态不变,丢弃这次状态变化:result:$innerValue")
                                                    isUpdate = false
                                                }else{
                                                    field.set(this, onlineSatus + innerValue.substring(1,innerValue.length))
                                                    Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                                }
                                            }
                                        }else{
                                            // An unusable value still marks the device online or
                                            // offline through the first character.
                                            field.set(this, onlineSatus + "0#")
                                        }
                                    }else {
                                        if (param.value == null) {
                                            // A null value becomes "<online>,0,0".
                                            field.set(this,onlineSatus + ",0,0")
                                        }else{
                                            field.set(this, onlineSatus + "," + param.value)
                                        }
                                    }
                                    timeStamp = param.time!!
                                    // onlineTimeStamp takes the later of the state time and the
                                    // connected time.
                                    onlineTimeStamp = maxOf(param.time!!, onlineTime)
                                    // Cleared so that the placeholder block below does not run
                                    // after a newer state was handled.
                                    isUpdate = false
                                }
                            }
                            // Reached when the state has no time or is not newer. For each
                            // connected entry, state is replaced by an empty placeholder
                            // ("<online>0#" for panel-supported models, "<online>,0,0" otherwise),
                            // and onlineTimeStamp takes that entry's time. With no connected
                            // entry, nothing is written.
                            if (isUpdate) {
                                val field = this.javaClass.getDeclaredField(param.id)
                                field.isAccessible = true
                                var onlineSatus = "0"
                                val onlineSta = arrayListOf<QueryDParam>()
                                data.subDeviceStatus.forEach{ onlineParam ->
                                    if (onlineParam.id == "connected") {
                                        onlineSta.add(onlineParam)
                                    }
                                }
                                onlineSta.forEach{ onlineParam ->
                                    onlineSatus = onlineParam.value ?: "0"
                                    connected = onlineSatus
                                    Business.getMainDeviceBean(Business.deviceList,MID)?.apply{
                                        if (ProductModels.isPanelSupported(this.modelCode)){
                                            field.set(this@DeviceStatus, onlineSatus + "0#")
                                        }else {
                                            field.set(this@DeviceStatus, onlineSatus + ",0,0")
                                        }
                                        this@DeviceStatus.onlineTimeStamp = onlineParam.time ?: 0L
                                    }
                                }
                            }

                            // Runs for every state entry that gets this far, so a null time stores
                            // 0 and an older time replaces a newer one. The offset is always
                            // Business.apiTimeDiff.
                            updateTime[param.id] = param.time ?: 0L
                            map[param.id] = Business.apiTimeDiff.toString()
                        }
                        param.id.startsWith("D") || param.id == "softVer" -> {
                            var isUpdate = true
                            if (param.time != null) {
                                // D and softVer entries without a time, or not newer than
                                // updateTime, are ignored completely.
                                if (param.time!! > (this.updateTime[param.id] ?: 0L)) {
                                    val field = this.javaClass.getDeclaredField(param.id)
                                    field.isAccessible = true
                                    // softVer is written by reflection, which bypasses its setter,
                                    // so the main-device update is repeated here by hand.
                                    if (param.id == "softVer") {
                                        field.set(this,param.value)

                                        if (!param.value.isNullOrEmpty()) {
                                            val mainDevice = Business.getMainDevice(MID)
                                            if (mainDevice != null) {
                                                mainDevice.softVer = param.value!!
                                                Business.updateMainDevice(mainDevice)
                                                AppUtils.saveMainDevice(mainDevice)
                                            }
                                        }
                                    }else {
                                        // The slot number comes from the entry id, so "D07" gives
                                        // 7.
                                        val pos = param.id.replace("D", "").toInt()

                                        val sub = Business.getSubDevice(MID, pos)
                                        val pCode = sub?.pcode ?: -1
                                        val modelCode = sub?.modelCode ?: -1
                                        // Listed product codes may use the dp form or the older
                                        // per-port form. Other sub-devices go to isNormalDpDevice
                                        // or are stored as received.
                                        if (pCode == ProductModels.thermostatHtv103Frf.pCode || pCode == ProductModels.thermostatHtv203Frf.pCode || pCode == ProductModels.panelHtp115Frf.pCode || pCode == ProductModels.thermostatHtv0537Frf.pCode || pCode == ProductModels.thermostatHtv0540Frf.pCode || pCode == ProductModels.thermostatHtv0542Frf.pCode) {
                                            if (param.value != null && param.value!!.indexOf("#") == 2) {
                                                var innerValue = param.value!!
                                                innerValue = checkBleEndTime(
                                                    innerValue,
                                                    pCode,
                                                    sub!!.modelCode
                                                ) ?: param.value!!


                                                var localValue = field.get(this) as? String
                                                // localValue may be null or empty, in which case
                                                // dpStatusCheckTwiceStatus returns innerValue
                                                // unchanged.
                                                innerValue = dpStatusCheckTwiceStatus(
                                                    innerValue,
                                                    localValue,
                                                    sub!!.modelCode
                                                )

                                                if (localValue.isNullOrEmpty()) {
                                                    field.set(this, "$innerValue")
                                                    Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                                } else {
                                                    if (innerValue == localValue) {
                                                        isUpdate = false
                                                        Logger2.logError(TAG,"状态不变,丢弃这次状态变化:result:$innerValue")
                                                    } else {
                                                        field.set(this, "$innerValue")
                                                        Logger2.logError(TAG,"更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                                    }
                                                }
                                            } else {
                                                // Old form: each port with at least five fields gets
                                                // the same expiry and clamp as in checkData.
                                                // checkEndTime then keeps stored times that are
                                                // within 5 of the new ones. A null value is stored
                                                // as is.
                                                var arrayList = ArrayList<String>()
                                                if (param.value != null) {
                                                    arrayList = ArrayList(param.value!!.split(";"))
                                                }
                                                if (arrayList.size >= 2) {
                                                    val arrays =
                                                        ArrayList<String>(arrayList[1].split("|"))
                                                    arrayList[1] = ""
                                                    arrays.forEachIndexed { index, s ->
                                                        val array = ArrayList<String>(s.split(","))
                                                        if (array.size >= 5) {
                                                            val validApiTimeStamp =
                                                                System.currentTimeMillis() / 1000
                                                            val diffTime = getParamTimeDiff(pos)
                                                            val runTime = array[0].toInt()
                                                            val startTime = array[3].toLong() - diffTime
                                                            val durationTime = array[4].toInt()

                                                            if (runTime != 0 && startTime <= validApiTimeStamp - 1) {
                                                                //时间已过 改为未运行
                                                                array[0] = "0"
                                                                array[3] = "0"
                                                                array[4] = "0"
                                                                var joined = ""
                                                                array.forEachIndexed{
                                                                        index1, s1 -> joined += if (index1 == array.size - 1) s1 else "$s1,"
                                                                }
                                                                arrays[index] = joined
                                                            } else if (runTime != 0) {
                                                                val diffStartTime = startTime - validApiTimeStamp
                                                                if (diffStartTime > durationTime) {
                                                                    val validEndApiTimeStamp = validApiTimeStamp + durationTime
                                                                    val validEndTime = validEndApiTimeStamp + diffTime
                                                                    array[3] = validEndTime.toString()
                                                                    var joined = ""
                                                                    array.forEachIndexed{
                                                                            index1, s1 -> joined += if (index1 == array.size-1) s1 else "$s1,"
                                                                    }
                                                                    arrays[index] = joined
                                                                }
                                                            }
                                                        }
                                                        // Every port is appended, changed or not, with "|"
                                                        // between ports.
                                                        arrayList[1] += arrays[index] + if (index == arrays.size-1) "" else "|"
                                                    }

                                                    // Any section after a second ";" in param.value is
                                                    // dropped.
                                                    val newValue = arrayList[0] + ";" + arrayList[1]
                                                    val localValue = field.get(this) as? String
                                                    if (localValue.isNullOrEmpty()) {
                                                        // With no stored value, the raw param.value is
                                                        // stored, not newValue.
                                                        field.set(this, param.value)
                                                    } else {
                                                        val result = checkEndTime(localValue, newValue)
                                                        if (result == localValue) {
                                                            isUpdate = false
                                                            Logger2.logError(TAG, "状态不变,丢弃这次状态变化:result:$result")
                                                        } else {
                                                            field.set(this, result)
                                                            Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$result")
                                                        }
                                                    }
                                                } else {
                                                    field.set(this, param.value)
                                                }
                                            }
                                        } else if (Business.isNormalDpDevice(pCode, modelCode)) {
                                            // A null value writes nothing here, though updateTime
                                            // still moves to the new time below.
                                            if (param.value != null) {
                                                var innerValue = param.value!!
                                                innerValue = checkBleEndTime(innerValue,pCode,sub!!.modelCode) ?: param.value!!

                                                var localValue = field.get(this) as? String
                                                innerValue = dpStatusCheckTwiceStatus(innerValue,localValue,sub!!.modelCode)

                                                if (localValue.isNullOrEmpty()) {
                                                    field.set(this, "$innerValue")
                                                    Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                                } else {
                                                    if (innerValue == localValue) {
                                                        isUpdate = false
                                                        Logger2.logError(TAG, "状态不变,丢弃这次状态变化:result:$innerValue")
                                                    } else {
                                                        field.set(this, "$innerValue")
                                                        Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                                    }
                                                }
                                            }
                                        } else {
                                            // Unrecognised sub-devices take the value as received,
                                            // null included.
                                            field.set(this, param.value)
                                        }
                                    }
                                    // updateTime advances for every newer entry, but the offset is
                                    // refreshed only when the value was not dropped as unchanged.
                                    updateTime[param.id] = param.time!!
                                    if (isUpdate) {
                                        map[param.id] = Business.apiTimeDiff.toString()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun updateValue(data: RecDeviceStatus) {
        // Applies a RecDeviceStatus by walking its declared fields. Fields named state, D... or
        // softVer must hold a DParam, which is taken only when its time is newer than updateTime.
        // A DParam with a null time throws NullPointerException; that exception is not among those
        // caught, so it ends the whole update.
        synchronized(lock) {
            val fields = RecDeviceStatus::class.java.declaredFields
            fields.forEachIndexed{ index, fe ->
                var isUpdate = true
                try {
                    fe.isAccessible = true
                    when {
                        fe.name == "state" || fe.name.startsWith("D") || fe.name == "softVer" -> {
                            if (fe.get(data as Any) == null) return@forEachIndexed
                            val param = fe.get(data as Any) as DParam
                            Logger2.logError(TAG, "${fe.name}  dParam.time:${param.time}, updateTime:${updateTime[fe.name].toString()}")
                            // An equal time counts as stale here.
                            if (param.time!! <= (this.updateTime[fe.name] ?: 0L)) return@forEachIndexed

                            val field = this.javaClass.getDeclaredField(fe.name)
                            field.isAccessible = true
                            when {
                                fe.name == "state" -> {
                                    val mainDevice = Business.getMainDeviceBean(Business.deviceList,MID) ?: return@forEachIndexed
                                    val isV2 = ProductModels.isPanelSupported(mainDevice.modelCode)

                                    if (isV2) {
                                        var innerValue = checkBleEndTime(param.value!!,mainDevice.pcode,mainDevice.modelCode) ?: param.value!!

                                        var localValue = field.get(this) as? String
                                        if (localValue.isNullOrEmpty()) {
                                            field.set(this, "$innerValue")
                                            Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                        }else{
                                            // BLE sensors use the connected and RSSI handling also
                                            // found in updateStatus, with this instance's
                                            // connected value. Other models use
                                            // dpStatusCheckTwiceStatus.
                                            if (Business.isBleSensor(mainDevice.pcode, mainDevice.modelCode)) {
                                                // A non-digit first character throws
                                                // NumberFormatException, which is caught below as an
                                                // IllegalArgumentException. The field is then
                                                // skipped without updating updateTime.
                                                val pos = localValue.substring(0,1).toInt()
                                                if (pos > 1) {
                                                    //分离设备信号rssi参数需特殊处理
                                                    innerValue = getSensorBleRssi(localValue, pos.toString() + innerValue.substring(1), mainDevice.modelCode)
                                                } else  if (connected == "1") {
                                                    innerValue = connected + innerValue.substring(1)
                                                }
                                            }else{
                                                innerValue = dpStatusCheckTwiceStatus(innerValue,localValue,mainDevice.modelCode)
                                            }


                                            if (innerValue == localValue) {
                                                Logger2.logError(TAG, "状态不变,丢弃这次状态变化:result:$innerValue")
                                            }else{
                                                field.set(this, "$innerValue")
                                                Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                            }
                                        }
                                    }else {
                                        // Models without panel support get "1," plus the value, so
                                        // on this path the first character is always 1.
                                        field.set(this, "1" + "," + param.value)
                                    }
                                    // onlineTimeStamp follows the state time whether or not the
                                    // value changed.
                                    onlineTimeStamp = param.time!!
                                }
                                fe.name != "softVer" -> {
                                    var innerValue = param.value!!
                                    val pos = fe.name.replace("D", "").toInt()

                                    val sub = Business.getSubDevice(MID, pos)
                                    val pCode = sub?.pcode ?: -1
                                    val modelCode = sub?.modelCode ?: -1
                                    // Same five product codes as in checkData. The branches below
                                    // follow the QueryDeviceStatus overload, except that
                                    // param.value is assumed non-null.
                                    if (pCode == ProductModels.thermostatHtv103Frf.pCode || pCode == ProductModels.thermostatHtv203Frf.pCode || pCode == ProductModels.panelHtp115Frf.pCode || pCode == ProductModels.thermostatHtv0540Frf.pCode || pCode == ProductModels.thermostatHtv0542Frf.pCode) {
                                        if (param.value!!.indexOf("#") == 2) {
                                            innerValue = checkBleEndTime(innerValue,pCode,sub!!.modelCode) ?: param.value!!

                                            var localValue = field.get(this) as? String
                                            innerValue = dpStatusCheckTwiceStatus(innerValue,localValue,sub!!.modelCode)
                                            if (localValue.isNullOrEmpty()) {
                                                field.set(this, "$innerValue")
                                                Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                            } else {
                                                if (innerValue == localValue) {
                                                    isUpdate = false
                                                    Logger2.logError(TAG, "状态不变,丢弃这次状态变化:result:$innerValue")
                                                } else {
                                                    field.set(this, "$innerValue")
                                                    Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                                }
                                            }
                                        } else {
                                            // The old-form expiry, clamp and checkEndTime merge
                                            // match the QueryDeviceStatus overload; sections after
                                            // a second ";" are dropped.
                                            var arrayList = ArrayList<String>(param.value!!.split(";"))
                                            if (arrayList.size >= 2) {
                                                val arrays =
                                                    ArrayList<String>(arrayList[1].split("|"))
                                                arrayList[1] = ""
                                                arrays.forEachIndexed { index, s ->
                                                    val array = ArrayList<String>(s.split(","))
                                                    if (array.size >= 5) {
                                                        val validApiTimeStamp =
                                                            System.currentTimeMillis() / 1000
                                                        val diffTime = getParamTimeDiff(pos)
                                                        val runTime = array[0].toInt()
                                                        val startTime = array[3].toLong() - diffTime
                                                        val durationTime = array[4].toInt()

                                                        if (runTime != 0 && startTime <= validApiTimeStamp - 1) {
                                                            //时间已过 改为未运行
                                                            array[0] = "0"
                                                            array[3] = "0"
                                                            array[4] = "0"
                                                            var joined = ""
                                                            array.forEachIndexed{
                                                                    index1, s1 -> joined += if (index1 == array.size - 1) s1 else "$s1,"
                                                            }
                                                            arrays[index] = joined
                                                        } else if (runTime != 0) {
                                                            val diffStartTime = startTime - validApiTimeStamp
                                                            if (diffStartTime > durationTime) {
                                                                val validEndApiTimeStamp = validApiTimeStamp + durationTime
                                                                val validEndTime = validEndApiTimeStamp + diffTime
                                                                array[3] = validEndTime.toString()
                                                                var joined = ""
                                                                array.forEachIndexed{
                                                                        index1, s1 -> joined += if (index1 == array.size-1) s1 else "$s1,"
                                                                }
                                                                arrays[index] = joined
                                                            }
                                                        }
                                                    }
                                                    arrayList[1] += arrays[index] + if (index == arrays.size-1) "" else "|"
                                                }

                                                innerValue = arrayList[0] + ";" + arrayList[1]

                                                var localValue = field.get(this) as? String
                                                if (localValue.isNullOrEmpty()) {
                                                    field.set(this, param.value)
                                                } else {
                                                    innerValue = checkEndTime(localValue, innerValue)
                                                    if (innerValue == localValue) {
                                                        isUpdate = false
                                                        Logger2.logError(TAG, "状态不变,丢弃这次状态变化:result:$innerValue")
                                                    } else {
                                                        field.set(this, innerValue)
                                                        Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                                    }
                                                }
                                            } else {
                                                field.set(this, param.value)
                                            }
                                        }
                                    } else if (Business.isNormalDpDevice(pCode,modelCode)){
                                        innerValue = checkBleEndTime(innerValue,pCode,sub!!.modelCode) ?: param.value!!

                                        var localValue = field.get(this) as? String
                                        innerValue = dpStatusCheckTwiceStatus(innerValue,localValue,sub!!.modelCode)

                                        if (localValue.isNullOrEmpty()) {
                                            field.set(this, "$innerValue")
                                            Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                        } else {
                                            if (innerValue == localValue) {
                                                isUpdate = false
                                                Logger2.logError(TAG, "状态不变,丢弃这次状态变化:result:$innerValue")
                                            } else {
                                                field.set(this, "$innerValue")
                                                Logger2.logError(TAG, "更新状态,localValue:$localValue,netValue:${param.value},result:$innerValue")
                                            }
                                        }
                                    } else {
                                        field.set(this, param.value)
                                    }
                                }
                                else -> {
                                    field.set(this, param.value)

                                    if (!param.value.isNullOrEmpty()) {
                                        val mainDevice = Business.getMainDevice(MID)
                                        if (mainDevice != null) {
                                            mainDevice.softVer = param.value!!
                                            Business.updateMainDevice(mainDevice)
                                            AppUtils.saveMainDevice(mainDevice)
                                        }
                                    }
                                }
                            }

                            Logger2.logError(TAG, "timeDiff:${data.timeDiff}")
                            // updateTime advances even when the value was dropped as unchanged.
                            updateTime[fe.name] = param.time!!
                            Logger2.logError(TAG, "${fe.name} time:${updateTime[fe.name].toString()}")
                            // Offset in seconds from now to the entry time, rounded half up. For
                            // example, time 10500 ms against now 4000 ms gives 6.5, stored as "7".
                            // isUpdate is cleared only in the D branches, so state and softVer
                            // always refresh it.
                            if (isUpdate) {
                                map[fe.name] = BigDecimal((param.time!! - System.currentTimeMillis()) / 1000.0)
                                    .setScale(0, BigDecimal.ROUND_HALF_UP).toString()
                            }
                        }
                        else -> return@forEachIndexed
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun toLog(): String {
        // Builds a one-line dump of "{name ='value', time = t}," pieces for a non-empty state
        // (with onlineTimeStamp), D01 to D40 and propVer. A slot with no recorded time shows null,
        // and D41 is never included. The dump is read without lock.
        var mlog = ""

        val field0 = DeviceStatus::class.java.getDeclaredField("state")
        val value0 = field0.get(this) as? String
        if (!value0.isNullOrEmpty()) {
            val updateTime0 = updateTime["state"]
            mlog += "{state ='$value0', time = ${updateTime0}, onlineTimeStamp = $onlineTimeStamp},"
        }
        // Only 1 to 40 are listed, matching the name pattern used by getParam.
        for (i in 1..40) {
            val name = if (i < 10) {
                "D0$i"
            } else {
                "D$i"
            }
            val field = DeviceStatus::class.java.getDeclaredField(name)
            val value = field.get(this) as? String
            if (!value.isNullOrEmpty()) {
                val updateTime = updateTime[name]
                mlog += "{${field.name} ='$value', time = ${updateTime.toString()}},"
            }
        }
        val field4 = DeviceStatus::class.java.getDeclaredField("propVer")
        val value4 = field4.get(this) as? String
        if (!value4.isNullOrEmpty()) {
            mlog += "{propVer ='$value4'},"
        }

        return mlog
    }
}
