/*
 * Adapts one Kotlin function to an RxJava Consumer so it can be passed to subscribe. An integer
 * index picks the concrete function type that the stored target is cast to before each item is
 * handed to its invoke. The index is fixed at construction and read on every accept call, so one
 * instance always dispatches the same way.
 */
package app.device3;

import app.database.ResponseHandler;
import app.ralnolix.callbacks.CallbackDispatcher;
import app.base.TaskCallback;
import app.dialog.ActionCallback;
import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class ActionConsumer2 implements Consumer {
    /**
     * Selects the cast in accept. Values without their own case, such as 11, 13, 15, 18 to 27, or
     * anything above 28, fall to the default branch.
     */
    public final int index;
    /**
     * Called once per emitted item. It must be an instance of the type its index expects, or the
     * cast throws ClassCastException before invoke runs.
     */
    public final Function1 target;

    public ActionConsumer2(int index, Function1 function1) {
        this.index = index;
        this.target = function1;
    }

    // Forwards the emitted item to the wrapped function, whose concrete type is chosen by index.
    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // Every branch returns right after its single call, so one invocation happens per item and
        // any value the function returns is discarded.
        switch (this.index) {
            case 0:
                ((ResultCallback) this.target).invoke(obj);
                return;
            case 1:
                ((ResponseHandler) this.target).invoke(obj);
                return;
            case 2:
                ((ResultCallback) this.target).invoke(obj);
                return;
            case 3:
                ((ResultCallback) this.target).invoke(obj);
                return;
            case 4:
                ((ResultCallback) this.target).invoke(obj);
                return;
            case 5:
                ((CallbackDispatcher) this.target).invoke(obj);
                return;
            case 6:
                ((ResultCallback) this.target).invoke(obj);
                return;
            case 7:
                ((ResultCallback) this.target).invoke(obj);
                return;
            case 8:
                ((ActionCallback) this.target).invoke(obj);
                return;
            case 9:
                ((ResultCallback) this.target).invoke(obj);
                return;
            case 10:
                ((ResultCallback) this.target).invoke(obj);
                return;
            case 12:
                ((ParamUpdateHandler) this.target).invoke(obj);
                return;
            case 14:
                ((com.swmansion.rnscreens.RequestResultHandler) this.target).invoke(obj);
                return;
            case 16:
                ((ParamUpdateHandler) this.target).invoke(obj);
                return;
            case 17:
                ((CallbackDispatcher) this.target).invoke(obj);
                return;
            case 28:
                // Any wrapped function (the HWG004WRF signal-strength reply among them).
                this.target.invoke(obj);
                return;
            default:
                ((RequestCallback) this.target).invoke(obj);
                return;
        }
    }
}
