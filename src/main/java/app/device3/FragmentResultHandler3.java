/*
 * Handles the outcome of a request made through ServiceClientPresenterA for a
 * ControllerInformationFragment. Kind 0 treats the argument as the successful Optional result, and
 * any other kind treats it as the error. On success the Optional's content is never read; the
 * handler only hides loading, stamps the refresh time and ends the refreshing state. On failure it
 * hides loading and reports the error, staying silent for API code 4004.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerInformationFragment;

import kotlin.jvm.functions.Function1;

import app.presenter.BasePresenter;
import app.mvp.ViewRef;
import app.util2.Logger2;
import app.util2.LocaleText;
import app.util2.StringKey;
import kotlin.Unit;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;

public final class FragmentResultHandler3
        implements Function1 {
    /**
     * 0 means success; every other value means failure.
     */
    public final int kind;
    public final ServiceClientPresenterA presenter;

    public FragmentResultHandler3(ServiceClientPresenterA presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return success((Optional) p0);
            default:
                return failure((Throwable) p0);
        }
    }

    private Object success(Optional p0) {
        BaseMvpFragment baseMvpFragment;
        BasePresenter basePresenter = presenter;
        ViewRef fragment = (ViewRef) basePresenter.view;
        if (fragment != null) {
            baseMvpFragment = (BaseMvpFragment) fragment;
            baseMvpFragment.hideLoading();
        }
        // The view is cast to ControllerInformationFragment, so this handler works only while that
        // fragment is the presenter's view.
        ViewRef fragment2 = (ViewRef) basePresenter.view;
        if (fragment2 != null) {
            ControllerInformationFragment controllerInfoFragment = (ControllerInformationFragment) fragment2;
            // Integer division truncates to whole seconds, and the offset from
            // Business.getApiTimeDiff is then added. For example, 12,345 ms with an offset of -2
            // gives 12 - 2 = 10.
            long currentSeconds = System.currentTimeMillis() / 1000;
            long apiTimeDiff = Business.INSTANCE.getApiTimeDiff();
            controllerInfoFragment.setLastRefreshTime(currentSeconds + apiTimeDiff);
            controllerInfoFragment.setRefreshing(false);
        }
        return Unit.INSTANCE;
    }

    private Object failure(Throwable p0) {
        BaseMvpFragment baseMvpFragment;
        BasePresenter basePresenter = presenter;
        ViewRef fragment = (ViewRef) basePresenter.view;
        if (fragment != null) {
            baseMvpFragment = (BaseMvpFragment) fragment;
            baseMvpFragment.hideLoading();
        }
        if (p0 instanceof ApiException) {
            ApiException apiException = (ApiException) p0;
            // Code 4004 is swallowed: loading is hidden, but no message appears and nothing is
            // logged. Any other API code shows its display message.
            if (apiException.getCode() != 4004) {
                ViewRef fragment2 = (ViewRef) basePresenter.view;
                if (fragment2 != null) {
                    baseMvpFragment = (BaseMvpFragment) fragment2;
                    String message = apiException.getDisplayMessage();
                    baseMvpFragment.showMessage(message);
                }
            }
        } else {
            Throwable throwable = p0;
            Logger2 logger = Logger2.instance;
            String LOG_MARKER = basePresenter.tag;
            GatewayHelper.logThrowable(throwable, logger, LOG_MARKER);
            ViewRef fragment3 = (ViewRef) basePresenter.view;
            if (fragment3 != null) {
                baseMvpFragment = (BaseMvpFragment) fragment3;
                String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                baseMvpFragment.showMessage(text);
            }
        }
        return Unit.INSTANCE;
    }
}
