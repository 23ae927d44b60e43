/*
 * A background thread that repeatedly walks the reflected fields of one DeviceStatus while holding
 * its lock and rewrites aged values in place. Only the main-device field named state and
 * sub-device port fields whose names start with D are acted on, and the rule used is picked from
 * the device's pcode and modelCode looked up through Business. Values are either replaced by what
 * checkBleEndTime returns, trimmed or reset once an end time has passed, or switched to an offline
 * form when no update arrived for over a minute. A pass that changed anything posts one
 * UPDATE_STATUS_CHANGE event on EventBus, and offline rewrites also post a disconnect event.
 * Between passes it sleeps one second, and interrupt ends the loop.
 */
package device.sync

import org.greenrobot.eventbus.EventBus

import app.device2.ProductModels
import app.util2.Logger2
import app.dispatch9.StatusCache
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DeviceStatus
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

/**
 * 本地状态更新定时器
 */
class DeviceStatusSyncThread(
    val status: DeviceStatus
) : Thread() {
    /**
     * Loop condition for run; cleared by interrupt and by an InterruptedException, after which the
     * loop stops at its next check.
     */
    var running = true
    /**
     * Thread.interrupt runs first so a sleeping loop wakes with InterruptedException; clearing
     * running also stops the loop if the interrupt lands during a pass.
     */
    override fun interrupt() {
        super.interrupt()
        Logger2.logDebug(status.TAG, "$status interrupt")
        running = false
    }

    override fun run() {
        super.run()
        while (running) {
            try {
                // The whole pass runs holding status.lock, so other code synchronizing on the same
                // lock never sees a field half-rewritten.
                synchronized(status.lock) {
                    var hasChanged = false
                    // Every declared field of DeviceStatus is visited; isAccessible lets private
                    // fields be read and written, and fields that are neither state nor D-prefixed
                    // reach the final continue untouched.
                    val fArr = DeviceStatus::class.java.declaredFields
                    for (field in fArr) {
                        field.isAccessible = true
                        if (field.name == "state") {  // 主设备
                            // A missing main device skips only this field; the D fields are still
                            // checked in the same pass.
                            val device =
                                Business.getMainDevice(status.MID) ?: continue
                            // Models not matched by matchesModelOrCode never get the offline rule;
                            // of those, only the five listed thermostat models are refreshed
                            // through checkBleEndTime and all others are left as they are.
                            if (!ProductModels.matchesModelOrCode(
                                    device.pcode,
                                    device.modelCode
                                )
                            ) {
                                if (device.modelCode == ProductModels.thermostatHtp149W.modelCode || device.modelCode == ProductModels.thermostatHtv124Lt.modelCode || device.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode || device.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode || device.modelCode == ProductModels.thermostatHtp159W.modelCode) {
                                    val local = field[status] as String
                                    val result = status.checkBleEndTime(
                                        local,
                                        device.pcode,
                                        device.modelCode
                                    )
                                    if (result == null || result.isEmpty()) { // 本地无需要更新的数据
                                        continue
                                    }
                                    // Writes the checked value back into the state field of the
                                    // shared DeviceStatus and marks the pass as changed.
                                    field[status] = result
                                    Logger2.logDebug(
                                        status.TAG,
                                        "定时更新主设备状态,local:$local,result:$result"
                                    )
                                    hasChanged = true
                                }
                                continue
                            }
                            // 主设备离线状态
                            val time = status.updateTime[field.name]
                            val local = field[status] as String
                            // Without a stored time under this field name the offline rule cannot
                            // be evaluated, so the value stays.
                            if (time == null) {
                                continue
                            }
                            // Only values beginning with 21# are candidates for the offline
                            // rewrite; anything else is left unchanged.
                            if (local.isNotEmpty() && local.startsWith("21#")) {
                                val now = System.currentTimeMillis()
                                // now is in milliseconds and apiTimeDiff is multiplied by 1000, so
                                // it is applied as an offset in seconds.
                                val utcTimeNow = now + Business.apiTimeDiff * 1000
                                // Values recorded within the last 60000 ms are kept: stored time
                                // 1000000 with adjusted now 1060000 still skips, 1060001 rewrites.
                                if (utcTimeNow - time <= 60000) {
                                    continue
                                }
                                // Only the first character changes: it becomes 1 when connected is
                                // 1 and 0 otherwise, so 21#x turns into 11#x or 01#x.
                                val offlineValue: String = if (status.connected == "1") {
                                    status.connected + local.substring(1)
                                } else {
                                    "0" + local.substring(1)
                                }
                                field[status] = offlineValue
                                Logger2.logDebug(
                                    status.TAG,
                                    "离线通知,定时更新主设备状态,result:$offlineValue"
                                )
                                hasChanged = true
                                // Apart from the pass-wide update event, an offline rewrite
                                // immediately posts a disconnect event carrying the main device's
                                // did.
                                val eventMsg = EventMsg()
                                eventMsg.mode = "multi"
                                eventMsg.action = Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC
                                eventMsg.data1 = device.did
                                EventBus.getDefault().post(eventMsg)
                            }
                            continue
                        }
                        val key = field.name
                        if (key.startsWith("D")) {
                            val value = field[status] as? String
                            if (value.isNullOrEmpty()) {
                                continue
                            }
                            // The port number is what is left after removing every D, e.g. D3
                            // gives 3; anything non-numeric throws NumberFormatException, caught
                            // below, which abandons the rest of the pass.
                            val port = key.replace("D", "").toInt()
                            // A port with no registered sub-device is skipped.
                            val device = Business.getSubDevice(status.MID, port) ?: continue
                            val pcode = device.pcode
                            val modelCode = device.modelCode
                            if (pcode == ProductModels.thermostatHtv103Frf.pCode || pcode == ProductModels.thermostatHtv203Frf.pCode || pcode == ProductModels.panelHtp115Frf.pCode || pcode == ProductModels.thermostatHtv0540Frf.pCode || pcode == ProductModels.thermostatHtv0542Frf.pCode) {
                                // For these five pcodes a value whose # is not at index 2 is
                                // parsed and aged here, while one with # at index 2 goes through
                                // checkBleEndTime further down.
                                if (value.indexOf('#', 0) != 2) {
                                    // Expected shape is head;entry|entry|... with comma-separated
                                    // entries; a value with fewer than two segments is left as is.
                                    val split = value.split(";")
                                    val portValueList = ArrayList(split)
                                    if (portValueList.size >= 2) {
                                        val statusList =
                                            portValueList[1]
                                            .split("|")
                                        val statusArrayList =
                                            ArrayList(statusList)
                                        for (j in statusArrayList.indices) {
                                            val statusItemList =
                                                statusArrayList[j]
                                                .split(",")
                                            val statusItemArrayList =
                                                ArrayList(statusItemList)
                                            // Entries with fewer than five comma fields are left
                                            // unchanged.
                                            if (statusItemArrayList.size >= 5) {
                                                val curUtcTime =
                                                    System.currentTimeMillis() / 1000
                                                // The port's param time diff is subtracted from
                                                // field 3 before it is compared with the current
                                                // time in seconds.
                                                val paramTimeDiff =
                                                    status.getParamTimeDiff(port)
                                                // Inside this block status is the Int from field 0
                                                // and shadows the DeviceStatus; the write after the
                                                // loop still targets the DeviceStatus.
                                                val status = statusItemArrayList[0].toInt()
                                                val time =
                                                    statusItemArrayList[3].toLong() - paramTimeDiff
                                                // A non-zero entry resets once its shifted time is
                                                // at least 5 s past: time 1000 with now 1005 gives
                                                // 1004 <= 1004 and resets, now 1004 does not; fields
                                                // 0, 3 and 4 become 0.
                                                if (status != 0 && time + 4 <= curUtcTime - 1) {
                                                    statusItemArrayList[0] = "0"
                                                    statusItemArrayList[3] = "0"
                                                    statusItemArrayList[4] = "0"
                                                    var tempResult = ""
                                                    // Rejoins the fields with commas and no trailing
                                                    // comma, e.g. 0,a,b,0,0.
                                                    for (k in statusItemArrayList.indices) {
                                                        tempResult += if (k == statusItemArrayList.size - 1) {
                                                            statusItemArrayList[k]
                                                        } else {
                                                            statusItemArrayList[k] + ","
                                                        }
                                                    }
                                                    statusArrayList[j] = tempResult
                                                    hasChanged = true
                                                }
                                            }
                                        }
                                        // hasChanged covers the whole pass, so this port is also
                                        // rebuilt when only an earlier field changed; the rebuild
                                        // keeps segments 0 and 1 only, entries joined by |.
                                        if (hasChanged) {
                                            portValueList[1] = ""
                                            for (i in statusArrayList.indices) {
                                                portValueList[1] =
                                                    if (i == statusArrayList.size - 1
                                                    ) {
                                                        (portValueList[1]
                                                            + statusArrayList[i])
                                                    } else {
                                                        (portValueList[1]
                                                            + statusArrayList[i] + "|")
                                                    }
                                            }
                                            field[status] =
                                                portValueList[0] + ";" + portValueList[1]
                                        }
                                    }
                                    // Values of this form never reach checkBleEndTime, whether or
                                    // not they parsed.
                                    continue
                                }
                                // A # at index 2 routes the value through checkBleEndTime, as for
                                // the main-device thermostats.
                                val local = field[status] as String
                                val result =
                                    status.checkBleEndTime(local, pcode, modelCode)
                                if (result == null || result.isEmpty()) { // 本地无需要更新的数据
                                    continue
                                }
                                field[status] = result
                                hasChanged = true
                                continue
                            }
                            // For the irrigator pcode, the listed irrigator models and HIC1200W
                            // panels use the end-time rule below; other models with this pcode are
                            // handled only if Business treats them as normal dp devices.
                            if (pcode == ProductModels.multiZoneIrrigator.pCode) {
                                if (modelCode == ProductModels.multiZoneIrrigator.modelCode || modelCode == ProductModels.multiZoneIrrigatorSecond.modelCode || modelCode == ProductModels.multiZoneIrrigatorThird.modelCode || ProductModels.isHic1200WPanel(
                                        modelCode
                                    )
                                ) {
                                    val local = field[status] as String
                                    if (local.indexOf('#', 0) == 2) {
                                        val result =
                                            status.checkBleEndTime(local, pcode, modelCode)
                                        if (result == null || result.isEmpty()) { // 本地无需要更新的数据
                                            continue
                                        }
                                        field[status] = result
                                        hasChanged = true
                                        continue
                                    }
                                    // 结束时间已过则只保留端口部分
                                    val arrayList = local.split(";")
                                    val statusList: MutableList<String> =
                                        ArrayList(arrayList)
                                    // Values without a second segment, or whose second segment has
                                    // fewer than three comma fields, are kept.
                                    if (statusList.size < 2) {
                                        continue
                                    }
                                    val paramValueList =
                                        statusList[1].split(",")
                                    val paramList: MutableList<String> =
                                        ArrayList(paramValueList)
                                    if (paramList.size < 3) {
                                        continue
                                    }
                                    val curUtcTime = System.currentTimeMillis() / 1000
                                    val paramTimeDiff = status.getParamTimeDiff(port)
                                    val endTimeUtc = paramList[2].toLong()
                                    // The value stays while the end time in field 2 is no more
                                    // than 4 s behind: with now 1000 and diff 0 the threshold is
                                    // 996, so 996 keeps and 995 truncates.
                                    if (endTimeUtc >= curUtcTime + paramTimeDiff - 4) {
                                        continue
                                    }
                                    // Truncation keeps segment 0 plus a trailing semicolon and
                                    // drops every later segment.
                                    field[status] = statusList[0] + ";"
                                    hasChanged = true
                                    continue
                                }
                                if (!Business.isNormalDpDevice(pcode, modelCode)) {
                                    continue
                                }
                                val local = field[status] as String
                                val result =
                                    status.checkBleEndTime(local, pcode, modelCode)
                                if (result == null || result.isEmpty()) {
                                    continue
                                }
                                field[status] = result
                                hasChanged = true
                                continue
                            }
                            // BLE sensors and bz501B get the same one-minute offline rule as the
                            // main device, except the first character always becomes 0 regardless
                            // of connected.
                            if (Business.isBleSensor(pcode, modelCode) || pcode == ProductModels.bz501B.pCode) {
                                // 传感器离线状态通知
                                val time = status.updateTime[field.name]
                                val local = field[status] as String
                                if (time == null) {
                                    continue
                                }
                                if (local.isNotEmpty() && local.startsWith("21#")) {
                                    val now = System.currentTimeMillis()
                                    val utcTimeNow = now + Business.apiTimeDiff * 1000
                                    if (utcTimeNow - time <= 60000) {
                                        continue
                                    }
                                    val offlineValue: String = "0" + local.substring(1)
                                    field[status] = offlineValue
                                    hasChanged = true
                                    // 刷新该子设备状态
                                    StatusCache.saveStatus(
                                        device.mid!!,
                                        device.sid,
                                        offlineValue,
                                        utcTimeNow
                                    )
                                    // By this point the offline value has also been saved to
                                    // StatusCache with the adjusted time; the disconnect event
                                    // then carries the sub-device's did.
                                    val eventMsg = EventMsg()
                                    eventMsg.mode = "multi"
                                    eventMsg.action = Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC
                                    eventMsg.data1 = device.did
                                    EventBus.getDefault().post(eventMsg)
                                }
                                continue
                            }
                            // Any other sub-device type is refreshed only when Business treats it
                            // as a normal dp device; the rest are skipped.
                            if (Business.isNormalDpDevice(
                                    pcode,
                                    modelCode
                                )
                            ) {
                                val local = field[status] as String
                                val result =
                                    status.checkBleEndTime(local, pcode, modelCode)
                                if (result == null || result.isEmpty()) {
                                    continue
                                }
                                field[status] = result
                                hasChanged = true
                                continue
                            }
                            continue
                        }
                        continue
                    }
                    // One UPDATE_STATUS_CHANGE event per pass however many fields changed, posted
                    // while the lock is still held.
                    if (hasChanged) {
                        val eventMsg = EventMsg()
                        eventMsg.mode = "multi"
                        eventMsg.action = Action.UPDATE_STATUS_CHANGE
                        EventBus.getDefault().post(eventMsg)
                    }
                }
                // Sleeping outside the lock leaves a one-second gap between passes for other users
                // of status.lock; when an exception is caught the sleep is skipped and the next
                // pass starts at once.
                sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                running = false
            } catch (e: NumberFormatException) {
                Logger2.logDebug(status.TAG, e.message)
                e.printStackTrace()
            } catch (e: Exception) {
                Logger2.logDebug(status.TAG, e.message)
                e.printStackTrace()
            }
        }
    }
}
