/*
 * A Function1 callback for a RalnolixPresenterTwo whose view is a GuestCompleteVerifyCodeFragment.
 * It has two success modes, 0 and 2, and two error modes, 1 and any other value. Mode 0 opens a
 * GuestCompletePasswordFragment that carries the fragment's code and account. Mode 2 starts the
 * view's countdown. The error modes show a message drawn from the Throwable. Every mode first
 * hides the view's loading indicator, and the view is reread from the presenter before each call
 * and skipped when null.
 */
package app.device3;

import android.os.Bundle;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompletePasswordFragment;
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteVerifyCodeFragment;

import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import app.base.EmptyMarkerK;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.presenter.BasePresenter;

public final class FragmentResultHandler implements Function1 {
    /**
     * 0 and 2 expect an Optional argument; every other value expects a Throwable, and a mismatch
     * throws ClassCastException.
     */
    public final int mode;
    public final RalnolixPresenterTwo presenter;

    /**
     * mode is stored unchecked; values other than 0, 1 and 2 all take the default error branch.
     */
    public FragmentResultHandler(RalnolixPresenterTwo presenter, int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                Optional result = (Optional) obj;
                BasePresenter basePresenter = this.presenter;
                EmptyMarkerK emptyMarkerK = (EmptyMarkerK) basePresenter.view;
                if (emptyMarkerK != null) {
                    ((BaseMvpFragment) emptyMarkerK).hideLoading();
                }
                EmptyMarkerK emptyMarkerK2 = (EmptyMarkerK) basePresenter.view;
                if (emptyMarkerK2 != null) {
                    // The view is cast straight to GuestCompleteVerifyCodeFragment, so in mode 0
                    // any other EmptyMarkerK view fails with ClassCastException.
                    GuestCompleteVerifyCodeFragment guestCompleteVerifyCodeFragment = (GuestCompleteVerifyCodeFragment) emptyMarkerK2;
                    // The keys verify_code and account are what the password fragment will find in
                    // getArguments(), so code that reads them must use the same strings.
                    Bundle bundle = new Bundle();
                    // lastCode and account are read when the result arrives, so they carry the
                    // fragment's values at that moment, not at request time.
                    bundle.putString("verify_code", guestCompleteVerifyCodeFragment.lastCode);
                    bundle.putString("account", guestCompleteVerifyCodeFragment.account);
                    // A new password fragment is created for each success, so each call hands over
                    // its own arguments.
                    GuestCompletePasswordFragment guestCompletePasswordFragment = new GuestCompletePasswordFragment();
                    guestCompletePasswordFragment.setArguments(bundle);
                    // The new fragment is handed to the verify fragment's own startFragment.
                    guestCompleteVerifyCodeFragment.startFragment(guestCompletePasswordFragment);
                }
                break;
            case 1:
                // This branch and the default branch run the same steps, so a change to one error
                // path should be made in both.
                Throwable error = (Throwable) obj;
                BasePresenter basePresenter2 = this.presenter;
                EmptyMarkerK emptyMarkerK3 = (EmptyMarkerK) basePresenter2.view;
                if (emptyMarkerK3 != null) {
                    ((BaseMvpFragment) emptyMarkerK3).hideLoading();
                }
                // A server error shows its own display message. Anything else goes to GatewayHelper.logThrowable with
                // the presenter's log tag, and the user sees the generic unknown-error text.
                if (error instanceof ApiException) {
                    EmptyMarkerK emptyMarkerK4 = (EmptyMarkerK) basePresenter2.view;
                    if (emptyMarkerK4 != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) emptyMarkerK4).showError(displayMessage);
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, basePresenter2.tag);
                    EmptyMarkerK emptyMarkerK5 = (EmptyMarkerK) basePresenter2.view;
                    if (emptyMarkerK5 != null) {
                        String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) emptyMarkerK5).showError(errorText);
                    }
                }
                break;
            case 2:
                Optional result2 = (Optional) obj;
                BasePresenter basePresenter3 = this.presenter;
                EmptyMarkerK emptyMarkerK6 = (EmptyMarkerK) basePresenter3.view;
                if (emptyMarkerK6 != null) {
                    ((BaseMvpFragment) emptyMarkerK6).hideLoading();
                }
                EmptyMarkerK emptyMarkerK7 = (EmptyMarkerK) basePresenter3.view;
                // Mode 2 also needs the concrete GuestCompleteVerifyCodeFragment, since
                // startCountdown is called on that type.
                if (emptyMarkerK7 != null) {
                    ((GuestCompleteVerifyCodeFragment) emptyMarkerK7).startCountdown();
                }
                break;
            // Reached by 3, by any larger value and by negatives.
            default:
                Throwable error2 = (Throwable) obj;
                BasePresenter basePresenter4 = this.presenter;
                EmptyMarkerK emptyMarkerK8 = (EmptyMarkerK) basePresenter4.view;
                if (emptyMarkerK8 != null) {
                    ((BaseMvpFragment) emptyMarkerK8).hideLoading();
                }
                if (error2 instanceof ApiException) {
                    EmptyMarkerK emptyMarkerK9 = (EmptyMarkerK) basePresenter4.view;
                    if (emptyMarkerK9 != null) {
                        String displayMessage2 = ((ApiException) error2).getDisplayMessage();
                        ((BaseMvpFragment) emptyMarkerK9).showError(displayMessage2);
                    }
                } else {
                    // For example, a NullPointerException is not an ApiException, so it is logged
                    // under the presenter's tag and the unknown-error text is shown.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error2, Logger2.instance, basePresenter4.tag);
                    EmptyMarkerK emptyMarkerK10 = (EmptyMarkerK) basePresenter4.view;
                    if (emptyMarkerK10 != null) {
                        String errorText2 = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) emptyMarkerK10).showError(errorText2);
                    }
                }
                break;
        }
        // Unit.INSTANCE is the Object result that Function1 requires.
        return Unit.INSTANCE;
    }

    // The string is not stored; this constructor always selects mode 0.
    public FragmentResultHandler(RalnolixPresenterTwo presenter, String text) {
        this.mode = 0;
        this.presenter = presenter;
    }
}
