/*
 * Handles both outcomes of a VerificationCodePresenter request. Mode 0 takes the success value,
 * hides loading and then tells the view the step is finished. Any other mode takes a throwable,
 * hides loading and shows either the ApiException's display message or generic text, logging the
 * throwable in the second case. Implementing both Function1 and Consumer lets the same object be
 * called from Kotlin code or subscribed directly in RxJava.
 */
package app.device3;

import app.base.FinishCallback;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class CompletionHandler implements Function1, io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        // The Consumer entry just runs invoke and drops its Unit result.
        invoke(value);
    }

    public final int mode;
    public final VerificationCodePresenter owner;

    public CompletionHandler(VerificationCodePresenter verificationCodePresenter, int mode) {
        this.mode = mode;
        this.owner = verificationCodePresenter;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Throwable throwable;
        FinishCallback finishCallback;
        switch (this.mode) {
            case 0:
                // The cast needs the emitted item to be an Optional; any other type throws
                // ClassCastException.
                Optional optional = (Optional) obj;
                VerificationCodePresenter presenter = this.owner;
                FinishCallback it = (FinishCallback) presenter.view;
                if (it != null) {
                    ((BaseMvpFragment) it).hideLoading();
                }
                FinishCallback it2 = (FinishCallback) presenter.view;
                if (it2 != null) {
                    // Runs after hideLoading, so the view is finished only once loading is
                    // cleared; a null view skips both calls.
                    it2.onFinish();
                }
                return Unit.INSTANCE;
            default:
                throwable = (Throwable) obj;
                VerificationCodePresenter presenter2 = this.owner;
                FinishCallback callback = (FinishCallback) presenter2.view;
                if (callback != null) {
                    ((BaseMvpFragment) callback).hideLoading();
                }
                if (throwable instanceof ApiException) {
                    finishCallback = (FinishCallback) presenter2.view;
                    if (finishCallback == null) {
                        // With no view the message is skipped, and breaking out still reaches the
                        // final Unit return.
                        break;
                    } else {
                        ((BaseMvpFragment) finishCallback).showMessage(((ApiException) throwable).getDisplayMessage());
                    }
                } else {
                    // Logging comes before the view check, so it happens even when the view is
                    // null.
                    GatewayHelper.logThrowable(throwable, Logger2.instance, presenter2.tag);
                    FinishCallback callback2 = (FinishCallback) presenter2.view;
                    if (callback2 == null) {
                        break;
                    } else {
                        ((BaseMvpFragment) callback2).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
        }

        return Unit.INSTANCE;
    }
}
