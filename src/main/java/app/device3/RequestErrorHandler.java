/*
 * Reports a failed request to the presenter's view. Both mode branches run the same steps. The
 * loading indicator is hidden first. For an API error its display message is shown. For any other
 * Throwable, the error is logged under the presenter's tag and the localized unknown-error text is
 * shown.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.EmptyMarkerAt;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RequestErrorHandler implements Function1 {
    public final BasePresenter presenter;
    /**
     * Compared only with 0, and since both branches match, the value doesn't change the outcome.
     */
    public final int mode;

    public RequestErrorHandler(BasePresenter roomPresenter3, int mode) {
        this.mode = mode;
        this.presenter = roomPresenter3;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        // The emitted value must be a Throwable; this cast runs before the mode is checked.
        Throwable throwable = (Throwable) obj;
        EmptyMarkerAt emptyMarkerAt;
        if (i == 0) {
            BasePresenter basePresenter = this.presenter;
            // The view is read again and null-checked before each use, so a detached view skips
            // the UI calls while logging still happens.
            emptyMarkerAt = (EmptyMarkerAt) basePresenter.view;
            if (emptyMarkerAt != null) {
                ((BaseMvpFragment) emptyMarkerAt).hideLoading();
            }
            // An ApiException supplies a message meant for display, so it is shown as is and not
            // logged.
            if (throwable instanceof ApiException) {
                emptyMarkerAt = (EmptyMarkerAt) basePresenter.view;
                if (emptyMarkerAt != null) {
                    String displayMessage = ((ApiException) throwable).getDisplayMessage();
                    ((BaseMvpFragment) emptyMarkerAt).showErrorMessage(displayMessage);
                }
            } else {
                GatewayHelper.logThrowable(throwable, Logger2.instance, basePresenter.tag);
                emptyMarkerAt = (EmptyMarkerAt) basePresenter.view;
                if (emptyMarkerAt != null) {
                    String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    ((BaseMvpFragment) emptyMarkerAt).showErrorMessage(text);
                }
            }
            return Unit.INSTANCE;
        }
        BasePresenter basePresenter2 = this.presenter;
        emptyMarkerAt = (EmptyMarkerAt) basePresenter2.view;
        if (emptyMarkerAt != null) {
            ((BaseMvpFragment) emptyMarkerAt).hideLoading();
        }
        if (throwable instanceof ApiException) {
            emptyMarkerAt = (EmptyMarkerAt) basePresenter2.view;
            if (emptyMarkerAt != null) {
                String displayMessage = ((ApiException) throwable).getDisplayMessage();
                ((BaseMvpFragment) emptyMarkerAt).showErrorMessage(displayMessage);
            }
        } else {
            GatewayHelper.logThrowable(throwable, Logger2.instance, basePresenter2.tag);
            emptyMarkerAt = (EmptyMarkerAt) basePresenter2.view;
            if (emptyMarkerAt != null) {
                String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                ((BaseMvpFragment) emptyMarkerAt).showErrorMessage(text);
            }
        }
        return Unit.INSTANCE;
    }
}
