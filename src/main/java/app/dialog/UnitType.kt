package app.dialog

/**
 * What a UnitPickerDialog edits. The dialog sets itself up by ordinal, so the order is fixed:
 * a temperature reading (tenths), an air pressure correction, a flow rate correction in percent
 * (-20..20), a small temperature correction (tenths) and a humidity correction (-20..20).
 */
enum class UnitType {
    TEMPERATURE,
    AIR_PRESSURE,
    FLOW_RATE,
    TEMPERATURE_CORRECTION,
    HUMIDITY_CORRECTION
}
