/*
 * Finishes a home-creation request for ReceiverPresenter's CreateHomeView. Kind 0 handles success
 * and ignores the reply's content, and any other kind handles an error by logging it. Both hide
 * loading and then call onHomeCreated with the Home captured at construction, so the fragment
 * advances the same way whether the request succeeded or failed.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment;

import app.base.CreateHomeView;
import app.presenter.BasePresenter;
import app.util2.Logger2;

import kotlin.jvm.functions.Function1;

public final class CreateHomeCallback implements Function1 {
    public final int callbackKind;
    public final ReceiverPresenter presenterHolder;
    public final Home home;

    public CreateHomeCallback(ReceiverPresenter presenterHolder, Home home, int callbackKind) {
        this.callbackKind = callbackKind;
        this.presenterHolder = presenterHolder;
        this.home = home;
    }

    @Override
    public final Object invoke(Object response) {
        switch (callbackKind) {
            case 0: {
                // The Optional reply is cast but never read; the callback's own home is what
                // reaches the fragment.
                Optional optional = (Optional) response;
                BasePresenter presenter = this.presenterHolder;
                // The view must be a CreateHomeFragment and a BaseMvpFragment, or the casts that
                // follow fail.
                CreateHomeView view = (CreateHomeView) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                CreateHomeView fragmentView = (CreateHomeView) presenter.view;
                if (fragmentView != null) {
                    ((CreateHomeFragment) fragmentView).onHomeCreated(this.home);
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Throwable error = (Throwable) response;
                BasePresenter presenter = this.presenterHolder;
                Object currentView = presenter.view;
                String tag = presenter.tag;
                CreateHomeView view = (CreateHomeView) currentView;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // Failures are logged only and no message is shown. An ApiException goes to GatewayHelper.logApiError
                // and any other error to GatewayHelper.logThrowable, both with the presenter tag.
                if (error instanceof ApiException) {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logApiError((ApiException) error, Logger2.instance, tag);
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                }
                // The view is read again after logging, so onHomeCreated is skipped if the view
                // has become null by then.
                CreateHomeView fragmentView = (CreateHomeView) presenter.view;
                if (fragmentView != null) {
                    ((CreateHomeFragment) fragmentView).onHomeCreated(this.home);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
