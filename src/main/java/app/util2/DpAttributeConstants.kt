package app.util2

/**
 * Attribute data-point codes of a device model, matched against RecDeviceDpModel.dpCode where
 * dpType is 3.
 */
enum class DpAttributeConstants(val code: Int) {
    ATTR_MODEL_CODE(0),
    ATTR_SENSOR_LIST(1),
    ATTR_FLOW_DET(2)
}
