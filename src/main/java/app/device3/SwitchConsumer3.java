/*
 * Wraps a Kotlin one-argument function as an RxJava Consumer. An integer kind chooses which
 * callback class the function is cast to before each emitted value is passed on. Kinds 0 to 27 are
 * mapped, and the function's return value is dropped.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import app.action.ActionDispatcher;
import app.database.ResponseHandler;
import app.dialog.ActionCallback;
import app.dispatch5.ParamVerUpdateHandler;
import app.dispatch5.TaskContinuation;

import kotlin.jvm.functions.Function1;

public final class SwitchConsumer3 implements Consumer {
    public final Function1 action;
    /**
     * Mapping: 0 and 2 ParamVerUpdateHandler, 1 and 3 RequestErrorHandler, 4 to 11
     * DeviceAddCallback2, 12, 14, 16 and 18 ErrorToastCallback2, 13, 17 and 24
     * SubDeviceParamCallback, 15 and 20 ActionDispatcher, 19 ResponseHandler, 21, 25 and 27
     * ActionCallback, 22 and 23 SmartSpeakerListCallback, and 26 RequestResultHandler.
     */
    public final int kind;

    public SwitchConsumer3(int kind, Function1 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void accept(Object obj) {
        // There is no default branch, so a kind outside 0 to 27 makes accept return without
        // calling the action. A matched kind whose action has another class throws
        // ClassCastException.
        switch (this.kind) {
            case 0: ((ParamVerUpdateHandler) this.action).invoke(obj); break;
            case 1: ((RequestErrorHandler) this.action).invoke(obj); break;
            case 2: ((ParamVerUpdateHandler) this.action).invoke(obj); break;
            case 3: ((RequestErrorHandler) this.action).invoke(obj); break;
            case 4: ((DeviceAddCallback2) this.action).invoke(obj); break;
            case 5: ((DeviceAddCallback2) this.action).invoke(obj); break;
            case 6: ((DeviceAddCallback2) this.action).invoke(obj); break;
            case 7: ((DeviceAddCallback2) this.action).invoke(obj); break;
            case 8: ((DeviceAddCallback2) this.action).invoke(obj); break;
            case 9: ((DeviceAddCallback2) this.action).invoke(obj); break;
            case 10: ((DeviceAddCallback2) this.action).invoke(obj); break;
            case 11: ((DeviceAddCallback2) this.action).invoke(obj); break;
            case 12: ((ErrorToastCallback2) this.action).invoke(obj); break;
            case 13: ((SubDeviceParamCallback) this.action).invoke(obj); break;
            case 14: ((ErrorToastCallback2) this.action).invoke(obj); break;
            case 15: ((ActionDispatcher) this.action).invoke(obj); break;
            case 16: ((ErrorToastCallback2) this.action).invoke(obj); break;
            case 17: ((SubDeviceParamCallback) this.action).invoke(obj); break;
            case 18: ((ErrorToastCallback2) this.action).invoke(obj); break;
            case 19: ((ResponseHandler) this.action).invoke(obj); break;
            case 20: ((ActionDispatcher) this.action).invoke(obj); break;
            case 21: ((ActionCallback) this.action).invoke(obj); break;
            case 22: ((SmartSpeakerListCallback) this.action).invoke(obj); break;
            case 23: ((SmartSpeakerListCallback) this.action).invoke(obj); break;
            case 24: ((SubDeviceParamCallback) this.action).invoke(obj); break;
            case 25: ((ActionCallback) this.action).invoke(obj); break;
            case 26: ((com.swmansion.rnscreens.RequestResultHandler) this.action).invoke(obj); break;
            case 27: ((ActionCallback) this.action).invoke(obj); break;
        }
    }
}
