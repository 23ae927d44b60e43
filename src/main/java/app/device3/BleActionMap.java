/*
 * Builds, once at class load, an int array indexed by Action ordinal where the two BLE receiver
 * actions map to 1 and 2 and every other action stays 0.
 */
package app.device3;

import com.lorrotor.ralnolix.msg.Action;

// Lookup table from Action ordinals to switch case labels
public abstract class BleActionMap {
    public static final int[] $SwitchMap$com$lorrotor$ralnolix$msg$Action;

    static {
        int[] map = new int[Action.values().length];
        // If the running Action enum lacks one of these constants, the NoSuchFieldError is
        // swallowed and that slot keeps 0.
        try {
            map[Action.BLE_RECEIVER_SEND_PARAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$lorrotor$ralnolix$msg$Action = map;
    }
}
