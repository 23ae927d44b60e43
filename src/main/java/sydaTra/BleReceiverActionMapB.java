/*
 * Maps six Action ordinals to case numbers 1 to 6 for a switch: the permission, Bluetooth-off,
 * scan-start and Bluetooth-state events. Every other Action maps to 0.
 */
package sydaTra;

import com.lorrotor.ralnolix.msg.Action;

// Ordinal lookup table for switches over Action.
public abstract class BleReceiverActionMapB {
    public static final int[] $SwitchMap$com$lorrotor$ralnolix$msg$Action;

    static {
        int[] map = new int[Action.values().length];
        try {
            // Each assignment is guarded on its own, so an absent constant leaves only its own
            // slot at 0.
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
            map[Action.BLE_RECEIVER_START_SCAN_SUC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[Action.BLE_RECEIVER_BLUETOOTH_STATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lorrotor$ralnolix$msg$Action = map;
    }
}
