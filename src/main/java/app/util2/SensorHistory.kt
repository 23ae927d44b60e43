/*
 * Holds a history entry as a time and a parameter string. Equality compares both fields, and the
 * hash is built from the same two fields, so equal entries hash alike in sets and maps.
 */
package app.util2

class SensorHistory(var historyTime: Long, var param: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SensorHistory) return false
        val that = other
        if (historyTime != that.historyTime) return false
        return if (param != that.param) false else true
    }

    override fun hashCode(): Int {
        return 31 * historyTime.hashCode() + param.hashCode()
    }

    override fun toString(): String {
        return "SensorHistory(historyTime=$historyTime, param=$param)"
    }
}
