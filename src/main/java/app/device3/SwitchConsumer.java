/*
 * An RxJava Consumer that hands each emitted item to a Kotlin Function1 and discards the invoke
 * result. Each accept makes exactly one invoke call. The constructor's mode and function must
 * agree. If a mode's case names a different type than the function passed, the first item throws
 * ClassCastException.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import app.dialog.ActionCallback;
import app.action.ActionDispatcher;
import kotlin.jvm.functions.Function1;
import app.dispatch5.TaskContinuation;

// Forwards each item to the wrapped callback; mode only selects its concrete type.
public final class SwitchConsumer implements Consumer {
    /**
     * Neither argument is checked. A null function passes the cast and then throws
     * NullPointerException at the first accept.
     */
    public SwitchConsumer(int mode, Function1 function1) {
        this.mode = mode;
        this.function = function1;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // Modes 0–1 expect ResultHandler, 2 and 7 ActionDispatcher, 3 ActionCallback, 4–6 and 8
        // SceneListCallback, 9 HomeUpdateCallback, 18 ModelVersionHandler and 22 TaskContinuation. The rest
        // expect SplashCallback.
        switch (this.mode) {
            // Example: new SwitchConsumer(9, f) requires f to be a HomeUpdateCallback; passing a
            // SplashCallback makes the cast under case 9 throw ClassCastException on the first
            // item.
            case 0:
                ((ResultHandler) this.function).invoke(obj);
                return;
            // Cases 0 and 1 are identical, so either mode works with a ResultHandler.
            case 1:
                ((ResultHandler) this.function).invoke(obj);
                return;
            // Modes 2 and 7 both cast to ActionDispatcher.
            case 2:
                ((ActionDispatcher) this.function).invoke(obj);
                return;
            case 3:
                ((ActionCallback) this.function).invoke(obj);
                return;
            // Modes 4, 5, 6 and 8 all cast to SceneListCallback; 7 between them is
            // ActionDispatcher.
            case 4:
                ((SceneListCallback) this.function).invoke(obj);
                return;
            case 5:
                ((SceneListCallback) this.function).invoke(obj);
                return;
            case 6:
                ((SceneListCallback) this.function).invoke(obj);
                return;
            case 7:
                ((ActionDispatcher) this.function).invoke(obj);
                return;
            case 8:
                ((SceneListCallback) this.function).invoke(obj);
                return;
            case 9:
                ((HomeUpdateCallback) this.function).invoke(obj);
                return;
            case 10:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 11:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 12:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 13:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 14:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 15:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 16:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 17:
                ((SplashCallback) this.function).invoke(obj);
                return;
            // Within 10 to 28, only modes 18 and 22 need a type other than SplashCallback.
            case 18:
                ((ModelVersionHandler) this.function).invoke(obj);
                return;
            case 19:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 20:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 21:
                ((SplashCallback) this.function).invoke(obj);
                return;
            // TaskContinuation is the type needed here; passing a SplashCallback with mode 22
            // fails the cast.
            case 22:
                ((TaskContinuation) this.function).invoke(obj);
                return;
            case 23:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 24:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 25:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 26:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 27:
                ((SplashCallback) this.function).invoke(obj);
                return;
            case 28:
                ((SplashCallback) this.function).invoke(obj);
                return;
            // Any mode outside 0–28, negatives included, ends up here and is treated as SplashCallback.
            default:
                ((SplashCallback) this.function).invoke(obj);
                return;
        }
    }

    /**
     * Both fields are final, so one consumer always dispatches to the same callback with the same
     * cast.
     */
    public final int mode;
    public final Function1 function;
}
