/*
 * Error handler for sub-device style requests, usable both as an RxJava Consumer and as a Kotlin
 * Function1. Case 0 works on a SubDeviceRequestPresenter and the default case on a
 * DeviceStatePresenter. Each passes the throwable to GatewayHelper and bumps that presenter's
 * failure counter. Past two failures, it calls sendSubDeviceStyle again with the tag, name, mid,
 * param and subDevice captured at construction.
 */
package app.device3;

import app.presenter.BasePresenter;
import app.util2.Logger2;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.bean.SubDevice;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class RetryErrorHandler implements Function1, io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        invoke(value);
    }

    public final int caseIndex;
    /**
     * Cast in invoke to SubDeviceRequestPresenter for case 0 and to DeviceStatePresenter
     * otherwise; any other presenter type throws ClassCastException.
     */
    public final BasePresenter holder;
    public final String name;
    public final String param;
    public final SubDevice subDevice;
    public final String tag;
    public final String mid;

    public RetryErrorHandler(BasePresenter basePresenter, String tag, String name, String mid, String param, SubDevice subDevice, int caseIndex) {
        this.caseIndex = caseIndex;
        this.holder = basePresenter;
        this.tag = tag;
        this.name = name;
        this.mid = mid;
        this.param = param;
        this.subDevice = subDevice;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0:
                SubDeviceRequestPresenter requestPresenter = (SubDeviceRequestPresenter) this.holder;
                String logTag = requestPresenter.tag;
                Throwable error = (Throwable) obj;
                // ApiException goes to GatewayHelper.logApiError and any other throwable to GatewayHelper.logThrowable, both with the
                // presenter tag.
                if (error instanceof ApiException) {
                    GatewayHelper.logApiError((ApiException) error, Logger2.instance, logTag);
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, logTag);
                }
                // every failure is counted; after more than two the style is sent again
                if (++requestPresenter.requestCount > 2) {
                    // Example: with requestCount at 0, the first two failures raise it to 1 and 2
                    // with no resend. The third makes it 3 and triggers sendSubDeviceStyle, as
                    // does each later failure, since the counter is not reset here.
                    requestPresenter.sendSubDeviceStyle(this.tag, this.name, this.mid, this.param, this.subDevice);
                }
                return Unit.INSTANCE;
            default:
                DeviceStatePresenter statePresenter = (DeviceStatePresenter) this.holder;
                String logTag2 = statePresenter.tag;
                Throwable error2 = (Throwable) obj;
                if (error2 instanceof ApiException) {
                    GatewayHelper.logApiError((ApiException) error2, Logger2.instance, logTag2);
                } else {
                    GatewayHelper.logThrowable(error2, Logger2.instance, logTag2);
                }
                // retryCount is a separate counter on DeviceStatePresenter, kept apart from
                // requestCount, with the same threshold of more than two.
                if (++statePresenter.retryCount > 2) {
                    statePresenter.sendSubDeviceStyle(this.tag, this.name, this.mid, this.param, this.subDevice);
                }
                return Unit.INSTANCE;
        }
    }
}
