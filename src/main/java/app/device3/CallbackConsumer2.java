/*
 * Adapts Kotlin one-argument functions to an RxJava Consumer: accept forwards each emitted value
 * to the stored delegate and discards whatever invoke returns. Before the call, it casts the
 * delegate to the handler type chosen by caseId. The id and delegate are set together in the
 * constructor and never change, so the pairing chosen there decides which cast runs for every
 * later emission.
 */
package app.device3;

import com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter;
import com.swmansion.rnscreens.RequestResultHandler;

import io.reactivex.functions.Consumer;

import app.dispatch5.TaskContinuation;
import app.database.ResponseHandler;
import app.dialog.ActionCallback;

import kotlin.jvm.functions.Function1;

public final class CallbackConsumer2 implements Consumer {
    /**
     * Selects the cast in accept; 0 to 28 have their own cases and any other value, including
     * negatives, falls to the default.
     */
    public final int caseId;
    /**
     * Must be an instance of the type the caseId maps to; a mismatch only shows up when accept
     * runs, as a ClassCastException.
     */
    public final Function1 delegate;

    public CallbackConsumer2(int caseId, Function1 function1) {
        this.caseId = caseId;
        this.delegate = function1;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // Exactly one delegate call per value: each case returns right after invoking, so nothing
        // falls through.
        switch (this.caseId) {
            // Ids 0 to 3 all go to the same handler type; for example caseId 2 casts the delegate
            // to AddBleDeviceHandler.
            case 0:
                ((AddBleDeviceHandler) this.delegate).invoke(obj);
                return;
            case 1:
                ((AddBleDeviceHandler) this.delegate).invoke(obj);
                return;
            case 2:
                ((AddBleDeviceHandler) this.delegate).invoke(obj);
                return;
            case 3:
                ((AddBleDeviceHandler) this.delegate).invoke(obj);
                return;
            // Ids 4 and 7 to 11 share this handler type, so the delegate for any of them must be a
            // SubDeviceAddAction.
            case 4:
                ((SubDeviceAddAction) this.delegate).invoke(obj);
                return;
            case 5:
                ((TaskContinuation) this.delegate).invoke(obj);
                return;
            case 6:
                ((ActionCallback) this.delegate).invoke(obj);
                return;
            case 7:
                ((SubDeviceAddAction) this.delegate).invoke(obj);
                return;
            case 8:
                ((SubDeviceAddAction) this.delegate).invoke(obj);
                return;
            case 9:
                ((SubDeviceAddAction) this.delegate).invoke(obj);
                return;
            case 10:
                ((SubDeviceAddAction) this.delegate).invoke(obj);
                return;
            case 11:
                ((SubDeviceAddAction) this.delegate).invoke(obj);
                return;
            // Ids 12 to 15 expect a DeviceSearchHandler delegate.
            case 12:
                ((DeviceSearchHandler) this.delegate).invoke(obj);
                return;
            case 13:
                ((DeviceSearchHandler) this.delegate).invoke(obj);
                return;
            case 14:
                ((DeviceSearchHandler) this.delegate).invoke(obj);
                return;
            case 15:
                ((DeviceSearchHandler) this.delegate).invoke(obj);
                return;
            case 16:
                ((ResponseHandler) this.delegate).invoke(obj);
                return;
            case 17:
                ((RequestResultHandler) this.delegate).invoke(obj);
                return;
            case 18:
                ((CustomerServiceEmailCallback) this.delegate).invoke(obj);
                return;
            case 19:
                ((CustomerServiceEmailCallback) this.delegate).invoke(obj);
                return;
            case 20:
                ((TaskContinuation) this.delegate).invoke(obj);
                return;
            case 21:
                ((RequestResultHandler) this.delegate).invoke(obj);
                return;
            case 22:
                ((ApConfigHandler) this.delegate).invoke(obj);
                return;
            case 23:
                ((ApConfigHandler) this.delegate).invoke(obj);
                return;
            case 24:
                ((LocationCallbackAdapter) this.delegate).invoke(obj);
                return;
            case 25:
                ((DeviceAddCallback) this.delegate).invoke(obj);
                return;
            case 26:
                ((DeviceAddCallback) this.delegate).invoke(obj);
                return;
            case 27:
                ((RequestResultHandler) this.delegate).invoke(obj);
                return;
            case 28:
                ((DeviceAddCallback) this.delegate).invoke(obj);
                return;
            // Reached for ids above 28 or below 0, which are handled like 5 and 20.
            default:
                ((TaskContinuation) this.delegate).invoke(obj);
                return;
        }
    }
}
