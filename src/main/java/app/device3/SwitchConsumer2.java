/*
 * Wraps Kotlin Function1 callbacks as RxJava Consumers. The index chosen at construction decides
 * which class the callback is cast to before invoke receives the item unchanged.
 */
package app.device3;

// Forwards each emitted item to the wrapped callback whose type is chosen by switching_field.
public final class SwitchConsumer2 implements io.reactivex.functions.Consumer {
    public final kotlin.jvm.functions.Function1 function;
    public final int switching_field;
    /**
     * Sixteen indexes (0 to 3, 6 and 8 to 18) expect a ResponseHandler. Indexes 4 and 19 expect
     * LoginResultHandler, 7 and 20 TaskContinuation, 22 and 23 LogUploadHandler, and 26 and 27
     * MemberListCallback. A callback paired with an index meant for another class throws
     * ClassCastException on the first item.
     */
    @Override public final void accept(java.lang.Object t) {
        switch (switching_field) {
            case 0:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 1:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 2:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 3:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 4:
                ((app.device3.LoginResultHandler)function).invoke(t);
                break;
            case 5:
                ((com.swmansion.rnscreens.RequestResultHandler)function).invoke(t);
                break;
            case 6:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 7:
                ((app.dispatch5.TaskContinuation)function).invoke(t);
                break;
            case 8:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 9:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 10:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 11:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 12:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 13:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 14:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 15:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 16:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 17:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 18:
                ((app.device3.ResponseHandler)function).invoke(t);
                break;
            case 19:
                ((app.device3.LoginResultHandler)function).invoke(t);
                break;
            case 20:
                ((app.dispatch5.TaskContinuation)function).invoke(t);
                break;
            case 21:
                ((app.device3.DeviceStyleCallback)function).invoke(t);
                break;
            case 22:
                ((app.device3.LogUploadHandler)function).invoke(t);
                break;
            case 23:
                ((app.device3.LogUploadHandler)function).invoke(t);
                break;
            case 24:
                ((app.device3.HomeUpdateCallback)function).invoke(t);
                break;
            case 25:
                ((app.dialog.ActionCallback)function).invoke(t);
                break;
            case 26:
                ((app.device3.MemberListCallback)function).invoke(t);
                break;
            case 27:
                ((app.device3.MemberListCallback)function).invoke(t);
                break;
            case 28:
                ((app.device3.MemberRightErrorCallback)function).invoke(t);
                break;
            // Index 29 and every value outside 0 to 28 fall through to CallbackDispatcher.
            default:
                ((app.ralnolix.callbacks.CallbackDispatcher)function).invoke(t);
                break;
        }
    }
    /**
     * The index comes before the callback, as in DispatchConsumer.
     */
    public SwitchConsumer2(int index, kotlin.jvm.functions.Function1 function) {
        this.switching_field = index;
    this.function = function;
    }
}
