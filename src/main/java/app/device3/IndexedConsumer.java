/*
 * Adapts a Kotlin Function1 for places where RxJava expects a Consumer: accept hands each received
 * value to the wrapped function and drops what it returns. The stored index does not change the
 * outcome, since cases 0 through 28 and the default all make the same single call, so any int,
 * negative or above 28, behaves the same.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

/**
 * Keeps no state beyond its two final fields.
 */
public final class IndexedConsumer implements Consumer {

    // selects which wrapped handler this consumer stands for
    public final int index;

    /**
     * Called once per accepted value; a null function makes the first accept throw
     * NullPointerException.
     */
    public final Function1 function;

    /**
     * Stores both arguments without checks; the index is never validated.
     */
    public IndexedConsumer(int index, Function1 function) {
        this.index = index;
        this.function = function;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object t) {
        // Whatever the function throws propagates out of accept unchanged, and its return value,
        // such as the Unit from GatewaySettingsCallback, is ignored.
        switch (this.index) {
            case 0:
                // A null t is passed through as it is.
                this.function.invoke(t);
                return;
            case 1:
                this.function.invoke(t);
                return;
            case 2:
                this.function.invoke(t);
                return;
            case 3:
                this.function.invoke(t);
                return;
            case 4:
                this.function.invoke(t);
                return;
            case 5:
                this.function.invoke(t);
                return;
            case 6:
                this.function.invoke(t);
                return;
            case 7:
                this.function.invoke(t);
                return;
            case 8:
                this.function.invoke(t);
                return;
            case 9:
                this.function.invoke(t);
                return;
            case 10:
                this.function.invoke(t);
                return;
            case 11:
                this.function.invoke(t);
                return;
            case 12:
                this.function.invoke(t);
                return;
            case 13:
                this.function.invoke(t);
                return;
            case 14:
                this.function.invoke(t);
                return;
            case 15:
                this.function.invoke(t);
                return;
            case 16:
                this.function.invoke(t);
                return;
            case 17:
                this.function.invoke(t);
                return;
            case 18:
                this.function.invoke(t);
                return;
            case 19:
                this.function.invoke(t);
                return;
            case 20:
                this.function.invoke(t);
                return;
            case 21:
                this.function.invoke(t);
                return;
            case 22:
                this.function.invoke(t);
                return;
            case 23:
                this.function.invoke(t);
                return;
            case 24:
                this.function.invoke(t);
                return;
            case 25:
                this.function.invoke(t);
                return;
            case 26:
                this.function.invoke(t);
                return;
            case 27:
                this.function.invoke(t);
                return;
            case 28:
                this.function.invoke(t);
                return;
            default:
                // Reached for any index not in 0 to 28, with the same call as every listed case.
                this.function.invoke(t);
                return;
        }
    }
}
