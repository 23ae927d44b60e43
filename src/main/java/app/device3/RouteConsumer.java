package app.device3;

import com.lorrotor.ralnolix.rn.modules.LocationCallbackAdapter;

import io.reactivex.functions.Consumer;

import app.dialog.ActionCallback;
import app.database.DeviceFlowLambda;
import app.database.ResponseHandler;
import app.action.ActionDispatcher;
import kotlin.jvm.functions.Function1;
import app.dispatch5.ParamVerUpdateHandler;

// Forwards each item to the wrapped callback; mode only selects its concrete type.
public final class RouteConsumer implements Consumer {
    /**
     * mode must match the concrete type of function1. Nothing checks this at construction, so a
     * mismatch throws ClassCastException only when an item arrives.
     */
    public RouteConsumer(int mode, Function1 function1) {
        this.mode = mode;
        this.function = function1;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // Several modes share a type, for example 5–6 BindCallback and 13–14
        // FragmentResultHandler3. Changing the type in one case must match the callback passed with
        // that mode.
        switch (this.mode) {
            case 0:
                ((ActionCallback) this.function).invoke(obj);
                return;
            case 1:
                ((ResponseHandler) this.function).invoke(obj);
                return;
            case 3:
                ((ParamVerUpdateHandler) this.function).invoke(obj);
                return;
            case 5:
                ((BindCallback) this.function).invoke(obj);
                return;
            case 6:
                ((BindCallback) this.function).invoke(obj);
                return;
            case 11:
                ((DeviceFlowLambda) this.function).invoke(obj);
                return;
            case 12:
                ((ActionCallback) this.function).invoke(obj);
                return;
            case 13:
                ((FragmentResultHandler3) this.function).invoke(obj);
                return;
            case 14:
                ((FragmentResultHandler3) this.function).invoke(obj);
                return;
            case 15:
                ((ParamVerUpdateHandler) this.function).invoke(obj);
                return;
            case 17:
                ((LocationCallbackAdapter) this.function).invoke(obj);
                return;
            case 19:
                // Any wrapped handler (the presenters' FragmentErrorHandler, ActionDispatcher).
                this.function.invoke(obj);
                return;
            case 20:
                ((com.swmansion.rnscreens.RequestResultHandler) this.function).invoke(obj);
                return;
            case 21:
                // Any wrapped handler (the presenters' FragmentErrorHandler, ActionDispatcher).
                this.function.invoke(obj);
                return;
            case 22:
                // Any wrapped handler (the presenters' FragmentErrorHandler, ActionDispatcher).
                this.function.invoke(obj);
                return;
            case 23:
                // Any wrapped handler (the presenters' FragmentErrorHandler, ActionDispatcher).
                this.function.invoke(obj);
                return;
            case 24:
                ((ResponseHandler) this.function).invoke(obj);
                return;
        }
    }

    public final int mode;
    public final Function1 function;
}
