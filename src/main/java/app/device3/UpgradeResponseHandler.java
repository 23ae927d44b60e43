/*
 * Handles the result of an upgrade query for an AboutFragment through a ServiceClientPresenterC.
 * Kind 0 treats the argument as the successful Optional and forwards its content to
 * onUpgradeResult; every other kind treats it as a Throwable. Both paths hide loading first.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.UpgradeResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.AboutFragment;

import kotlin.jvm.functions.Function1;

import app.presenter.BasePresenter;
import app.mvp.ViewRef;
import app.util2.Logger2;
import app.util2.LocaleText;
import app.util2.StringKey;
import kotlin.Unit;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;

public final class UpgradeResponseHandler
        implements Function1 {
    /**
     * 0 selects processResult; any other value selects onError.
     */
    public final int kind;
    public final ServiceClientPresenterC presenter;

    public UpgradeResponseHandler(ServiceClientPresenterC presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (kind) {
            case 0:
                return processResult((Optional) p0);
            default:
                return onError((Throwable) p0);
        }
    }

    private Object processResult(Optional p0) {
        BaseMvpFragment baseMvpFragment;
        BasePresenter basePresenter = presenter;
        ViewRef aboutView = (ViewRef) basePresenter.view;
        if (aboutView != null) {
            baseMvpFragment = (BaseMvpFragment) aboutView;
            baseMvpFragment.hideLoading();
        }
        ViewRef aboutView2 = (ViewRef) basePresenter.view;
        if (aboutView2 != null) {
            // The result of getIncludeNull is cast to UpgradeResponse, so the Optional must wrap
            // that type, or a ClassCastException follows.
            UpgradeResponse response = (UpgradeResponse) p0.getIncludeNull();
            // The view must be an AboutFragment as well as a BaseMvpFragment, since this class
            // casts it to both.
            AboutFragment fragment = (AboutFragment) aboutView2;
            fragment.onUpgradeResult(response);
        }
        return Unit.INSTANCE;
    }

    /**
     * Each view access is null-checked separately, so when no screen is attached every UI step is
     * skipped, while non-API errors are still logged.
     */
    private Object onError(Throwable p0) {
        BaseMvpFragment baseMvpFragment;
        BasePresenter basePresenter = presenter;
        ViewRef aboutView = (ViewRef) basePresenter.view;
        if (aboutView != null) {
            baseMvpFragment = (BaseMvpFragment) aboutView;
            baseMvpFragment.hideLoading();
        }
        if (p0 instanceof ApiException) {
            ApiException ex = (ApiException) p0;
            // API code 1 shows no error; instead the fragment gets onUpgradeResult(null), the same
            // method used on success. Any other code shows the exception's display message.
            if (ex.getCode() == 1) {
                ViewRef aboutView2 = (ViewRef) basePresenter.view;
                if (aboutView2 != null) {
                    AboutFragment fragment = (AboutFragment) aboutView2;
                    fragment.onUpgradeResult(null);
                }
            } else {
                ViewRef aboutView3 = (ViewRef) basePresenter.view;
                if (aboutView3 != null) {
                    baseMvpFragment = (BaseMvpFragment) aboutView3;
                    String message = ex.getDisplayMessage();
                    baseMvpFragment.showMessage(message);
                }
            }
        } else {
            // Non-API failures are logged under the presenter's tag and shown as the localized
            // unknown-error text.
            Throwable error = p0;
            Logger2 logger = Logger2.instance;
            String LOG_MARKER = basePresenter.tag;
            GatewayHelper.logThrowable(error, logger, LOG_MARKER);
            ViewRef aboutView4 = (ViewRef) basePresenter.view;
            if (aboutView4 != null) {
                baseMvpFragment = (BaseMvpFragment) aboutView4;
                String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                baseMvpFragment.showMessage(text);
            }
        }
        return Unit.INSTANCE;
    }
}
