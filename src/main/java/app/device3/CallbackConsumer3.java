/*
 * Adapts a Kotlin Function1 to an RxJava Consumer so it can be passed where a subscriber callback
 * is expected. Each accept call casts the stored function to the callback class chosen by kind and
 * forwards the value to that class's invoke. Whatever invoke returns is dropped, because
 * Consumer.accept returns nothing. Kind and callback are both fixed at construction, so one
 * instance always takes the same branch.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import app.ralnolix.callbacks.CallbackDispatcher;
import app.dialog.ResultHandler;
import app.dispatch5.TaskContinuation;

import kotlin.jvm.functions.Function1;

/**
 * Adapts one Function1 to an RxJava Consumer. The kind decides which concrete callback type the
 * function is cast to, so kind and callback must be paired at construction. For example, kind 9
 * needs an ErrorHandler2 and kind 11 a HomeListCallback. A mismatched pair throws
 * ClassCastException on the first value, not at construction.
 */
public final class CallbackConsumer3 implements Consumer {
    /**
     * Selects the cast in accept. Only the values listed in the switch have their own branch; any
     * other value, such as 8, 10, a negative number or anything above 28, falls through to the
     * RequestCallback branch.
     */
    public final int kind;
    /**
     * Typed only as Function1 here, so the compiler cannot check that it matches kind; the check
     * happens as a cast at call time.
     */
    public final Function1 callback;

    /**
     * Nothing is validated here, so a mismatched kind and callback is accepted and only fails
     * later in accept.
     */
    public CallbackConsumer3(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void accept(Object o) {
        // Several kinds share a target class. For example, kinds 0, 1, 3, 6, 7 and 9 all go to
        // ErrorHandler2, so they differ only in which kind the caller assigned.
        switch (kind) {
            case 0: {
                ((ErrorHandler2)callback).invoke(o);
                return;
            }

            case 1: {
                ((ErrorHandler2)callback).invoke(o);
                return;
            }

            case 2: {
                ((com.swmansion.rnscreens.RequestResultHandler)callback).invoke(o);
                return;
            }

            case 3: {
                ((ErrorHandler2)callback).invoke(o);
                return;
            }

            case 4: {
                ((TaskContinuation)callback).invoke(o);
                return;
            }

            case 5: {
                ((CallbackDispatcher)callback).invoke(o);
                return;
            }

            case 6: {
                ((ErrorHandler2)callback).invoke(o);
                return;
            }

            case 7: {
                ((ErrorHandler2)callback).invoke(o);
                return;
            }

            case 9: {
                ((ErrorHandler2)callback).invoke(o);
                return;
            }

            case 11: {
                ((HomeListCallback)callback).invoke(o);
                return;
            }

            case 12: {
                ((HomeListCallback)callback).invoke(o);
                return;
            }

            case 13: {
                ((CallbackDispatcher)callback).invoke(o);
                return;
            }

            case 14: {
                ((HomeListCallback)callback).invoke(o);
                return;
            }

            // Kinds 15 and 17 to 22 all go to RequestCallback, the same target as the default
            // branch.
            case 15: {
                ((RequestCallback)callback).invoke(o);
                return;
            }

            case 16: {
                ((com.swmansion.rnscreens.RequestResultHandler)callback).invoke(o);
                return;
            }

            case 17: {
                ((RequestCallback)callback).invoke(o);
                return;
            }

            case 18: {
                ((RequestCallback)callback).invoke(o);
                return;
            }

            case 19: {
                ((RequestCallback)callback).invoke(o);
                return;
            }

            case 20: {
                ((RequestCallback)callback).invoke(o);
                return;
            }

            case 21: {
                ((RequestCallback)callback).invoke(o);
                return;
            }

            case 22: {
                ((RequestCallback)callback).invoke(o);
                return;
            }

            case 23: {
                ((DeviceStatusCallback)callback).invoke(o);
                return;
            }

            case 24: {
                ((DeviceStatusCallback)callback).invoke(o);
                return;
            }

            case 25: {
                ((WeatherInfoHandler)callback).invoke(o);
                return;
            }

            case 26: {
                ((TaskContinuation)callback).invoke(o);
                return;
            }

            case 27: {
                ((ResultHandler)callback).invoke(o);
                return;
            }

            case 28: {
                ((com.swmansion.rnscreens.RequestResultHandler)callback).invoke(o);
                return;
            }

            // With kind 8, no case matches, so the callback must be a RequestCallback or this cast
            // throws.
            default: {
                ((RequestCallback)callback).invoke(o);
                return;
            }
        }
    }
}
