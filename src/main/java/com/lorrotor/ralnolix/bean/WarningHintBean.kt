/*
 * Tracks six warning flags and cycles through the set ones: getNextWarning steps through them in
 * WarningType declaration order and wraps around, getWarningNum counts them, and reset clears
 * them.
 */
package com.lorrotor.ralnolix.bean

data class WarningHintBean(
    var isHighTempWarning: Boolean = false,
    var isLowTempWarning: Boolean = false,
    var isFreezeWarning: Boolean = false,
    var isHighHumidityWarning: Boolean = false,
    var isLowHumidityWarning: Boolean = false,
    var isHighCo2Warning: Boolean = false
) {
    /**
     * Example: with HIGH_TEMP, FREEZE and HIGH_CO2 set, FREEZE gives HIGH_CO2, HIGH_CO2 wraps to
     * HIGH_TEMP, and with no flag set the result is null.
     */
    fun getNextWarning(warningType: WarningType?): WarningType? {
        // Filled in enum order, so list order matches ordinal order, which the loop below relies
        // on.
        val warnList = ArrayList<WarningType>()
        if (isHighTempWarning) {
            warnList.add(WarningType.HIGH_TEMP)
        }
        if (isLowTempWarning) {
            warnList.add(WarningType.LOW_TEMP)
        }
        if (isFreezeWarning) {
            warnList.add(WarningType.FREEZE)
        }
        if (isHighHumidityWarning) {
            warnList.add(WarningType.HIGH_HUMIDITY)
        }
        if (isLowHumidityWarning) {
            warnList.add(WarningType.LOW_HUMIDITY)
        }
        if (isHighCo2Warning) {
            warnList.add(WarningType.HIGH_CO2)
        }
        if (warnList.isEmpty()) {
            return null
        }
        if (warningType == null) {
            return warnList[0]
        }
        var warnIndex = warnList.indexOf(warningType)
        if (warnIndex > -1) {
            // The only set warning is already current, so it is returned again.
            if (warnList.size == 1) {
                return warningType
            }
            // Removed so the loop never returns the current warning.
            warnList.remove(warningType)
        }
        val enums = WarningType.values()
        for (w in warnList.indices) {
            val warning = warnList[w]
            warnIndex = enums.indexOf(warning)
            // A current warning that is not set still works: LOW_TEMP with only FREEZE set gives
            // FREEZE.
            if (warnIndex > enums.indexOf(warningType)) {
                return warning
            }
        }
        return warnList[0]
    }

    enum class WarningType {
        HIGH_TEMP,
        LOW_TEMP,
        FREEZE,
        HIGH_HUMIDITY,
        LOW_HUMIDITY,
        HIGH_CO2
    }

    /**
     * Must check the same flags as getNextWarning.
     */
    fun getWarningNum(): Int {
        var num = 0
        if (isHighTempWarning) {
            num++
        }
        if (isLowTempWarning) {
            num++
        }
        if (isFreezeWarning) {
            num++
        }
        if (isHighHumidityWarning) {
            num++
        }
        if (isLowHumidityWarning) {
            num++
        }
        if (isHighCo2Warning) {
            num++
        }
        return num
    }

    fun reset() {
        isHighTempWarning = false
        isLowTempWarning = false
        isFreezeWarning = false
        isHighHumidityWarning = false
        isLowHumidityWarning = false
        isHighCo2Warning = false
    }
}
