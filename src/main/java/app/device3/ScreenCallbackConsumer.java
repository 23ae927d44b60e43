/*
 * Adapts a Kotlin Function1 to an RxJava Consumer for screen callbacks. accept casts the stored
 * callback to the class chosen by kind and calls its invoke with the emitted value. Nothing
 * validates the pairing at construction, so a callback of the wrong class fails with
 * ClassCastException only when a value arrives.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import app.dialog.ActionCallback;
import app.dispatch5.TaskContinuation;

import kotlin.jvm.functions.Function1;

public final class ScreenCallbackConsumer implements Consumer {
    /**
     * Negative values also take the default branch.
     */
    public final int kind;
    /**
     * Must match kind: SplashHomeCallback for 0, 5 and default, and SplashCallback for 1, 2, 3, 6,
     * 8, 9, 10, 15, 16, 18 and 22.
     */
    public final Function1 callback;

    public ScreenCallbackConsumer(int kind, Function1 function1) {
        this.kind = kind;
        this.callback = function1;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // The result of invoke is discarded. Kinds 0 and 5, and every value above 28, expect a
        // com.swmansion.rnscreens.RequestResultHandler. SplashCallback, LangConfigCallback and TaskContinuation
        // each appear under several kinds. Changing a number here changes the cast applied to
        // every caller that uses it.
        switch (this.kind) {
            case 0:
                ((SplashHomeCallback) this.callback).invoke(obj);
                return;
            case 1:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            case 2:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            case 3:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            // TaskContinuation is expected at 4, 25 and 27.
            case 4:
                ((TaskContinuation) this.callback).invoke(obj);
                return;
            case 5:
                ((SplashHomeCallback) this.callback).invoke(obj);
                return;
            case 6:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            // ModelVersionHandler is expected only at 7.
            case 7:
                ((ModelVersionHandler) this.callback).invoke(obj);
                return;
            case 8:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            case 9:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            case 10:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            // LangConfigCallback is expected at 11, 12, 13, 14, 19 and 21.
            case 11:
                ((LangConfigCallback) this.callback).invoke(obj);
                return;
            case 12:
                ((LangConfigCallback) this.callback).invoke(obj);
                return;
            case 13:
                ((LangConfigCallback) this.callback).invoke(obj);
                return;
            case 14:
                ((LangConfigCallback) this.callback).invoke(obj);
                return;
            case 15:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            case 16:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            // LangVersionCallback is expected at 17 and 20.
            case 17:
                ((LangVersionCallback) this.callback).invoke(obj);
                return;
            case 18:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            case 19:
                ((LangConfigCallback) this.callback).invoke(obj);
                return;
            case 20:
                ((LangVersionCallback) this.callback).invoke(obj);
                return;
            case 21:
                ((LangConfigCallback) this.callback).invoke(obj);
                return;
            case 22:
                ((SplashCallback) this.callback).invoke(obj);
                return;
            // PlanTypeCallback is expected at 23 and 24.
            case 23:
                ((PlanTypeCallback) this.callback).invoke(obj);
                return;
            case 24:
                ((PlanTypeCallback) this.callback).invoke(obj);
                return;
            case 25:
                ((TaskContinuation) this.callback).invoke(obj);
                return;
            // SubDeviceCallback is expected only at 26.
            case 26:
                ((SubDeviceCallback) this.callback).invoke(obj);
                return;
            case 27:
                ((TaskContinuation) this.callback).invoke(obj);
                return;
            // ActionCallback is expected only at 28.
            case 28:
                ((ActionCallback) this.callback).invoke(obj);
                return;
            default:
                ((SplashHomeCallback) this.callback).invoke(obj);
                return;
        }
    }
}
