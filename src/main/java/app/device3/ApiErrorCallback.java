/*
 * Reacts to results delivered for an HCS003FRFSettingsPresenter. Error kinds hide the loading
 * indicator on the presenter's view and show a toast: the server's display message for an
 * ApiException, or a localized unknown-error text, after logging under the presenter's tag, for
 * any other throwable. Kind 2 handles a success Optional by stamping the fragment's last-click
 * time and clearing its updating flag. The view is re-read from the presenter before each UI step
 * and may be null, in which case that step is skipped.
 */
package app.device3;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment;

import app.mvp.ViewRef;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * One callback class serves several presenter hooks. kind is fixed at construction and picks the
 * branch. Every branch returns Unit.INSTANCE.
 */
public final class ApiErrorCallback implements Function1 {
    /**
     * Chosen by whoever builds the callback. Kinds 0, 1 and every value other than 2 and 3 run the
     * same error handling.
     */
    public final int kind;
    /**
     * Held as HCS003FRFSettingsPresenter but used through its BasePresenter view and tag fields.
     */
    public final HCS003FRFSettingsPresenter context;

    public ApiErrorCallback(HCS003FRFSettingsPresenter subDevicePresenter2, int kind) {
        this.kind = kind;
        this.context = subDevicePresenter2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The cast of obj differs by kind: kind 2 expects an Optional and all other kinds expect a
        // Throwable, so pairing a kind with the wrong stream type throws ClassCastException.
        switch (this.kind) {
            case 0:
                Throwable error = (Throwable) obj;
                BasePresenter basePresenter = this.context;
                // The view can be detached by the time the result arrives, so each use checks it
                // for null.
                ViewRef view = (ViewRef) basePresenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // An ApiException carries a message meant for display, so it is shown as is and
                // not logged here.
                if (error instanceof ApiException) {
                    ApiException apiException = (ApiException) error;
                    ViewRef view2 = (ViewRef) basePresenter.view;
                    if (view2 != null) {
                        ((BaseMvpFragment) view2).showToast(apiException.getDisplayMessage());
                    }
                } else {
                    // Only non-API throwables reach the log, tagged with the presenter's tag.
                    GatewayHelper.logThrowable(error, Logger2.INSTANCE, basePresenter.tag);
                    ViewRef view3 = (ViewRef) basePresenter.view;
                    if (view3 != null) {
                        ((BaseMvpFragment) view3).showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
            case 1:
                Throwable error2 = (Throwable) obj;
                BasePresenter basePresenter2 = this.context;
                ViewRef view4 = (ViewRef) basePresenter2.view;
                if (view4 != null) {
                    ((BaseMvpFragment) view4).hideLoading();
                }
                if (error2 instanceof ApiException) {
                    ApiException apiException2 = (ApiException) error2;
                    ViewRef view5 = (ViewRef) basePresenter2.view;
                    if (view5 != null) {
                        ((BaseMvpFragment) view5).showToast(apiException2.getDisplayMessage());
                    }
                } else {
                    GatewayHelper.logThrowable(error2, Logger2.INSTANCE, basePresenter2.tag);
                    ViewRef view6 = (ViewRef) basePresenter2.view;
                    if (view6 != null) {
                        ((BaseMvpFragment) view6).showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
            case 2:
                // The Optional's content is never read; its arrival alone marks success.
                Optional optional = (Optional) obj;
                BasePresenter basePresenter3 = this.context;
                ViewRef view7 = (ViewRef) basePresenter3.view;
                if (view7 != null) {
                    ((BaseMvpFragment) view7).hideLoading();
                }
                ViewRef view8 = (ViewRef) basePresenter3.view;
                if (view8 != null) {
                    HCS003FRFSettingsFragment hCS003FRFSettingsFragment = (HCS003FRFSettingsFragment) view8;
                    // Stored in seconds, shifted by the server clock difference; for example
                    // 12,345,678 ms becomes 12,345 s, and a difference of 3 gives 12,348.
                    hCS003FRFSettingsFragment.setLastClickTime((System.currentTimeMillis() / 1000) + Business.INSTANCE.getApiTimeDiff());
                    // isUpdating is cleared only after the new timestamp is stored.
                    hCS003FRFSettingsFragment.setUpdating(false);
                }
                return Unit.INSTANCE;
            case 3:
                Throwable error3 = (Throwable) obj;
                BasePresenter basePresenter4 = this.context;
                ViewRef view9 = (ViewRef) basePresenter4.view;
                if (view9 != null) {
                    ((BaseMvpFragment) view9).hideLoading();
                }
                if (error3 instanceof ApiException) {
                    ApiException apiException3 = (ApiException) error3;
                    // An ApiException with code 4004 still hides loading but shows no toast and is
                    // not logged.
                    if (apiException3.getCode() != 4004) {
                        ViewRef view10 = (ViewRef) basePresenter4.view;
                        if (view10 != null) {
                            ((BaseMvpFragment) view10).showToast(apiException3.getDisplayMessage());
                        }
                    }
                } else {
                    GatewayHelper.logThrowable(error3, Logger2.INSTANCE, basePresenter4.tag);
                    ViewRef view11 = (ViewRef) basePresenter4.view;
                    if (view11 != null) {
                        ((BaseMvpFragment) view11).showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
            // Any kind not matched above, negative ones included, lands here.
            default:
                Throwable error4 = (Throwable) obj;
                BasePresenter basePresenter5 = this.context;
                ViewRef view12 = (ViewRef) basePresenter5.view;
                if (view12 != null) {
                    ((BaseMvpFragment) view12).hideLoading();
                }
                if (error4 instanceof ApiException) {
                    ApiException apiException4 = (ApiException) error4;
                    ViewRef view13 = (ViewRef) basePresenter5.view;
                    if (view13 != null) {
                        ((BaseMvpFragment) view13).showToast(apiException4.getDisplayMessage());
                    }
                } else {
                    GatewayHelper.logThrowable(error4, Logger2.INSTANCE, basePresenter5.tag);
                    ViewRef view14 = (ViewRef) basePresenter5.view;
                    if (view14 != null) {
                        ((BaseMvpFragment) view14).showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
