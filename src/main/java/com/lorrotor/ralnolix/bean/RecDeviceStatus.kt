/*
 * Mutable holder for a device status report. It has a time offset, two identifier strings, a
 * property version string, and nullable DParam slots for software version, state and forty
 * numbered entries, D01 through D40. Every DParam slot starts null and every string starts empty,
 * so readers must check each slot before use.
 */
package com.lorrotor.ralnolix.bean

class RecDeviceStatus {
    var timeDiff: Long = 0

    var MID: String = ""
    var iotId: String = ""

    var propVer: String = ""
    /**
     * Nullable like all DParam slots here, and unset until assigned.
     */
    var softVer: DParam? = null

    var state: DParam? = null
    var D01: DParam? = null
    var D02: DParam? = null
    var D03: DParam? = null
    var D04: DParam? = null
    var D05: DParam? = null
    var D06: DParam? = null
    var D07: DParam? = null
    var D08: DParam? = null
    var D09: DParam? = null
    var D10: DParam? = null
    var D11: DParam? = null
    var D12: DParam? = null
    var D13: DParam? = null
    var D14: DParam? = null
    var D15: DParam? = null
    var D16: DParam? = null
    var D17: DParam? = null
    var D18: DParam? = null
    var D19: DParam? = null
    var D20: DParam? = null
    var D21: DParam? = null
    var D22: DParam? = null
    var D23: DParam? = null
    var D24: DParam? = null
    var D25: DParam? = null
    var D26: DParam? = null
    var D27: DParam? = null
    var D28: DParam? = null
    var D29: DParam? = null
    var D30: DParam? = null
    var D31: DParam? = null
    var D32: DParam? = null
    var D33: DParam? = null
    var D34: DParam? = null
    var D35: DParam? = null
    var D36: DParam? = null
    var D37: DParam? = null
    var D38: DParam? = null
    var D39: DParam? = null
    var D40: DParam? = null
}
