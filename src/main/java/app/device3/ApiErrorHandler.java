/*
 * Turns a failed RegisterPresenter request into feedback on the presenter's view. The loading
 * indicator is hidden first, then a message is shown, and only throwables that are not
 * ApiException are also logged. The view is read again from the presenter before each UI call, so
 * a view that is null at any point skips that call instead of failing. The function always returns
 * Unit.
 */
package app.device3;

import app.base.EmptyMarkerAp;
import app.mvp.ViewRef;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * Error callback for a request run by RegisterPresenter. Mode 0 and every other mode behave the
 * same way: hide loading, then show the server's message for an ApiException. Any other throwable
 * is logged with the presenter's tag and shown as generic text.
 */
public final class ApiErrorHandler implements Function1 {
    /**
     * Only compared with 0; any other value takes the default branch, which repeats the same
     * steps.
     */
    public final int mode;
    /**
     * Supplies the view, which may be null, and the log tag.
     */
    public final RegisterPresenter owner;

    public ApiErrorHandler(RegisterPresenter httpClientGateway, int mode) {
        this.mode = mode;
        this.owner = httpClientGateway;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        EmptyMarkerAp view;
        Throwable throwable;
        switch (this.mode) {
            case 0:
                Throwable throwable2 = (Throwable) obj;
                RegisterPresenter presenter = this.owner;
                // Loading is hidden whatever the error type, before any message is chosen.
                EmptyMarkerAp baseMvpFragment = (EmptyMarkerAp) presenter.view;
                if (baseMvpFragment != null) {
                    ((BaseMvpFragment) baseMvpFragment).hideLoading();
                }
                // An ApiException supplies its own display message, so that text is shown as is
                // and nothing is logged.
                if (throwable2 instanceof ApiException) {
                    EmptyMarkerAp view2 = (EmptyMarkerAp) presenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showMessage(((ApiException) throwable2).getDisplayMessage());
                    }
                } else {
                    // Any other throwable is written to the log under the presenter's tag before
                    // the generic text is shown.
                    GatewayHelper.logThrowable(throwable2, Logger2.instance, presenter.tag);
                    EmptyMarkerAp view3 = (EmptyMarkerAp) presenter.view;
                    if (view3 != null) {
                        ((BaseMvpFragment) view3).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
            default:
                throwable = (Throwable) obj;
                RegisterPresenter presenter2 = this.owner;
                EmptyMarkerAp baseMvpFragment2 = (EmptyMarkerAp) presenter2.view;
                if (baseMvpFragment2 != null) {
                    ((BaseMvpFragment) baseMvpFragment2).hideLoading();
                }
                if (throwable instanceof ApiException) {
                    view = (EmptyMarkerAp) presenter2.view;
                    if (view != null) {
                        ((BaseMvpFragment) view).showMessage(((ApiException) throwable).getDisplayMessage());
                        // Breaking leaves the switch and reaches the shared return below. When the
                        // view is null, control falls out of this last branch to the same place.
                        break;
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2.instance, presenter2.tag);
                    EmptyMarkerAp view4 = (EmptyMarkerAp) presenter2.view;
                    if (view4 != null) {
                        ((BaseMvpFragment) view4).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                        break;
                    }
                }
        }

        return Unit.INSTANCE;
    }
}
