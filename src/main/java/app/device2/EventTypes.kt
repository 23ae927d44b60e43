/*
 * Holds a catalog of event types as shared EventTypeItem constants, each pairing a numeric code
 * with a StringKey and that key's localized text. There are three ways in: the constants and their
 * camelCase getters, a sorted and filtered list for display, and a code check on an EventBean.
 * getEventTypeList calls prepare() on each shared item, sorts the items with ItemComparator(4),
 * then removes any whose code appears in the comma-separated EVENT_FILTER_CONFIG text.
 * isKnownEvent compares against all 33 catalog codes and ignores that filter, so a code hidden
 * from the list still counts as known.
 */
package app.device2

import app.strings.StringSplitter
import app.gateway.ViewHelpers
import app.react.ItemComparator
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.bean.EventBean

/**
 * Every member lives in the companion; the class body itself adds no instance state.
 */
abstract class EventTypes {

    companion object {
        /**
         * Log tag passed to Logger2.logError when a filter entry fails to parse.
         */
        @JvmField
        val TAG: String = "c"

        /**
         * Codes are not contiguous: 1 to 6, 9, 10, 14, 22 and 27, then 128 upward with gaps at
         * 138, 142, 144, 145, 151 to 154, 156 and 157, so a code in a gap matches no constant. The
         * third argument is looked up through LocaleText once, when the companion initializes, and
         * is not refreshed here afterwards.
         */
        @JvmField
        val WATERING_RECORD: EventTypeItem = EventTypeItem(1, StringKey.EVENT_WATERING_RECORD, LocaleText.getText(StringKey.EVENT_WATERING_RECORD))
        @JvmField
        val WATER_USAGE_RECORD: EventTypeItem = EventTypeItem(2, StringKey.EVENT_WATER_USAGE_RECORD, LocaleText.getText(StringKey.EVENT_WATER_USAGE_RECORD))
        @JvmField
        val WATER_CONTROL_RECORD: EventTypeItem = EventTypeItem(3, StringKey.EVENT_WATER_CONTROL_RECORD, LocaleText.getText(StringKey.EVENT_WATER_CONTROL_RECORD))
        @JvmField
        val GATEWAY_STATUS_RECORD: EventTypeItem = EventTypeItem(4, StringKey.EVENT_GATEWAY_STATUS_RECORD, LocaleText.getText(StringKey.EVENT_GATEWAY_STATUS_RECORD))
        @JvmField
        val SUBDEVICE_POWER_ON: EventTypeItem = EventTypeItem(5, StringKey.EVENT_SUBDEVICE_POWER_ON, LocaleText.getText(StringKey.EVENT_SUBDEVICE_POWER_ON))
        @JvmField
        val SOCKET_CONTROL: EventTypeItem = EventTypeItem(6, StringKey.EVENT_SOCKET_CONTROL, LocaleText.getText(StringKey.EVENT_SOCKET_CONTROL))
        @JvmField
        val VALVE_DETECTION: EventTypeItem = EventTypeItem(9, StringKey.EVENT_VALVE_DETECTION, LocaleText.getText(StringKey.EVENT_VALVE_DETECTION))
        @JvmField
        val CLOSE_ALARM: EventTypeItem = EventTypeItem(10, StringKey.EVENT_CLOSE_ALARM, LocaleText.getText(StringKey.EVENT_CLOSE_ALARM))
        /**
         * RAINFALL uses EVENT_TYPE_RAINFALL, and BATTERY_LOW below uses EVENT_TYPE_BAT_LOW;
         * neither key follows the EVENT_<NAME> pattern of the others, so search for these two keys
         * under those names.
         */
        @JvmField
        val RAINFALL: EventTypeItem = EventTypeItem(14, StringKey.EVENT_TYPE_RAINFALL, LocaleText.getText(StringKey.EVENT_TYPE_RAINFALL))
        @JvmField
        val OPERATION_LOG: EventTypeItem = EventTypeItem(22, StringKey.EVENT_OPERATION_LOG, LocaleText.getText(StringKey.EVENT_OPERATION_LOG))
        @JvmField
        val KILLER_LAMP_CONTROL: EventTypeItem = EventTypeItem(27, StringKey.EVENT_KILLER_LAMP_CONTROL, LocaleText.getText(StringKey.EVENT_KILLER_LAMP_CONTROL))
        @JvmField
        val WATER_LEAK_ALARM: EventTypeItem = EventTypeItem(128, StringKey.EVENT_WATER_LEAK_ALARM, LocaleText.getText(StringKey.EVENT_WATER_LEAK_ALARM))
        @JvmField
        val EXCESSIVE_WATER_CONS: EventTypeItem = EventTypeItem(129, StringKey.EVENT_EXCESSIVE_WATER_CONS, LocaleText.getText(StringKey.EVENT_EXCESSIVE_WATER_CONS))
        @JvmField
        val EXCESSIVE_POWER_CONS: EventTypeItem = EventTypeItem(130, StringKey.EVENT_EXCESSIVE_POWER_CONS, LocaleText.getText(StringKey.EVENT_EXCESSIVE_POWER_CONS))
        @JvmField
        val LOW_TEMPERATURE_WARNING: EventTypeItem = EventTypeItem(131, StringKey.EVENT_LOW_TEMPERATURE_WARNING, LocaleText.getText(StringKey.EVENT_LOW_TEMPERATURE_WARNING))
        @JvmField
        val HIGH_TEMPERATURE_WARNING: EventTypeItem = EventTypeItem(132, StringKey.EVENT_HIGH_TEMPERATURE_WARNING, LocaleText.getText(StringKey.EVENT_HIGH_TEMPERATURE_WARNING))
        @JvmField
        val FREEZE: EventTypeItem = EventTypeItem(133, StringKey.EVENT_FREEZE, LocaleText.getText(StringKey.EVENT_FREEZE))
        @JvmField
        val LOW_HUMIDITY: EventTypeItem = EventTypeItem(134, StringKey.EVENT_LOW_HUMIDITY, LocaleText.getText(StringKey.EVENT_LOW_HUMIDITY))
        @JvmField
        val HIGH_HUMIDITY: EventTypeItem = EventTypeItem(135, StringKey.EVENT_HIGH_HUMIDITY, LocaleText.getText(StringKey.EVENT_HIGH_HUMIDITY))
        @JvmField
        val WATER_SHORTAGE_ALARM: EventTypeItem = EventTypeItem(136, StringKey.EVENT_WATER_SHORTAGE_ALARM, LocaleText.getText(StringKey.EVENT_WATER_SHORTAGE_ALARM))
        @JvmField
        val CO2_EXCESSIVE: EventTypeItem = EventTypeItem(137, StringKey.EVENT_CO2_EXCESSIVE, LocaleText.getText(StringKey.EVENT_CO2_EXCESSIVE))
        @JvmField
        val POWER_EXCESSIVE: EventTypeItem = EventTypeItem(139, StringKey.EVENT_POWER_EXCESSIVE, LocaleText.getText(StringKey.EVENT_POWER_EXCESSIVE))
        @JvmField
        val COST_EXCESSIVE: EventTypeItem = EventTypeItem(140, StringKey.EVENT_COST_EXCESSIVE, LocaleText.getText(StringKey.EVENT_COST_EXCESSIVE))
        @JvmField
        val VALVE_FAILURE: EventTypeItem = EventTypeItem(141, StringKey.EVENT_VALVE_FAILURE, LocaleText.getText(StringKey.EVENT_VALVE_FAILURE))
        @JvmField
        val BATTERY_LOW: EventTypeItem = EventTypeItem(143, StringKey.EVENT_TYPE_BAT_LOW, LocaleText.getText(StringKey.EVENT_TYPE_BAT_LOW))
        @JvmField
        val OBJECT_BLOCKAGE: EventTypeItem = EventTypeItem(146, StringKey.EVENT_OBJECT_BLOCKAGE, LocaleText.getText(StringKey.EVENT_OBJECT_BLOCKAGE))
        @JvmField
        val FAN_ABNORMAL: EventTypeItem = EventTypeItem(147, StringKey.EVENT_FAN_ABNORMAL, LocaleText.getText(StringKey.EVENT_FAN_ABNORMAL))
        @JvmField
        val LAMP_FAILURE: EventTypeItem = EventTypeItem(148, StringKey.EVENT_LAMP_FAILURE, LocaleText.getText(StringKey.EVENT_LAMP_FAILURE))
        @JvmField
        val LOW_VOLTAGE: EventTypeItem = EventTypeItem(149, StringKey.EVENT_LOW_VOLTAGE, LocaleText.getText(StringKey.EVENT_LOW_VOLTAGE))
        @JvmField
        val HIGH_VOLTAGE: EventTypeItem = EventTypeItem(150, StringKey.EVENT_HIGH_VOLTAGE, LocaleText.getText(StringKey.EVENT_HIGH_VOLTAGE))
        @JvmField
        val DEVICE_ABNORMAL_PROTECTION_RECORD: EventTypeItem = EventTypeItem(155, StringKey.EVENT_DEVICE_ABNORMAL_PROTECTION_RECORD, LocaleText.getText(StringKey.EVENT_DEVICE_ABNORMAL_PROTECTION_RECORD))
        @JvmField
        val CITY_FREEZE: EventTypeItem = EventTypeItem(158, StringKey.EVENT_CITY_FREEZE, LocaleText.getText(StringKey.EVENT_CITY_FREEZE))
        @JvmField
        val BATTERY_FAULT_ALERT: EventTypeItem = EventTypeItem(159, StringKey.EVENT_BATTERY_FAULT_ALERT, LocaleText.getText(StringKey.EVENT_BATTERY_FAULT_ALERT))
        /** The plain record code of BLE sub-device events; BleService drops other codes from devices that report only this one. */
        @JvmField
        val NORMAL: EventTypeItem = WATERING_RECORD

        /**
         * Builds a new list on each call, so a caller may reorder it or remove from it without
         * affecting later calls. Its elements are still the shared companion instances, so a
         * change made to one of them reaches every holder of that constant.
         */
        @JvmStatic
        fun getEventTypeList(): ArrayList<EventTypeItem> {
            val arrayList = ArrayList<EventTypeItem>()
            // prepare() runs on the shared instance on every call to this method, not once; the
            // camelCase getters below never call it.
            arrayList.add(WATERING_RECORD.apply { prepare() })
            arrayList.add(WATER_USAGE_RECORD.apply { prepare() })
            arrayList.add(WATER_CONTROL_RECORD.apply { prepare() })
            arrayList.add(GATEWAY_STATUS_RECORD.apply { prepare() })
            arrayList.add(SUBDEVICE_POWER_ON.apply { prepare() })
            arrayList.add(SOCKET_CONTROL.apply { prepare() })
            arrayList.add(VALVE_DETECTION.apply { prepare() })
            arrayList.add(CLOSE_ALARM.apply { prepare() })
            arrayList.add(RAINFALL.apply { prepare() })
            arrayList.add(OPERATION_LOG.apply { prepare() })
            arrayList.add(KILLER_LAMP_CONTROL.apply { prepare() })
            arrayList.add(WATER_LEAK_ALARM.apply { prepare() })
            arrayList.add(EXCESSIVE_WATER_CONS.apply { prepare() })
            arrayList.add(EXCESSIVE_POWER_CONS.apply { prepare() })
            arrayList.add(LOW_TEMPERATURE_WARNING.apply { prepare() })
            arrayList.add(HIGH_TEMPERATURE_WARNING.apply { prepare() })
            arrayList.add(FREEZE.apply { prepare() })
            // HIGH_HUMIDITY is added before LOW_HUMIDITY, the reverse of the declaration order.
            // sortWith is stable, so this insertion order survives wherever ItemComparator(4)
            // ranks two items equal.
            arrayList.add(HIGH_HUMIDITY.apply { prepare() })
            arrayList.add(LOW_HUMIDITY.apply { prepare() })
            arrayList.add(WATER_SHORTAGE_ALARM.apply { prepare() })
            arrayList.add(CO2_EXCESSIVE.apply { prepare() })
            arrayList.add(POWER_EXCESSIVE.apply { prepare() })
            arrayList.add(COST_EXCESSIVE.apply { prepare() })
            arrayList.add(VALVE_FAILURE.apply { prepare() })
            arrayList.add(BATTERY_LOW.apply { prepare() })
            arrayList.add(OBJECT_BLOCKAGE.apply { prepare() })
            arrayList.add(FAN_ABNORMAL.apply { prepare() })
            arrayList.add(LAMP_FAILURE.apply { prepare() })
            arrayList.add(LOW_VOLTAGE.apply { prepare() })
            arrayList.add(HIGH_VOLTAGE.apply { prepare() })
            arrayList.add(DEVICE_ABNORMAL_PROTECTION_RECORD.apply { prepare() })
            arrayList.add(CITY_FREEZE.apply { prepare() })
            arrayList.add(BATTERY_FAULT_ALERT.apply { prepare() })
            // The sort runs only when there are at least two items.
            if (arrayList.size > 1) {
                // The list is sorted in place before filtering, so the removals below leave the
                // survivors in sorted order.
                arrayList.sortWith(ItemComparator(4))
            }
            // The filter text is read through LocaleText, so which codes get hidden follows
            // whatever text that key resolves to.
            val list = ViewHelpers.copyToArrayList(StringSplitter.split(LocaleText.getText(StringKey.EVENT_FILTER_CONFIG), arrayOf(","), 6))
            // Drop every type whose code is listed in the filter config
            var index = 0
            // index advances only when the item is kept. A removal shifts the next item into index. For
            // example, [1, 2, 3] with filter "2": index 0 is kept, index 1 is removed, and index 1
            // then holds 3.
            outer@ while (index < arrayList.size) {
                val item = arrayList[index]
                try {
                    // An empty list keeps every item without parsing anything.
                    if (!list.isEmpty()) {
                        for (code in list) {
                            // Entries are parsed again for each item, so with N entries parseInt
                            // runs up to 33 × N times. The first entry equal to the item's code
                            // removes that item.
                            if (Integer.parseInt(code) == item.code) {
                                arrayList.removeAt(index)
                                continue@outer
                            }
                        }
                    }
                    index++
                } catch (e: NumberFormatException) {
                    // A non-numeric entry ends the scan for the current item, and that item is
                    // kept even if a later entry matches its code. Example: the config "x,22"
                    // removes nothing, because "x" throws before "22" is checked, and the error is
                    // logged once for each of the 33 items.
                    index++
                    Logger2.logError(TAG, e.stackTraceToString())
                }
            }
            // Worked case: the config "22,27" removes OPERATION_LOG and KILLER_LAMP_CONTROL, and
            // 31 items come back.
            return arrayList
        }

        /** camelCase names callers read the catalog items by. */
        @JvmStatic
        val waterLeakAlarm: EventTypeItem get() = WATER_LEAK_ALARM

        /**
         * Each getter returns the same instance as its constant, so identity checks against the
         * constant hold.
         */
        @JvmStatic
        val highTemperatureWarning: EventTypeItem get() = HIGH_TEMPERATURE_WARNING

        @JvmStatic
        val lowTemperatureWarning: EventTypeItem get() = LOW_TEMPERATURE_WARNING

        @JvmStatic
        val freeze: EventTypeItem get() = FREEZE

        @JvmStatic
        val highHumidity: EventTypeItem get() = HIGH_HUMIDITY

        @JvmStatic
        val lowHumidity: EventTypeItem get() = LOW_HUMIDITY

        @JvmStatic
        val valveFailure: EventTypeItem get() = VALVE_FAILURE

        @JvmStatic
        val batteryFaultAlert: EventTypeItem get() = BATTERY_FAULT_ALERT

        @JvmStatic
        val highVoltage: EventTypeItem get() = HIGH_VOLTAGE

        @JvmStatic
        val lowVoltage: EventTypeItem get() = LOW_VOLTAGE

        @JvmStatic
        val cityFreeze: EventTypeItem get() = CITY_FREEZE

        @JvmStatic
        val co2Excessive: EventTypeItem get() = CO2_EXCESSIVE

        @JvmStatic
        val costExcessive: EventTypeItem get() = COST_EXCESSIVE

        @JvmStatic
        val deviceAbnormalProtectionRecord: EventTypeItem get() = DEVICE_ABNORMAL_PROTECTION_RECORD

        @JvmStatic
        val excessiveWaterCons: EventTypeItem get() = EXCESSIVE_WATER_CONS

        @JvmStatic
        val fanAbnormal: EventTypeItem get() = FAN_ABNORMAL

        @JvmStatic
        val objectBlockage: EventTypeItem get() = OBJECT_BLOCKAGE

        @JvmStatic
        val gatewayStatusRecord: EventTypeItem get() = GATEWAY_STATUS_RECORD

        @JvmStatic
        val lampFailure: EventTypeItem get() = LAMP_FAILURE

        @JvmStatic
        val batteryLow: EventTypeItem get() = BATTERY_LOW

        @JvmStatic
        val powerExcessive: EventTypeItem get() = POWER_EXCESSIVE

        @JvmStatic
        val rainfall: EventTypeItem get() = RAINFALL

        @JvmStatic
        val waterShortageAlarm: EventTypeItem get() = WATER_SHORTAGE_ALARM

        @JvmStatic
        val waterUsageRecord: EventTypeItem get() = WATER_USAGE_RECORD

        /**
         * NORMAL shares WATERING_RECORD's instance, so it adds no code of its own. The result
         * never depends on EVENT_FILTER_CONFIG. Example: 155 returns true, while 138, which falls
         * in a gap, returns false.
         */
        @JvmStatic
        fun isKnownEvent(bean: EventBean): Boolean {
            // bean.code is read once, and the chain stops at the first equal code.
            val code = bean.code
            // EXCESSIVE_POWER_CONS is among these checks, so code 130 returns true.
            return (code == WATERING_RECORD.code
                    || code == WATER_USAGE_RECORD.code
                    || code == WATER_LEAK_ALARM.code
                    || code == GATEWAY_STATUS_RECORD.code
                    || code == WATER_CONTROL_RECORD.code
                    || code == SUBDEVICE_POWER_ON.code
                    || code == SOCKET_CONTROL.code
                    || code == VALVE_DETECTION.code
                    || code == CLOSE_ALARM.code
                    || code == HIGH_TEMPERATURE_WARNING.code
                    || code == LOW_TEMPERATURE_WARNING.code
                    || code == FREEZE.code
                    || code == HIGH_HUMIDITY.code
                    || code == LOW_HUMIDITY.code
                    || code == EXCESSIVE_WATER_CONS.code
                    || code == EXCESSIVE_POWER_CONS.code
                    || code == WATER_SHORTAGE_ALARM.code
                    || code == CO2_EXCESSIVE.code
                    || code == POWER_EXCESSIVE.code
                    || code == COST_EXCESSIVE.code
                    || code == VALVE_FAILURE.code
                    || code == BATTERY_LOW.code
                    || code == FAN_ABNORMAL.code
                    || code == OBJECT_BLOCKAGE.code
                    || code == LAMP_FAILURE.code
                    || code == LOW_VOLTAGE.code
                    || code == HIGH_VOLTAGE.code
                    || code == DEVICE_ABNORMAL_PROTECTION_RECORD.code
                    || code == RAINFALL.code
                    || code == OPERATION_LOG.code
                    || code == KILLER_LAMP_CONTROL.code
                    || code == CITY_FREEZE.code
                    || code == BATTERY_FAULT_ALERT.code)
        }
    }
}
