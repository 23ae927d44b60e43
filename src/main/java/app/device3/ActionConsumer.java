/*
 * Adapts a Kotlin Function1 callback to RxJava's Consumer so it can be subscribed directly. accept
 * hands each emitted value, unchanged, to the callback's invoke and ignores what invoke returns.
 * The integer kind, fixed at construction, decides which callback type the stored Function1 is
 * cast to before the call; the call itself is the same in every branch. If a kind does not match
 * the actual callback object, a ClassCastException is raised at the first emission, not at
 * construction.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import app.dialog.ActionCallback;

public final class ActionConsumer
        implements Consumer {
    /**
     * Selector chosen by whoever builds the consumer. Cases 0 through 28 each name a cast, and any
     * other value, such as -1 or 29, takes the ActionCallback cast after the switch.
     */
    public final int kind;
    /**
     * Held only as Function1, so the constructor accepts any callback; it works only when paired
     * with a kind whose cast it satisfies.
     */
    public final kotlin.jvm.functions.Function1 callback;

    public ActionConsumer(int kind, kotlin.jvm.functions.Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        // Every case returns right after its call, so exactly one invoke runs per value. For
        // example, kinds 5 and 6 both reach TransferSubDeviceCallback, and kinds 0, 2, 4, 8 and 22
        // behave the same as the fallback.
        switch (kind) {
            case 0:
                ((ActionCallback) callback).invoke(value);
                return;
            case 1:
                ((com.swmansion.rnscreens.RequestResultHandler) callback).invoke(value);
                return;
            case 2:
                ((ActionCallback) callback).invoke(value);
                return;
            case 3:
                ((app.database.ResponseHandler) callback).invoke(value);
                return;
            case 4:
                ((ActionCallback) callback).invoke(value);
                return;
            case 5:
                ((TransferSubDeviceCallback) callback).invoke(value);
                return;
            case 6:
                ((TransferSubDeviceCallback) callback).invoke(value);
                return;
            case 7:
                ((app.ralnolix.callbacks.CallbackDispatcher) callback).invoke(value);
                return;
            case 8:
                ((ActionCallback) callback).invoke(value);
                return;
            case 9:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 10:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 11:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 12:
                ((MessageHandler) callback).invoke(value);
                return;
            case 13:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 14:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 15:
                ((MessageHandler) callback).invoke(value);
                return;
            case 16:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 17:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 18:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 19:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 20:
                ((EmailResponseHandler) callback).invoke(value);
                return;
            case 21:
                ((com.swmansion.rnscreens.RequestResultHandler) callback).invoke(value);
                return;
            case 22:
                ((ActionCallback) callback).invoke(value);
                return;
            case 23:
                ((com.swmansion.rnscreens.RequestResultHandler) callback).invoke(value);
                return;
            case 24:
                ((ShowErrorCallback) callback).invoke(value);
                return;
            case 25:
                ((app.dispatch5.TaskContinuation) callback).invoke(value);
                return;
            case 26:
                ((ShowErrorCallback) callback).invoke(value);
                return;
            case 27:
                ((WeatherInfoHandler) callback).invoke(value);
                return;
            case 28:
                ((app.dispatch5.TaskContinuation) callback).invoke(value);
                return;
        }
        ((ActionCallback) callback).invoke(value);
    }
}
