package app.device3;

import io.reactivex.functions.Consumer;

import app.dialog.ActionCallback;
import app.action.ActionDispatcher;
import kotlin.jvm.functions.Function1;
import app.dispatch5.TaskContinuation;

// Forwards each item to the wrapped callback; mode only selects its concrete type.
public final class SwitchConsumer implements Consumer {
    /**
     * mode must match the concrete type of function1. Nothing checks this at construction, so a
     * mismatch throws ClassCastException only when the first item arrives.
     */
    public SwitchConsumer(int i5, Function1 function1) {
        this.mode = i5;
        this.function = function1;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // Modes 0–1 expect ResultHandler, 2 and 7 ActionDispatcher, 3 ActionCallback, 4–6 and 8
        // Handler2, 9 Handler9, 18 Handler4 and 22 TaskContinuation. The rest expect Handler3.
        switch (this.mode) {
            case 0:
                ((ResultHandler) this.function).invoke(obj);
                return;
            case 1:
                ((ResultHandler) this.function).invoke(obj);
                return;
            case 2:
                ((ActionDispatcher) this.function).invoke(obj);
                return;
            case 3:
                ((ActionCallback) this.function).invoke(obj);
                return;
            case 4:
                ((Handler2) this.function).invoke(obj);
                return;
            case 5:
                ((Handler2) this.function).invoke(obj);
                return;
            case 6:
                ((Handler2) this.function).invoke(obj);
                return;
            case 7:
                ((ActionDispatcher) this.function).invoke(obj);
                return;
            case 8:
                ((Handler2) this.function).invoke(obj);
                return;
            case 9:
                ((Handler9) this.function).invoke(obj);
                return;
            case 10:
                ((Handler3) this.function).invoke(obj);
                return;
            case 11:
                ((Handler3) this.function).invoke(obj);
                return;
            case 12:
                ((Handler3) this.function).invoke(obj);
                return;
            case 13:
                ((Handler3) this.function).invoke(obj);
                return;
            case 14:
                ((Handler3) this.function).invoke(obj);
                return;
            case 15:
                ((Handler3) this.function).invoke(obj);
                return;
            case 16:
                ((Handler3) this.function).invoke(obj);
                return;
            case 17:
                ((Handler3) this.function).invoke(obj);
                return;
            case 18:
                ((Handler4) this.function).invoke(obj);
                return;
            case 19:
                ((Handler3) this.function).invoke(obj);
                return;
            case 20:
                ((Handler3) this.function).invoke(obj);
                return;
            case 21:
                ((Handler3) this.function).invoke(obj);
                return;
            case 22:
                ((TaskContinuation) this.function).invoke(obj);
                return;
            case 23:
                ((Handler3) this.function).invoke(obj);
                return;
            case 24:
                ((Handler3) this.function).invoke(obj);
                return;
            case 25:
                ((Handler3) this.function).invoke(obj);
                return;
            case 26:
                ((Handler3) this.function).invoke(obj);
                return;
            case 27:
                ((Handler3) this.function).invoke(obj);
                return;
            case 28:
                ((Handler3) this.function).invoke(obj);
                return;
            // Any mode outside 0–28, negatives included, ends up here and is treated as Handler3.
            default:
                ((Handler3) this.function).invoke(obj);
                return;
        }
    }

    public final int mode;
    public final Function1 function;
}
