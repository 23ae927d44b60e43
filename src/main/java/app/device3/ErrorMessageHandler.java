/*
 * Reports a failed request from FlowMeterSettingsPresenter to its AddDeviceCallback view. invoke
 * casts the argument to Throwable and hides the loading indicator. It then either shows an
 * ApiException's display message, or passes the throwable to GatewayHelper.logThrowable and shows
 * the localized UNKNOWN_ERROR text. The presenter's view is looked up again before each UI call,
 * so a view that goes away between steps causes no exception.
 */
package app.device3;

import app.base.AddDeviceCallback;
import app.mvp.ViewRef;
import app.presenter.BasePresenter;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * Error callback for FlowMeterSettingsPresenter. Cases 0 to 3 and any other caseIndex run identical
 * steps, so the index only tells call sites apart. A change to one case should be repeated in all
 * five.
 */
public final class ErrorMessageHandler implements Function1 {
    /**
     * Fixed at construction. It picks a switch branch in invoke, and a value outside 0 to 3 lands
     * in the default branch with the same effect.
     */
    public final int caseIndex;
    /**
     * The view and tag fields are read through this reference, so the handler keeps the presenter
     * reachable for as long as the handler itself is reachable.
     */
    public final FlowMeterSettingsPresenter owner;

    /**
     * The constructor only stores its arguments. A null presenter is not rejected here; it fails
     * with a NullPointerException on the first invoke, when its view field is read.
     */
    public ErrorMessageHandler(FlowMeterSettingsPresenter subDevicePresenter3, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = subDevicePresenter3;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The owner is widened to BasePresenter, the type through which the view and tag fields
        // are read.
        BasePresenter basePresenter = this.owner;
        // The cast is unchecked, so a caller must pass a Throwable; anything else throws
        // ClassCastException before hideLoading runs.
        Throwable error = (Throwable) obj;
        switch (this.caseIndex) {
            case 0:
                // The view is fetched again before each use. If it is null the UI step is skipped
                // and nothing is thrown, so an error after detach is still passed to GatewayHelper.logThrowable.
                AddDeviceCallback addDeviceCallback = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                // The AddDeviceCallback view must be a BaseMvpFragment, since hideLoading and
                // showErrorMessage are called through that class.
                if (addDeviceCallback != null) {
                    ((BaseMvpFragment) addDeviceCallback).hideLoading();
                }
                if (error instanceof ApiException) {
                    AddDeviceCallback addDeviceCallback2 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback2 != null) {
                        // An ApiException already has a display message, so no GatewayHelper call is made
                        // for it.
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) addDeviceCallback2).showErrorMessage(displayMessage);
                    }
                } else {
                    // Other throwables go to GatewayHelper.logThrowable with the presenter tag first. The view then
                    // gets the localized UNKNOWN_ERROR text rather than the throwable's own
                    // message.
                    GatewayHelper.logThrowable(error, Logger2.instance, basePresenter.tag);
                    AddDeviceCallback addDeviceCallback3 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback3 != null) {
                        // LocaleText.getText looks up the text for StringKey.UNKNOWN_ERROR, so the
                        // throwable's own getMessage is never shown to the user.
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) addDeviceCallback3).showErrorMessage(text);
                    }
                }
                // Unit.INSTANCE fulfils the Function1 return type and carries no result.
                return Unit.INSTANCE;
            case 1:
                AddDeviceCallback addDeviceCallback4 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                if (addDeviceCallback4 != null) {
                    ((BaseMvpFragment) addDeviceCallback4).hideLoading();
                }
                // Worked case: an ApiException takes only this branch, so it is neither passed to
                // GatewayHelper.logThrowable nor replaced by UNKNOWN_ERROR. A plain IOException
                // takes the else branch and gets both.
                if (error instanceof ApiException) {
                    AddDeviceCallback addDeviceCallback5 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback5 != null) {
                        String displayMessage2 = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) addDeviceCallback5).showErrorMessage(displayMessage2);
                    }
                } else {
                    // Logger2.instance and the presenter's tag go with the throwable, so these
                    // entries carry FlowMeterSettingsPresenter's tag value.
                    GatewayHelper.logThrowable(error, Logger2.instance, basePresenter.tag);
                    AddDeviceCallback addDeviceCallback6 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback6 != null) {
                        String text2 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) addDeviceCallback6).showErrorMessage(text2);
                    }
                }
                return Unit.INSTANCE;
            case 2:
                AddDeviceCallback addDeviceCallback7 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                if (addDeviceCallback7 != null) {
                    ((BaseMvpFragment) addDeviceCallback7).hideLoading();
                }
                if (error instanceof ApiException) {
                    AddDeviceCallback addDeviceCallback8 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback8 != null) {
                        String displayMessage3 = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) addDeviceCallback8).showErrorMessage(displayMessage3);
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, basePresenter.tag);
                    AddDeviceCallback addDeviceCallback9 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback9 != null) {
                        String text3 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) addDeviceCallback9).showErrorMessage(text3);
                    }
                }
                return Unit.INSTANCE;
            case 3:
                AddDeviceCallback addDeviceCallback10 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                if (addDeviceCallback10 != null) {
                    ((BaseMvpFragment) addDeviceCallback10).hideLoading();
                }
                if (error instanceof ApiException) {
                    AddDeviceCallback addDeviceCallback11 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback11 != null) {
                        String displayMessage4 = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) addDeviceCallback11).showErrorMessage(displayMessage4);
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, basePresenter.tag);
                    AddDeviceCallback addDeviceCallback12 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback12 != null) {
                        String text4 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) addDeviceCallback12).showErrorMessage(text4);
                    }
                }
                return Unit.INSTANCE;
            // Any caseIndex other than 0 to 3, negatives included, ends here and behaves exactly
            // like case 0.
            default:
                AddDeviceCallback addDeviceCallback13 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                if (addDeviceCallback13 != null) {
                    ((BaseMvpFragment) addDeviceCallback13).hideLoading();
                }
                if (error instanceof ApiException) {
                    AddDeviceCallback addDeviceCallback14 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback14 != null) {
                        String displayMessage5 = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) addDeviceCallback14).showErrorMessage(displayMessage5);
                    }
                } else {
                    GatewayHelper.logThrowable(error, Logger2.instance, basePresenter.tag);
                    AddDeviceCallback addDeviceCallback15 = (AddDeviceCallback) ((ViewRef) basePresenter.view);
                    if (addDeviceCallback15 != null) {
                        // As in the other cases, a view that is null at this point drops the
                        // message, but the logThrowable call just before it has already run.
                        String text5 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) addDeviceCallback15).showErrorMessage(text5);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
