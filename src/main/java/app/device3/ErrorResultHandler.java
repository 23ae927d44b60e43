/*
 * A Function1 callback bound to any BasePresenter whose view is both a RefreshCallback and a
 * BaseMvpFragment. Mode 0 takes a success Optional: it hides loading and then asks the view to
 * refresh. Any other mode takes a Throwable: it hides loading and shows an error text. The view is
 * reread from the presenter before each call, and null views are skipped.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import app.base.RefreshCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.presenter.BasePresenter;

public final class ErrorResultHandler implements Function1 {
    /**
     * mode is stored as given, unchecked: 0 means success, and any other int, negatives included,
     * selects error handling.
     */
    public ErrorResultHandler(BasePresenter presenter, int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                Optional result = (Optional) obj;
                BasePresenter basePresenter = this.presenter;
                RefreshCallback iInfoFragment = (RefreshCallback) basePresenter.view;
                if (iInfoFragment != null) {
                    ((BaseMvpFragment) iInfoFragment).hideLoading();
                }
                RefreshCallback iInfoFragment2 = (RefreshCallback) basePresenter.view;
                if (iInfoFragment2 != null) {
                    // onRefresh is called only after hideLoading, on a second read of the view.
                    iInfoFragment2.onRefresh();
                }
                break;
            default:
                Throwable error = (Throwable) obj;
                BasePresenter basePresenter2 = this.presenter;
                RefreshCallback iInfoFragment3 = (RefreshCallback) basePresenter2.view;
                if (iInfoFragment3 != null) {
                    ((BaseMvpFragment) iInfoFragment3).hideLoading();
                }
                // An ApiException shows its own display message. Other throwables go to GatewayHelper.logThrowable with
                // the log tag and show the generic unknown-error text.
                if (error instanceof ApiException) {
                    RefreshCallback iInfoFragment4 = (RefreshCallback) basePresenter2.view;
                    if (iInfoFragment4 != null) {
                        // For example, an ApiException shows getDisplayMessage(), while an
                        // IOException is logged and shows the unknown-error text.
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) iInfoFragment4).showError(displayMessage);
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, basePresenter2.tag);
                    RefreshCallback iInfoFragment5 = (RefreshCallback) basePresenter2.view;
                    if (iInfoFragment5 != null) {
                        String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) iInfoFragment5).showError(errorText);
                    }
                }
                break;
        }
        // Unit.INSTANCE satisfies Function1's Object return type.
        return Unit.INSTANCE;
    }

    /**
     * Chooses the branch in invoke; it is final, so one handler instance always takes the same
     * path.
     */
    public final int mode;
    public final BasePresenter presenter;
}
