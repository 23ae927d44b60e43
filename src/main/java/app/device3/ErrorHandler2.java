/*
 * Turns the result of a device request into view updates on the presenter's attached view. Kind 1
 * treats the value as a success. It hides the loading indicator and tells the view to disconnect.
 * Every other kind, including the default branch, treats the value as a Throwable and sends it to
 * handleError. Each path returns Unit, because Function1 must return an object.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.DeviceActionCallbackB;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

/**
 * Function1 callbacks for a device presenter (DevicePresenter, SubDeviceParamPresenter). Kind 1
 * handles a success Optional; every other kind handles a Throwable through handleError.
 */
public final class ErrorHandler2 implements Function1 {
    /**
     * Fixed at construction and checked only in invoke. Kinds 0 and 2 to 5, and any other value
     * besides 1, take the error path.
     */
    public final int kind;
    public final BasePresenter presenter;

    /**
     * Parameters come in the order presenter, kind, the reverse of CallbackConsumer3's order.
     */
    public ErrorHandler2(BasePresenter presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0:
                return handleError((Throwable) p1);
            case 1: {
                Optional optional = (Optional) p1;
                BasePresenter devicePresenter = this.presenter;
                // The view is read and null-checked before each use, so a presenter with no
                // attached view gets no UI calls and no exception.
                DeviceActionCallbackB deviceActionCallbackB = (DeviceActionCallbackB) devicePresenter.view;
                if (deviceActionCallbackB != null) {
                    ((BaseMvpFragment) deviceActionCallbackB).hideLoading();
                }
                DeviceActionCallbackB deviceActionCallbackB2 = (DeviceActionCallbackB) devicePresenter.view;
                if (deviceActionCallbackB2 != null) {
                    // Runs after hideLoading, so the loading indicator is already gone when the
                    // view reacts to the disconnect.
                    deviceActionCallbackB2.onDisconnect();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2:
                return handleError((Throwable) p1);
            case 3:
                return handleError((Throwable) p1);
            case 4:
                return handleError((Throwable) p1);
            case 5:
                return handleError((Throwable) p1);
            default:
                return handleError((Throwable) p1);
        }
    }

    /**
     * Shared by all error kinds. It always hides loading first. An ApiException then shows its own
     * display message; any other Throwable is logged under the presenter's tag and replaced by the
     * localized unknown-error text.
     */
    private Object handleError(Throwable error) {
        BasePresenter devicePresenter = this.presenter;
        DeviceActionCallbackB deviceActionCallbackB = (DeviceActionCallbackB) devicePresenter.view;
        if (deviceActionCallbackB != null) {
            ((BaseMvpFragment) deviceActionCallbackB).hideLoading();
        }
        if (error instanceof ApiException) {
            DeviceActionCallbackB deviceActionCallbackB2 = (DeviceActionCallbackB) devicePresenter.view;
            if (deviceActionCallbackB2 != null) {
                ((BaseMvpFragment) deviceActionCallbackB2).showMessage(((ApiException) error).getDisplayMessage());
            }
        } else {
            // Only non-API errors are logged; ApiException messages go straight to the user
            // without a log entry.
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, devicePresenter.tag);
            DeviceActionCallbackB deviceActionCallbackB2 = (DeviceActionCallbackB) devicePresenter.view;
            if (deviceActionCallbackB2 != null) {
                ((BaseMvpFragment) deviceActionCallbackB2).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
