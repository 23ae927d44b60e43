/*
 * Error handler for ResetPasswordPresenter requests: it hides the loading indicator, then shows
 * the ApiException display message, or logs any other throwable and shows the unknown-error text.
 * Both index values reach the same showError, so the index does not change the behavior.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.ResetCallback;
import app.presenter.BasePresenter;
import app.util2.Logger2;
import app.util2.LocaleText;
import app.util2.StringKey;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ErrorToastCallback implements Function1 {
    public final int index;
    public final ResetPasswordPresenter owner;

    public ErrorToastCallback(ResetPasswordPresenter owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        int caseIndex = index;
        // The cast happens before the switch, so a non-Throwable argument throws
        // ClassCastException whatever the index.
        Throwable error = (Throwable) obj;
        switch (caseIndex){
            case 0:
                return showError(error);
            default:
                return showError(error);
        }
    }

    private Unit showError(Throwable error) {
        BasePresenter presenter = this.owner;
        // The view must be a BaseMvpFragment as well as a ResetCallback, or the cast for
        // hideLoading throws.
        ResetCallback view = (ResetCallback) presenter.view;
        if (view != null) {
            ((BaseMvpFragment) view).hideLoading();
        }
        if (error instanceof ApiException) {
            ResetCallback view2 = (ResetCallback) presenter.view;
            if (view2 != null) {
                String displayMessage = ((ApiException) error).getDisplayMessage();
                ((BaseMvpFragment) view2).showMessage(displayMessage);
            }
        } else {
            // Only the non-API branch logs, tagged with the presenter key; API errors are shown
            // but not logged.
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
            ResetCallback view3 = (ResetCallback) presenter.view;
            if (view3 != null) {
                String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                ((BaseMvpFragment) view3).showMessage(text);
            }
        }
        return Unit.INSTANCE;
    }
}
