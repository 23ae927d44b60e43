/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer so it can be handed to subscribe
 * calls. The constructor pairs an integer kind with the function. accept casts the function to the
 * callback class that the kind selects, passes it each emitted value and drops its return value.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import app.action.ActionDispatcher;
import app.database.DeviceFlowLambda;
import app.dialog.ActionCallback;
import app.dispatch5.TaskContinuation;

import kotlin.jvm.functions.Function1;

public final class ActionConsumer3 implements Consumer {
    /**
     * The callback that receives every value. Its runtime class must be the one that kind selects
     * in accept.
     */
    public final Function1 action;
    /**
     * Selects the cast: 0, 2 and 7 use DeviceFlowLambda, 3 to 6 PresenterAction, 8 and 9
     * BackgroundSelectCallback, 12 and 14 to 18 DeviceUpdateCallback, 13 and 19 ResultCallback, 20
     * to 27 FirmwareUpgradeHandler, and 10 and 28 ActionDispatcher.
     */
    public final int kind;

    public ActionConsumer3(int kind, Function1 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void accept(Object obj) {
        // If the kind and the action's class don't match, the cast throws ClassCastException
        // before the callback runs, and that exception leaves accept.
        switch (this.kind) {
            case 0: ((DeviceFlowLambda) this.action).invoke(obj); break;
            case 1: ((DeviceAddCallback) this.action).invoke(obj); break;
            case 2: ((DeviceFlowLambda) this.action).invoke(obj); break;
            case 3: ((PresenterAction) this.action).invoke(obj); break;
            case 4: ((PresenterAction) this.action).invoke(obj); break;
            case 5: ((PresenterAction) this.action).invoke(obj); break;
            case 6: ((PresenterAction) this.action).invoke(obj); break;
            case 7: ((DeviceFlowLambda) this.action).invoke(obj); break;
            case 8: ((BackgroundSelectCallback) this.action).invoke(obj); break;
            case 9: ((BackgroundSelectCallback) this.action).invoke(obj); break;
            case 10: ((ActionDispatcher) this.action).invoke(obj); break;
            case 11: ((ActionCallback) this.action).invoke(obj); break;
            case 12: ((DeviceUpdateCallback) this.action).invoke(obj); break;
            case 13: ((ResultCallback) this.action).invoke(obj); break;
            case 14: ((DeviceUpdateCallback) this.action).invoke(obj); break;
            case 15: ((DeviceUpdateCallback) this.action).invoke(obj); break;
            case 16: ((DeviceUpdateCallback) this.action).invoke(obj); break;
            case 17: ((DeviceUpdateCallback) this.action).invoke(obj); break;
            case 18: ((DeviceUpdateCallback) this.action).invoke(obj); break;
            case 19: ((ResultCallback) this.action).invoke(obj); break;
            case 20: ((FirmwareUpgradeHandler) this.action).invoke(obj); break;
            case 21: ((FirmwareUpgradeHandler) this.action).invoke(obj); break;
            case 22: ((FirmwareUpgradeHandler) this.action).invoke(obj); break;
            case 23: ((FirmwareUpgradeHandler) this.action).invoke(obj); break;
            case 24: ((FirmwareUpgradeHandler) this.action).invoke(obj); break;
            case 25: ((FirmwareUpgradeHandler) this.action).invoke(obj); break;
            case 26: ((FirmwareUpgradeHandler) this.action).invoke(obj); break;
            case 27: ((FirmwareUpgradeHandler) this.action).invoke(obj); break;
            case 28: ((ActionDispatcher) this.action).invoke(obj); break;
            // Kinds above 28, and negative ones, are treated as a TaskContinuation.
            default: ((TaskContinuation) this.action).invoke(obj); break;
        }
    }
}
