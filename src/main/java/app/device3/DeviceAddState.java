/*
 * Turns a request failure into feedback on the screen owned by a PreferenceDelegate presenter.
 * invoke routes by kind to one of three error handlers whose bodies are the same. Each hides the
 * loading indicator, then shows the ApiException's display message, or, for any other Throwable,
 * logs it under the presenter's key and shows the localized unknown-error text. Each returns
 * Unit.INSTANCE.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import kotlin.jvm.functions.Function1;

import app.mvp.ViewRef;
import app.util2.Logger2;
import app.util2.LocaleText;
import app.util2.StringKey;
import kotlin.Unit;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;

public final class DeviceAddState
        implements Function1 {
    /**
     * 0 and 1 select the first two handlers; every other value, negative ones included, goes to
     * onOtherRequestError.
     */
    public final int kind;
    public final PreferenceDelegate presenter;

    public DeviceAddState(PreferenceDelegate presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    /**
     * The argument is cast to Throwable before dispatch, so a non-Throwable raises
     * ClassCastException. A null argument fails the instanceof test in the handler and takes the
     * non-API path.
     */
    @Override
    public final Object invoke(Object p0) {
        switch (kind) {
            case 0: {
                return onFirstRequestError((Throwable) p0);
            }
            case 1: {
                return onSecondRequestError((Throwable) p0);
            }
            default: {
                return onOtherRequestError((Throwable) p0);
            }
        }
    }

    /**
     * The presenter's view is re-read before each use and every UI call is skipped when it is
     * null, so with no view attached a non-API error is only logged and an ApiException does
     * nothing. The view must be a BaseMvpFragment, since it is cast to one.
     */
    private Object onFirstRequestError(Throwable p0) {
        PreferenceDelegate delegate = presenter;
        BaseMvpFragment baseFragmentObj;
        ViewRef view = (ViewRef) delegate.view;
        if (view != null) {
            baseFragmentObj = (BaseMvpFragment) view;
            baseFragmentObj.hideLoading();
        }
        // Only ApiException supplies a display message here; anything else is logged with the
        // delegate's key and replaced by a generic message.
        if (!(p0 instanceof ApiException)) {
            String key = (String) delegate.key;
            Logger2 logger = Logger2.instance;
            java.lang.Throwable throwable = (java.lang.Throwable) p0;
            GatewayHelper.logThrowable(throwable, logger, key);
            ViewRef view2 = (ViewRef) delegate.view;
            if (view2 != null) {
                baseFragmentObj = (BaseMvpFragment) view2;
                String unknownError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                baseFragmentObj.showMessage(unknownError);
            }
        } else {
            ViewRef view3 = (ViewRef) delegate.view;
            if (view3 != null) {
                baseFragmentObj = (BaseMvpFragment) view3;
                String message = ((ApiException) p0).getDisplayMessage();
                baseFragmentObj.showMessage(message);
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Reached for every kind except 0 and 1. Its steps match onFirstRequestError, so a change
     * meant for all kinds must be made in all three handlers.
     */
    private Object onOtherRequestError(Throwable p0) {
        PreferenceDelegate delegate = presenter;
        BaseMvpFragment baseFragmentObj;
        ViewRef view = (ViewRef) delegate.view;
        if (view != null) {
            baseFragmentObj = (BaseMvpFragment) view;
            baseFragmentObj.hideLoading();
        }
        if (!(p0 instanceof ApiException)) {
            String key = (String) delegate.key;
            Logger2 logger = Logger2.instance;
            java.lang.Throwable throwable = (java.lang.Throwable) p0;
            GatewayHelper.logThrowable(throwable, logger, key);
            ViewRef view2 = (ViewRef) delegate.view;
            if (view2 != null) {
                baseFragmentObj = (BaseMvpFragment) view2;
                String unknownError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                baseFragmentObj.showMessage(unknownError);
            }
        } else {
            ViewRef view3 = (ViewRef) delegate.view;
            if (view3 != null) {
                baseFragmentObj = (BaseMvpFragment) view3;
                String message = ((ApiException) p0).getDisplayMessage();
                baseFragmentObj.showMessage(message);
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Reached for kind 1; like the others it hides loading first, so the indicator is cleared on
     * both the API and the non-API path.
     */
    private Object onSecondRequestError(Throwable p0) {
        PreferenceDelegate delegate = presenter;
        BaseMvpFragment baseFragmentObj;
        ViewRef view = (ViewRef) delegate.view;
        if (view != null) {
            baseFragmentObj = (BaseMvpFragment) view;
            baseFragmentObj.hideLoading();
        }
        if (!(p0 instanceof ApiException)) {
            String key = (String) delegate.key;
            Logger2 logger = Logger2.instance;
            java.lang.Throwable throwable = (java.lang.Throwable) p0;
            GatewayHelper.logThrowable(throwable, logger, key);
            ViewRef view2 = (ViewRef) delegate.view;
            if (view2 != null) {
                baseFragmentObj = (BaseMvpFragment) view2;
                String unknownError = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                baseFragmentObj.showMessage(unknownError);
            }
        } else {
            ViewRef view3 = (ViewRef) delegate.view;
            if (view3 != null) {
                baseFragmentObj = (BaseMvpFragment) view3;
                String message = ((ApiException) p0).getDisplayMessage();
                baseFragmentObj.showMessage(message);
            }
        }
        return Unit.INSTANCE;
    }
}
