package app.ble

/** Where a BleDeviceController stands: idle, scanning for its device, connecting, or stopped. */
enum class BleState {
    STATE_IDLE,
    STATE_SCAN,
    STATE_CONNECT,
    STATE_STOP
}
