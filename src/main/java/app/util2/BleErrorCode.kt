package app.util2

/** Why a BLE control failed; callers branch on the declaration order. */
enum class BleErrorCode {
    NO_CONNECTED,
    NO_SUB_DEVICE,
    DATA_ERROR,
    AGREEMENT_ERROR,
    NO_POWER,
    FREQUENT_OPERATION,
}
