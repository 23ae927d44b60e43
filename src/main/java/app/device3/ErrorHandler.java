/*
 * Turns a failure delivered by an RxJava Consumer or a Kotlin Function1 into feedback on a
 * BasePresenter's view: the loading indicator is hidden, then an error message is shown. accept
 * forwards to invoke, so both callback styles share one path. Case 0 and every other caseIndex run
 * the same steps, so the index only tells construction sites apart. The view is read again from
 * the presenter before each use, and each UI step is skipped when it is null.
 */
package app.device3;

import app.base.LocationCallback;
import app.mvp.ViewRef;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import kotlin.Unit;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

public final class ErrorHandler implements Function1, Consumer {
    /**
     * Picks the switch branch in invoke; any value other than 0 goes to the default branch, which
     * does the same work as case 0.
     */
    public final int caseIndex;
    public final BasePresenter owner;

    public ErrorHandler(BasePresenter popupHost, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = popupHost;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        invoke(obj);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        BasePresenter basePresenter = this.owner;
        // The cast is unchecked, so a value that is not a Throwable, passed to accept or invoke,
        // ends in a ClassCastException before any UI step.
        Throwable error = (Throwable) obj;
        switch (this.caseIndex) {
            case 0:
                // The view field is cast through ViewRef to LocationCallback and then to
                // BaseMvpFragment for hideLoading, so the attached view must be a BaseMvpFragment
                // that implements LocationCallback.
                LocationCallback locationCallback = (LocationCallback) ((ViewRef) basePresenter.view);
                if (locationCallback != null) {
                    ((BaseMvpFragment) locationCallback).hideLoading();
                }
                // An ApiException brings its own display message. Any other throwable goes to
                // GatewayHelper.logThrowable with the presenter tag, and the view gets the localized UNKNOWN_ERROR
                // text.
                if (error instanceof ApiException) {
                    ViewRef locationCallback2 = (LocationCallback) ((ViewRef) basePresenter.view);
                    if (locationCallback2 != null) {
                        locationCallback2.showErrorMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, basePresenter.tag);
                    ViewRef locationCallback3 = (LocationCallback) ((ViewRef) basePresenter.view);
                    if (locationCallback3 != null) {
                        locationCallback3.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                // The Function1 contract needs a return value, and Unit.INSTANCE carries none;
                // accept discards it.
                return Unit.INSTANCE;
            default:
                LocationCallback locationCallback4 = (LocationCallback) ((ViewRef) basePresenter.view);
                if (locationCallback4 != null) {
                    ((BaseMvpFragment) locationCallback4).hideLoading();
                }
                if (error instanceof ApiException) {
                    ViewRef locationCallback5 = (LocationCallback) ((ViewRef) basePresenter.view);
                    if (locationCallback5 != null) {
                        locationCallback5.showErrorMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, basePresenter.tag);
                    ViewRef locationCallback6 = (LocationCallback) ((ViewRef) basePresenter.view);
                    if (locationCallback6 != null) {
                        locationCallback6.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
