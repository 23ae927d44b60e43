/*
 * A second RxJava Consumer adapter that passes each emitted value to a wrapped Kotlin Function1.
 * $r8$classId chooses the case and the handler type the function is cast to. Handlers include
 * upload, sub-device update and soft-update callbacks, error handlers, DialogDismisser, device
 * task functions, and BLE status and event callbacks. Unlike ConsumerAdapter there is no default
 * branch, so an id outside 0 to 24 makes accept do nothing at all. Id and function are final, so
 * an instance forwards the same way for its whole life.
 */
package app.util2;

import app.ble2.BleStatusCallback;
import app.database.DeviceFlowLambda;
import app.database.DeviceTaskFunction;

import com.lorrotor.ralnolix.service.BleService;
import com.lorrotor.ralnolix.service.HeartbeatService;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class EventConsumer implements Consumer {
    /**
     * Chooses the case in accept. Each value from 0 through 24 has its own case.
     */
    public final /* synthetic */ int $r8$classId;
    /**
     * Must match the cast that its id's case makes, or accept throws ClassCastException. Ids 16
     * and 17 accept any Function1.
     */
    public final Function1 target;

    public /* synthetic */ EventConsumer(int i, Function1 function1) {
        this.$r8$classId = i;
        this.target = function1;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        int i = this.$r8$classId;
        Function1 function1 = this.target;
        switch (i) {
            case 0:
                ((HistoryUploadCallback) function1).invoke(obj);
                return;
            case 1:
                ((SubDeviceUpdateCallback) function1).invoke((com.lorrotor.ralnolix.api.http.response.base.Optional) obj);
                return;
            case 2:
                ((DeviceTaskFunction) function1).invoke(obj);
                return;
            case 3:
                ((ErrorHandler) function1).invoke(obj);
                return;
            case 4:
                ((DeviceTaskFunction) function1).invoke(obj);
                return;
            case 5:
                ((ErrorHandler) function1).invoke(obj);
                return;
            case 6:
                ((DialogDismisser) function1).invoke(obj);
                return;
            case 7:
                ((ErrorHandler) function1).invoke(obj);
                return;
            case 8:
                ((DialogDismisser) function1).invoke(obj);
                return;
            case 9:
                ((ErrorHandler) function1).invoke(obj);
                return;
            case 10:
                ((ErrorHandler) function1).invoke(obj);
                return;
            case 11:
                ((SoftUpdateCheckCallback) function1).invoke((com.lorrotor.ralnolix.api.http.response.base.Optional) obj);
                return;
            case 12:
                ((ErrorHandler) function1).invoke(obj);
                return;
            case 13:
                ((SoftUpdateCheckCallback) function1).invoke((com.lorrotor.ralnolix.api.http.response.base.Optional) obj);
                return;
            case 14:
                ((ErrorHandler) function1).invoke(obj);
                return;
            case 15:
                DeviceFlowLambda deviceFlowLambda = (DeviceFlowLambda) function1;
                kotlin.reflect.KProperty[] kPropertyArr = BleService.PROPERTIES;
                deviceFlowLambda.invoke(obj);
                return;
            case 16:
                // Also the success of DialogConfirmHandler's nickname request (ProfileUpdateAction), so
                // the function is not narrowed to one class here.
                Function1 t_2Var = function1;
                kotlin.reflect.KProperty[] kPropertyArr2 = BleService.PROPERTIES;
                t_2Var.invoke(obj);
                return;
            case 17:
                // Also its error (AccountSettingsCallback).
                Function1 t_2Var2 = function1;
                kotlin.reflect.KProperty[] kPropertyArr3 = BleService.PROPERTIES;
                t_2Var2.invoke(obj);
                return;
            case 18:
                // Ids 18, 19, 20 and 22 all forward to a BleStatusCallback and behave the same
                // way.
                BleStatusCallback bleStatusCallback = (BleStatusCallback) function1;
                kotlin.reflect.KProperty[] kPropertyArr4 = BleService.PROPERTIES;
                bleStatusCallback.invoke(obj);
                return;
            case 19:
                BleStatusCallback bleStatusCallback2 = (BleStatusCallback) function1;
                kotlin.reflect.KProperty[] kPropertyArr5 = BleService.PROPERTIES;
                bleStatusCallback2.invoke(obj);
                return;
            case 20:
                BleStatusCallback bleStatusCallback3 = (BleStatusCallback) function1;
                kotlin.reflect.KProperty[] kPropertyArr6 = BleService.PROPERTIES;
                bleStatusCallback3.invoke(obj);
                return;
            case 21:
                app.ble2.ActionDispatcher bleEventCallback = (app.ble2.ActionDispatcher) function1;
                kotlin.reflect.KProperty[] kPropertyArr7 = BleService.PROPERTIES;
                bleEventCallback.invoke(obj);
                return;
            case 22:
                BleStatusCallback bleStatusCallback4 = (BleStatusCallback) function1;
                kotlin.reflect.KProperty[] kPropertyArr8 = BleService.PROPERTIES;
                bleStatusCallback4.invoke(obj);
                return;
            case 23:
                ((app.ble2.ActionDispatcher) function1).invoke(obj);
                return;
            // Id 24 uses this package's ActionDispatcher, while ids 21 and 23 use
            // app.ble2.ActionDispatcher, so targets for the two groups are not interchangeable.
            case 24:
                ((ActionDispatcher) function1).invoke(obj);
                return;
        }
    }
}
