/*
 * Logs errors under the DeviceStatePresenter's tag. The class is usable both as a Kotlin Function1
 * and as an RxJava Consumer, and accept simply forwards to invoke. Both kinds perform identical
 * logging.
 */
package app.device3;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;

import app.util2.Logger2;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class ErrorLogCallback implements Function1, io.reactivex.functions.Consumer {
    /**
     * Lets the same instance be passed straight to an Rx subscribe call; invoke's Unit result is
     * dropped.
     */
    @Override
    public final void accept(Object value) {
        invoke(value);
    }

    /**
     * Has no effect on behaviour, because the case 0 and default branches are identical.
     */
    public final int kind;
    public final DeviceStatePresenter context;

    public ErrorLogCallback(DeviceStatePresenter deviceStatePresenter, int kind) {
        this.kind = kind;
        this.context = deviceStatePresenter;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The tag is read from the presenter on each call, not captured at construction.
                String logTag = this.context.tag;
                // A non-Throwable value throws ClassCastException here.
                Throwable error = (Throwable) obj;
                // An ApiException goes through GatewayHelper.logApiError, and any other throwable goes through GatewayHelper.logThrowable.
                if (error instanceof ApiException) {
                    Logger2 logger2 = Logger2.INSTANCE;
                    GatewayHelper.logApiError((ApiException) error, logger2, logTag);
                } else {
                    GatewayHelper.logThrowable(error, Logger2.INSTANCE, logTag);
                }
                return Unit.INSTANCE;
            default:
                String logTag2 = this.context.tag;
                Throwable error2 = (Throwable) obj;
                if (error2 instanceof ApiException) {
                    Logger2 logger22 = Logger2.INSTANCE;
                    GatewayHelper.logApiError((ApiException) error2, logger22, logTag2);
                } else {
                    GatewayHelper.logThrowable(error2, Logger2.INSTANCE, logTag2);
                }
                return Unit.INSTANCE;
        }
    }
}
