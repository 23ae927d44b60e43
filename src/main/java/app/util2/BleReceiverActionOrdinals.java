/*
 * Builds a lookup table that turns each listed BLE receiver Action into a case number from 1 to 8.
 * The table is indexed by the enum's ordinal, so a switch can branch on a plain int, and every
 * Action not listed reads as 0. The table is filled once, when the class is first loaded.
 */
package app.util2;

import com.lorrotor.ralnolix.msg.Action;

public abstract class BleReceiverActionOrdinals {
    public static final int[] $SwitchMap$com$lorrotor$ralnolix$msg$Action;

    static {
        // Sized by the enum's length so that every ordinal is a valid index.
        int[] iArr = new int[Action.values().length];
        // Each assignment has its own try, so a constant absent from the loaded Action enum raises
        // NoSuchFieldError only for that entry, which stays 0 while the rest are still filled.
        try {
            iArr[Action.BLE_RECEIVER_INIT_DEVICE_SUC.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Action.BLE_RECEIVER_UPGRADE_OPEN.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[Action.BLE_RECEIVER_RETURN_DATA_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[Action.BLE_RECEIVER_RETURN_AGREEMENT_ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr[Action.BLE_RECEIVER_SEND_CONTROL.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            iArr[Action.BLE_RECEIVER_NOT_CONNECTED.ordinal()] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            iArr[Action.BLE_RECEIVER_NOT_SUB_DEVICE.ordinal()] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            iArr[Action.BLE_RECEIVER_DEVICE_CONNECT.ordinal()] = 8;
        } catch (NoSuchFieldError unused8) {
        }
        $SwitchMap$com$lorrotor$ralnolix$msg$Action = iArr;
    }
}
