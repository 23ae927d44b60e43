/*
 * Maps nine Action ordinals to case numbers 1 to 9. It also covers the found-device, stop-scan and
 * all-found events and orders them differently from the other tables. For example,
 * BLE_RECEIVER_START_SCAN_SUC is 8 here but 5 in BleReceiverActionMapB. Unlisted actions map to 0.
 */
package sydaTra;

import com.lorrotor.ralnolix.msg.Action;

// Ordinal lookup table for switches over Action.
public abstract class BleReceiverActionMapC {
    public static final int[] $SwitchMap$com$lorrotor$ralnolix$msg$Action;

    static {
        // One slot per Action constant, each 0 until it is assigned below.
        int[] map = new int[Action.values().length];
        try {
            map[Action.BLE_RECEIVER_NO_PERMISSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_NOTIFY_NO_PERMISSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_NO_OPEN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_NOTIFY_NO_OPEN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_FOUND_DEVICE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_BLUETOOTH_STATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_STOP_SCAN_SUC.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_START_SCAN_SUC.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // ALL_FOUND_DEVICE gets 9, the highest case number in this table.
            map[Action.BLE_RECEIVER_ALL_FOUND_DEVICE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lorrotor$ralnolix$msg$Action = map;
    }
}
