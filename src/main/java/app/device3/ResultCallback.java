/*
 * A Function1 callback whose two modes run identical steps, so the mode value, 0 or any other int,
 * does not change the outcome. The argument must be an Optional or the cast throws, and the view
 * always receives the constructor's message, not anything from the result. The view is reread from
 * the presenter before each step and skipped when null, and invoke returns Unit.INSTANCE.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.InputCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.presenter.BasePresenter;

/**
 * Handles a successful result for a VerifyCodePresenter. It hides loading, then passes the stored
 * message to the view's onTextChanged.
 */
public final class ResultCallback implements Function1 {
    /**
     * The message is kept as given, null included, and passed unchanged on every invoke.
     */
    public ResultCallback(VerifyCodePresenter deviceUpdateOwner, String message, int mode) {
        this.mode = mode;
        this.target = deviceUpdateOwner;
        this.message = message;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                Optional result = (Optional) obj;
                BasePresenter basePresenter = this.target;
                // The view must implement InputCallback and also be a BaseMvpFragment, since it is
                // cast to both.
                InputCallback iInputFragment = (InputCallback) basePresenter.view;
                if (iInputFragment != null) {
                    ((BaseMvpFragment) iInputFragment).hideLoading();
                }
                InputCallback iInputFragment2 = (InputCallback) basePresenter.view;
                if (iInputFragment2 != null) {
                    // Called after hideLoading, on a second read of the view.
                    iInputFragment2.onTextChanged(this.message);
                }
                return Unit.INSTANCE;
            // Any mode other than 0 lands here, negatives included.
            default:
                Optional result2 = (Optional) obj;
                BasePresenter basePresenter2 = this.target;
                InputCallback iInputFragment3 = (InputCallback) basePresenter2.view;
                if (iInputFragment3 != null) {
                    ((BaseMvpFragment) iInputFragment3).hideLoading();
                }
                InputCallback iInputFragment4 = (InputCallback) basePresenter2.view;
                if (iInputFragment4 != null) {
                    iInputFragment4.onTextChanged(this.message);
                }
                return Unit.INSTANCE;
        }
    }

    public final int mode;
    /**
     * The presenter whose view is read on each invoke.
     */
    public final VerifyCodePresenter target;
    public final String message;
}
