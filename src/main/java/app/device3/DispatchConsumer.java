/*
 * Adapts Kotlin Function1 callbacks to RxJava's Consumer interface. The index given with the
 * callback decides which concrete class the callback is cast to before invoke is called. The item
 * is passed on unchanged, except at index 26, where it is cast to Optional.
 */
package app.device3;

// Forwards each emitted item to the wrapped callback whose type is chosen by switching_field.
public final class DispatchConsumer implements io.reactivex.functions.Consumer {
    public final kotlin.jvm.functions.Function1 function;
    public final int switching_field;
    /**
     * Each cast ties an index to one callback class, so pairing an index with a callback of
     * another class throws ClassCastException on the first item. Several indexes share a class: 0
     * and 2 take DeviceNameUpdater, 3 to 5 take RecordDataHandler, and 23, 25, 27 and 28 take
     * GatewayUpdateCallback2.
     */
    @Override public final void accept(java.lang.Object t) {
        switch (switching_field) {
            case 0:
                ((app.device3.DeviceNameUpdater)function).invoke(t);
                break;
            case 1:
                ((app.device3.ErrorReporter)function).invoke(t);
                break;
            case 2:
                ((app.device3.DeviceNameUpdater)function).invoke(t);
                break;
            case 3:
                ((app.device3.RecordDataHandler)function).invoke(t);
                break;
            case 4:
                ((app.device3.RecordDataHandler)function).invoke(t);
                break;
            case 5:
                ((app.device3.RecordDataHandler)function).invoke(t);
                break;
            case 6:
                ((app.device3.StateUpdateCallback)function).invoke(t);
                break;
            case 7:
                // Any wrapped error handler (RequestErrorHandler, GatewayUpdateCallback2).
                function.invoke(t);
                break;
            case 8:
                ((app.device3.StateUpdateCallback)function).invoke(t);
                break;
            case 9:
                ((app.dispatch5.TaskContinuation)function).invoke(t);
                break;
            case 10:
                ((app.device3.DeviceNameUpdateAction)function).invoke(t);
                break;
            case 11:
                ((com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter)function).invoke(t);
                break;
            case 12:
                ((app.dialog.ActionCallback)function).invoke(t);
                break;
            case 13:
                ((app.database.ResponseHandler)function).invoke(t);
                break;
            case 14:
                ((app.dialog.ActionCallback)function).invoke(t);
                break;
            case 15:
                ((app.device3.TaskErrorHandler)function).invoke(t);
                break;
            case 16:
                ((app.dispatch5.TaskContinuation)function).invoke(t);
                break;
            case 17:
                ((app.device3.TaskErrorHandler)function).invoke(t);
                break;
            case 18:
                ((app.action.ActionDispatcher)function).invoke(t);
                break;
            case 19:
                ((app.device3.TaskErrorHandler)function).invoke(t);
                break;
            case 20:
                ((app.database.ResponseHandler)function).invoke(t);
                break;
            case 21:
                ((app.ralnolix.callbacks.CallbackDispatcher)function).invoke(t);
                break;
            case 22:
                ((app.dialog.ActionCallback)function).invoke(t);
                break;
            case 23:
                ((app.device3.GatewayUpdateCallback2)function).invoke(t);
                break;
            case 24:
                ((app.device3.FirmwareUpdateHandler)function).invoke(t);
                break;
            case 25:
                ((app.device3.GatewayUpdateCallback2)function).invoke(t);
                break;
            case 26:
                ((app.device3.DeviceResultCallback)function).invoke((com.lorrotor.ralnolix.api.http.response.base.Optional) t);
                break;
            case 27:
                ((app.device3.GatewayUpdateCallback2)function).invoke(t);
                break;
            case 28:
                ((app.device3.GatewayUpdateCallback2)function).invoke(t);
                break;
            // Index 29 and any value outside 0 to 28 land here and are treated as a
            // FirmwareUpdateHandler, like index 24.
            default:
                ((app.device3.FirmwareUpdateHandler)function).invoke(t);
                break;
        }
    }
    /**
     * The index comes before the callback, the reverse of handler constructors such as
     * DeviceNameUpdater's.
     */
    public DispatchConsumer(int index, kotlin.jvm.functions.Function1 function) {
        this.switching_field = index;
    this.function = function;
    }
}
