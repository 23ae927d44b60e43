package ble

/** Events and states the BLE layer reports to its listeners. */
enum class BleEvent {
    STATE_SCAN_START,
    STATE_SCAN_STOP,
    STATE_BT_INIT,
    STATE_BT_DISCOVERED,
    STATE_BT_CONNECTING,
    STATE_BT_CONNECTED,
    STATE_BT_CONNECT_SUC,
    STATE_BT_CONNECT_FAIL,
    STATE_BT_DISCONNECT,
    STATE_BT_RSSI,
    STATE_BT_PHY,
    STATE_BT_SEND_DATA_SUC,
    STATE_BT_SEND_DATA_FAIL;

    /** The GATT layer (BleController, BleGattCallback, BleManager) names an event by what it saw, its listeners by what it means: one event, two names. */
    companion object {
        @JvmField val STATE_SEARCH_BEGIN = STATE_SCAN_START
        @JvmField val STATE_SEARCH_END = STATE_SCAN_STOP
        @JvmField val STATE_BT_CONNECTED_NO_MTU = STATE_BT_CONNECT_SUC
        @JvmField val STATE_BT_CHARACTERISTIC_INIT = STATE_BT_DISCOVERED
        @JvmField val STATE_BT_CHARACTERISTIC_INIT_SUC = STATE_BT_INIT
        @JvmField val STATE_BT_READ_RSSI = STATE_BT_RSSI
        @JvmField val STATE_BT_READ_PHY = STATE_BT_PHY
        @JvmField val STATE_BT_WRITE_SUC = STATE_BT_SEND_DATA_SUC
        @JvmField val STATE_BT_WRITE_FAIL = STATE_BT_SEND_DATA_FAIL
        // The names app.ble.BleStateHandler (the auto-add gateway link) gives the same events.
        @JvmField val EVENT_BT_BOND_START = STATE_SCAN_START
        @JvmField val EVENT_BT_BOND_FINISH = STATE_SCAN_STOP
        @JvmField val EVENT_BT_DISCOVERED = STATE_BT_CONNECT_SUC
        @JvmField val EVENT_BT_DISCONNECT = STATE_BT_DISCONNECT
        @JvmField val EVENT_BT_INITIATIVE_DISCONNECTED = STATE_BT_SEND_DATA_FAIL
        @JvmField val EVENT_BT_SERVICE_INIT_READY = STATE_BT_DISCOVERED
        @JvmField val EVENT_BT_SERVICE_INIT_SUCCESS = STATE_BT_INIT
    }
}
