/*
 * Adapts a Kotlin Function1 to an RxJava Consumer: accept forwards each emitted value to the
 * wrapped function and drops its return value. The $r8$classId given at construction chooses which
 * case runs. Most cases first cast the function to a particular handler type before invoking it,
 * such as ActionDispatcher, ResultCallback2, ResultHandler, DeviceResponseHandler,
 * RecentDataCallback or HistoryUploadCallback. Both fields are final, so an instance forwards the
 * same way for its whole life.
 */
package app.util2;

import app.database.DeviceFlowLambda;
import app.base.DialogCallback;
import app.device.DeviceResponseHandler;
import app.base.TaskCallback;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class ConsumerAdapter implements Consumer {
    /**
     * Picks the case in accept. Ids 0 to 28 have their own cases, and any other value falls to the
     * default.
     */
    public final /* synthetic */ int $r8$classId;
    /**
     * Must be of the type that its id's case casts to, or accept throws ClassCastException. For
     * ids 21 to 24 any Function1 works.
     */
    public final Function1 target;

    public ConsumerAdapter(int i, Function1 function1) {
        this.$r8$classId = i;
        this.target = function1;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        int i = this.$r8$classId;
        Function1 function1 = this.target;
        switch (i) {
            // Ids that share a cast behave identically. For example, 0, 3, 4, 8, 16 and 20 all
            // forward to the same ActionDispatcher type.
            case 0:
                ((ActionDispatcher) function1).invoke(obj);
                return;
            case 1:
                ((ResultCallback2) function1).invoke(obj);
                return;
            case 2:
                ((ResultCallback2) function1).invoke(obj);
                return;
            case 3:
                ((ActionDispatcher) function1).invoke(obj);
                return;
            case 4:
                ((ActionDispatcher) function1).invoke(obj);
                return;
            case 5:
                ((ResultCallback2) function1).invoke(obj);
                return;
            case 6:
                ((ResultCallback2) function1).invoke(obj);
                return;
            case 7:
                ((DeviceFlowLambda) function1).invoke(obj);
                return;
            case 8:
                ((ActionDispatcher) function1).invoke(obj);
                return;
            case 9:
                ((app.action.ActionDispatcher) function1).invoke(obj);
                return;
            case 10:
                ((ResultHandler) function1).invoke(obj);
                return;
            case 11:
                ((DeviceResponseHandler) function1).invoke(obj);
                return;
            case 12:
                ((ResultHandler) function1).invoke(obj);
                return;
            case 13:
                ((DeviceResponseHandler) function1).invoke(obj);
                return;
            case 14:
                ((ResultHandler) function1).invoke(obj);
                return;
            case 15:
                ((DeviceFlowLambda) function1).invoke(obj);
                return;
            case 16:
                ((ActionDispatcher) function1).invoke(obj);
                return;
            case 17:
                ((ResultCallback) function1).invoke(obj);
                return;
            case 18:
                ((ResultCallback) function1).invoke(obj);
                return;
            case 19:
                ((DeviceResponseHandler) function1).invoke(obj);
                return;
            case 20:
                ((ActionDispatcher) function1).invoke(obj);
                return;
            case 21:
                // Any wrapped handler (ResultHandler, SetDeviceModeHandler).
                function1.invoke(obj);
                return;
            case 22:
                // Any wrapped error handler (RequestResultHandler, RequestErrorHandler).
                function1.invoke(obj);
                return;
            case 23:
                // Success of a request whose callback may be any Function1 (region texts, event
                // submission, guest verification).
                function1.invoke(obj);
                return;
            case 24:
                // The same untyped call as in 21 to 23, so any Function1 is accepted here too.
                function1.invoke(obj);
                return;
            case 25:
                ((RecentDataCallback) function1).invoke(obj);
                return;
            case 26:
                ((RecentDataCallback) function1).invoke(obj);
                return;
            case 27:
                ((HistoryUploadCallback) function1).invoke(obj);
                return;
            case 28:
                ((HistoryUploadCallback) function1).invoke(obj);
                return;
            default:
                ((HistoryUploadCallback) function1).invoke(obj);
                return;
        }
    }
}
