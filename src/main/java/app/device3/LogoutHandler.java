/*
 * Handles the result of an AccountDeletePresenter request. Mode 0 is the success path. It hides
 * loading, calls exit on Business, clears the stored user data and home for the current UID,
 * overwrites the remembered last account and then asks the view to reload. Any other mode is the
 * error path, which shows the ApiException's display message or logs the throwable and shows
 * generic text.
 */
package app.device3;

import app.base.ReloadCallback;
import app.mvp.ViewRef;
import app.support.AppUtils;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class LogoutHandler implements Function1 {
    public final int mode;
    public final AccountDeletePresenter owner;

    public LogoutHandler(AccountDeletePresenter accountLoginPresenter, int mode) {
        this.mode = mode;
        this.owner = accountLoginPresenter;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Throwable throwable;
        ReloadCallback view;
        switch (this.mode) {
            case 0:
                Optional result = (Optional) obj;
                AccountDeletePresenter presenter = this.owner;
                ReloadCallback callback = (ReloadCallback) presenter.view;
                if (callback != null) {
                    ((BaseMvpFragment) callback).hideLoading();
                }
                // getClass is called only for its null check: a null hasher throws
                // NullPointerException before Business is touched.
                presenter.getHasher().getClass();
                Business business = Business.INSTANCE;
                business.exit(false);
                // The UID is read after exit(false), and the same string keys both clean-up calls
                // below.
                String uIDString = business.getUID();
                AppUtils.clearUserData(uIDString);
                AppUtils.removeHome(uIDString);
                // All clean-up finishes before onReload, so the view is asked to reload only after
                // the stored data has been cleared.
                business.setLastAccount("");
                ReloadCallback callback2 = (ReloadCallback) presenter.view;
                if (callback2 != null) {
                    callback2.onReload();
                }
                return Unit.INSTANCE;
            default:
                // Error path for mode 1 and any other non-zero mode; nothing here touches Business
                // or stored user data.
                throwable = (Throwable) obj;
                AccountDeletePresenter presenter2 = this.owner;
                ReloadCallback callback3 = (ReloadCallback) presenter2.view;
                if (callback3 != null) {
                    ((BaseMvpFragment) callback3).hideLoading();
                }
                if (throwable instanceof ApiException) {
                    view = (ReloadCallback) presenter2.view;
                    if (view != null) {
                        ((BaseMvpFragment) view).showMessage(((ApiException) throwable).getDisplayMessage());
                        break;
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2.instance, presenter2.tag);
                    ReloadCallback callback4 = (ReloadCallback) presenter2.view;
                    if (callback4 != null) {
                        ((BaseMvpFragment) callback4).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                        break;
                    }
                }
        }

        return Unit.INSTANCE;
    }
}
