/*
 * Maps three BLE receiver Actions to case numbers 1 to 3 by ordinal, filled once at class load.
 * Any other Action reads as 0, and a constant absent at runtime is skipped rather than stopping
 * the table from being built.
 */
package app.util2;

import com.lorrotor.ralnolix.msg.Action;

public abstract class BleRecvActionOrdinals {
    public static final int[] $SwitchMap$com$lorrotor$ralnolix$msg$Action;

    static {
        int[] iArr = new int[Action.values().length];
        try {
            iArr[Action.BLE_RECEIVER_SEND_PARAM.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[Action.BLE_RECEIVER_NOT_CONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$com$lorrotor$ralnolix$msg$Action = iArr;
    }
}
