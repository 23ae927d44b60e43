/*
 * Reports a failed request made through DeviceCommandPresenter to that presenter's current view.
 * invoke takes the error as a Throwable and hides the view's loading indicator. It then shows the
 * ApiException's display message, or logs any other error under the presenter tag and shows the
 * localized unknown-error text. Every errorKind value, 0 to 3 or any other, runs these same steps,
 * so the kind only separates the places that build the callback. The view is read from the
 * presenter afresh at each step; when it is null the UI steps are skipped, but non-API errors are
 * still logged.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.LocationCallback;
import app.mvp.ViewRef;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

public final class AddAutoErrorCallback implements Function1 {
    /**
     * Chooses the switch branch in invoke. No value is rejected, since anything outside 0 to 3
     * reaches default.
     */
    public final int errorKind;
    /**
     * Supplies both the tag used for logging and the view that receives hideLoading and
     * showMessage.
     */
    public final DeviceCommandPresenter presenterHolder;

    public AddAutoErrorCallback(DeviceCommandPresenter presenterHolder, int errorKind) {
        this.errorKind = errorKind;
        this.presenterHolder = presenterHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Throwable; anything else fails this cast with ClassCastException
        // before any UI step runs.
        Throwable error = (Throwable) obj;
        switch (this.errorKind) {
            case 0: {
                BasePresenter presenter = this.presenterHolder;
                // The tag is read up front but is used only on the non-API branch.
                String tag = presenter.tag;
                // The view must be a BaseMvpFragment as well as a LocationCallback, since
                // hideLoading is reached through that cast.
                LocationCallback locationCallback = (LocationCallback) presenter.view;
                if (locationCallback != null) {
                    ((BaseMvpFragment) locationCallback).hideLoading();
                }
                // Only an ApiException's display message reaches the user. Every other error is
                // passed to GatewayHelper.logThrowable with the presenter tag, and the user sees only the localized
                // unknown-error text instead.
                if (error instanceof ApiException) {
                    // presenter.view is read again here rather than reusing locationCallback, so a
                    // view that went away between steps is seen as null and skipped.
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    // Logging comes before the unknown-error text is shown, and it runs even when
                    // the view is null.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                // The Unit result satisfies Function1; callers get nothing else back from the
                // handler.
                return kotlin.Unit.INSTANCE;
            }
            // Kinds 1, 2 and 3 repeat case 0 step for step: hide loading, then either show the API
            // message or log and show the unknown-error text.
            case 1: {
                BasePresenter presenter = this.presenterHolder;
                String tag = presenter.tag;
                LocationCallback locationCallback = (LocationCallback) presenter.view;
                if (locationCallback != null) {
                    ((BaseMvpFragment) locationCallback).hideLoading();
                }
                if (error instanceof ApiException) {
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                BasePresenter presenter = this.presenterHolder;
                String tag = presenter.tag;
                LocationCallback locationCallback = (LocationCallback) presenter.view;
                if (locationCallback != null) {
                    ((BaseMvpFragment) locationCallback).hideLoading();
                }
                if (error instanceof ApiException) {
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                BasePresenter presenter = this.presenterHolder;
                String tag = presenter.tag;
                LocationCallback locationCallback = (LocationCallback) presenter.view;
                if (locationCallback != null) {
                    ((BaseMvpFragment) locationCallback).hideLoading();
                }
                if (error instanceof ApiException) {
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // Values below 0 or above 3 land here and behave exactly like case 0.
            default: {
                BasePresenter presenter = this.presenterHolder;
                String tag = presenter.tag;
                LocationCallback locationCallback = (LocationCallback) presenter.view;
                if (locationCallback != null) {
                    ((BaseMvpFragment) locationCallback).hideLoading();
                }
                if (error instanceof ApiException) {
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    ViewRef messageView = (LocationCallback) presenter.view;
                    if (messageView != null) {
                        messageView.showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
