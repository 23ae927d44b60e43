/*
 * Adapts a Kotlin Function1 to an RxJava Consumer. accept casts the stored callback to the
 * concrete class selected by kind and calls its invoke with the emitted value. The kind is fixed
 * at construction and nothing checks it then, so a mismatched pairing surfaces only as a
 * ClassCastException when the first value arrives.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import app.action.ActionDispatcher;
import app.dispatch5.TaskContinuation;
import app.database.DeviceFlowLambda;
import app.database.DeviceTaskFunction;
import app.database.ResponseHandler;
import app.ralnolix.callbacks.CallbackDispatcher;

import kotlin.jvm.functions.Function1;

public final class CallbackConsumer implements Consumer {
    /**
     * Negative values, like values above 28, fall to the default branch.
     */
    public final int kind;
    /**
     * Several classes serve more than one kind: ResponseHandler at 1, 24 and 26; ActionDispatcher
     * at 5, 20 and 28; ErrorMessageHandler at 15, 17, 19, 21 and 23.
     */
    public final Function1 callback;

    /**
     * The pairing of kind and callback class is the caller's responsibility; a wrong pair is
     * accepted here silently.
     */
    public CallbackConsumer(int kind, Function1 function1) {
        this.kind = kind;
        this.callback = function1;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // The value returned by invoke is dropped, since accept returns nothing. This kind only
        // chooses the cast and is separate from any kind inside the callback. Kinds 0, 2, 3, 4 and
        // 6 all expect an ApiErrorCallback. Any value above 28 falls to default and must be a
        // ResultHandler. Renumbering cases changes the cast that existing callers get.
        switch (this.kind) {
            case 0:
                ((ApiErrorCallback) this.callback).invoke(obj);
                return;
            case 1:
                ((ResponseHandler) this.callback).invoke(obj);
                return;
            case 2:
                ((ApiErrorCallback) this.callback).invoke(obj);
                return;
            case 3:
                ((ApiErrorCallback) this.callback).invoke(obj);
                return;
            case 4:
                ((ApiErrorCallback) this.callback).invoke(obj);
                return;
            case 5:
                ((ActionDispatcher) this.callback).invoke(obj);
                return;
            case 6:
                ((ApiErrorCallback) this.callback).invoke(obj);
                return;
            // RealtimeStateHandler is expected at 7 and 9, ErrorLogCallback at 8 and 10.
            case 7:
                ((RealtimeStateHandler) this.callback).invoke(obj);
                return;
            // Any ErrorLogCallback kind works here, since both of its branches log the same way.
            case 8:
                ((ErrorLogCallback) this.callback).invoke(obj);
                return;
            case 9:
                ((RealtimeStateHandler) this.callback).invoke(obj);
                return;
            case 10:
                ((ErrorLogCallback) this.callback).invoke(obj);
                return;
            case 11:
                ((com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter) this.callback).invoke(obj);
                return;
            case 12:
                ((app.dialog.ActionCallback) this.callback).invoke(obj);
                return;
            case 13:
                ((DeviceFlowLambda) this.callback).invoke(obj);
                return;
            case 14:
                ((RetryErrorHandler) this.callback).invoke(obj);
                return;
            case 15:
                ((ErrorMessageHandler) this.callback).invoke(obj);
                return;
            // FlowMeterUpdateCallback is expected at 16 and 22.
            case 16:
                ((FlowMeterUpdateCallback) this.callback).invoke(obj);
                return;
            case 17:
                ((ErrorMessageHandler) this.callback).invoke(obj);
                return;
            case 18:
                ((CallbackDispatcher) this.callback).invoke(obj);
                return;
            case 19:
                ((ErrorMessageHandler) this.callback).invoke(obj);
                return;
            case 20:
                ((ActionDispatcher) this.callback).invoke(obj);
                return;
            case 21:
                ((ErrorMessageHandler) this.callback).invoke(obj);
                return;
            case 22:
                ((FlowMeterUpdateCallback) this.callback).invoke(obj);
                return;
            case 23:
                ((ErrorMessageHandler) this.callback).invoke(obj);
                return;
            case 24:
                ((ResponseHandler) this.callback).invoke(obj);
                return;
            // ErrorReporter is expected at 25 and 27.
            case 25:
                ((ErrorReporter) this.callback).invoke(obj);
                return;
            case 26:
                ((ResponseHandler) this.callback).invoke(obj);
                return;
            case 27:
                ((ErrorReporter) this.callback).invoke(obj);
                return;
            case 28:
                ((ActionDispatcher) this.callback).invoke(obj);
                return;
            default:
                ((ResultHandler) this.callback).invoke(obj);
                return;
        }
    }
}
