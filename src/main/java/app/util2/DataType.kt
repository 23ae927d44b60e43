package app.util2

/** Data-point value types whose length travels with the value (see DpDeviceStatus). */
enum class DataType(val code: Int) {
    STRING(8),
    RAW(9),
}
