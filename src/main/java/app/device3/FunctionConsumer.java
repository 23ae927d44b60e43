/*
 * Adapts a Kotlin Function1 to an RxJava Consumer, so a handler such as the callbacks in this
 * package can be passed where a Consumer is expected. accept forwards the value to function.invoke
 * exactly once and discards what it returns. Every kind does the same: 0 to 28 each through its
 * own case, and any other value through the call after the switch. The kind therefore only labels
 * the call site.
 */
package app.device3;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class FunctionConsumer implements Consumer {
    public final int kind;
    /**
     * The wrapped handler receives the emitted value unchanged, so its own cast decides which
     * values it accepts.
     */
    public final Function1 function;

    public FunctionConsumer(int kind, Function1 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                // An exception thrown by the function propagates out of accept to the RxJava
                // caller.
                function.invoke(value);
                return;
            case 1:
                function.invoke(value);
                return;
            case 2:
                function.invoke(value);
                return;
            case 3:
                function.invoke(value);
                return;
            case 4:
                function.invoke(value);
                return;
            case 5:
                function.invoke(value);
                return;
            case 6:
                function.invoke(value);
                return;
            case 7:
                function.invoke(value);
                return;
            case 8:
                function.invoke(value);
                return;
            case 9:
                function.invoke(value);
                return;
            case 10:
                function.invoke(value);
                return;
            case 11:
                function.invoke(value);
                return;
            case 12:
                function.invoke(value);
                return;
            case 13:
                function.invoke(value);
                return;
            case 14:
                function.invoke(value);
                return;
            case 15:
                function.invoke(value);
                return;
            case 16:
                function.invoke(value);
                return;
            case 17:
                function.invoke(value);
                return;
            case 18:
                function.invoke(value);
                return;
            case 19:
                function.invoke(value);
                return;
            case 20:
                function.invoke(value);
                return;
            case 21:
                function.invoke(value);
                return;
            case 22:
                function.invoke(value);
                return;
            case 23:
                function.invoke(value);
                return;
            case 24:
                function.invoke(value);
                return;
            case 25:
                function.invoke(value);
                return;
            case 26:
                function.invoke(value);
                return;
            case 27:
                function.invoke(value);
                return;
            case 28:
                function.invoke(value);
                return;
        }
        // Kinds outside 0 to 28, negative ones included, fall through the switch to this call.
        function.invoke(value);
    }
}
