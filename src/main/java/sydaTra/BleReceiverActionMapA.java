/*
 * Builds a table that maps Action ordinals to case numbers 1 to 11, in the order listed, for
 * switches over BLE receiver events. Any Action not listed keeps 0, which means it has no case
 * here.
 */
package sydaTra;

import com.lorrotor.ralnolix.msg.Action;

// Ordinal lookup table for switches over Action.
public abstract class BleReceiverActionMapA {
    public static final int[] $SwitchMap$com$lorrotor$ralnolix$msg$Action;

    static {
        // The array has one slot per Action constant, so every ordinal is in range and unlisted
        // ones stay 0.
        int[] map = new int[Action.values().length];
        try {
            // Each entry has its own try, so a missing constant leaves only that slot at 0 and the
            // remaining entries are still filled.
            map[Action.BLE_RECEIVER_FOUND_DEVICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_NO_PERMISSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_NOTIFY_NO_PERMISSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_NO_OPEN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_NOTIFY_NO_OPEN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_START_SCAN_SUC.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_BLUETOOTH_STATE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_CONNECT_DEVICE_FAIL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_DEVICE_CONNECT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_ATTRIBUTE_SUC.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        // The field is assigned once, after all entries are filled, at the end of class
        // initialisation.
        $SwitchMap$com$lorrotor$ralnolix$msg$Action = map;
    }
}
