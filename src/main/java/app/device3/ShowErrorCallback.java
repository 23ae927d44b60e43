/*
 * Turns a request error from WarningSettingsPresenter into feedback on that presenter's
 * SubDeviceView. Loading is hidden first. An ApiException then shows its display message, and any
 * other error is logged under the presenter tag and answered with the localized unknown-error
 * text. The presenter's view is read anew before each UI call rather than held.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.SubDeviceView;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

/**
 * Error handler for WarningSettingsPresenter. Kind 0 and every other value run identical steps, so
 * errorKind only tells call sites apart.
 */
public final class ShowErrorCallback implements Function1 {
    /**
     * Selects the branch in invoke; any value is accepted.
     */
    public final int errorKind;
    public final WarningSettingsPresenter presenterHolder;

    public ShowErrorCallback(WarningSettingsPresenter presenterHolder, int errorKind) {
        this.errorKind = errorKind;
        this.presenterHolder = presenterHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-Throwable argument fails here with ClassCastException before the view is touched.
        Throwable error = (Throwable) obj;
        switch (this.errorKind) {
            case 0: {
                BasePresenter presenter = this.presenterHolder;
                String tag = presenter.tag;
                // The view must also be a BaseMvpFragment, since hideLoading and showMessage are
                // reached through that cast.
                SubDeviceView view = (SubDeviceView) presenter.view;
                // A null view means the fragment is detached. Hiding the loader and showing a
                // message are then skipped, while non-API errors are still passed to GatewayHelper.logThrowable.
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    SubDeviceView messageView = (SubDeviceView) presenter.view;
                    if (messageView != null) {
                        // Whatever getDisplayMessage returns goes straight to showMessage, with no
                        // fallback text.
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) messageView).showMessage(displayMessage);
                    }
                } else {
                    // Only non-API errors are logged; an ApiException is shown but not logged.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    SubDeviceView messageView = (SubDeviceView) presenter.view;
                    if (messageView != null) {
                        String message = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) messageView).showMessage(message);
                    }
                }
                // Unit is returned so the callback fits Function1.
                return kotlin.Unit.INSTANCE;
            }
            // Every errorKind except 0 comes here.
            default: {
                BasePresenter presenter = this.presenterHolder;
                String tag = presenter.tag;
                SubDeviceView view = (SubDeviceView) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    SubDeviceView messageView = (SubDeviceView) presenter.view;
                    if (messageView != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) messageView).showMessage(displayMessage);
                    }
                } else {
                    // Logging comes before the message, so it still happens when no view is
                    // attached.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    SubDeviceView messageView = (SubDeviceView) presenter.view;
                    if (messageView != null) {
                        String message = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) messageView).showMessage(message);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
