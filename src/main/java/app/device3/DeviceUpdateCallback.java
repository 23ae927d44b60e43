package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.InputCallback;
import app.mvp.ViewRef;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

/**
 * Handles the outcomes of VerifyCodePresenter requests, chosen by index: 0 and 4 a sent code, every
 * other index, the default included, casts obj to Throwable and throws ClassCastException if it is
 * not one.
 */
public final class DeviceUpdateCallback implements Function1, io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        invoke(value);
    }


    // selects which request result this callback handles
    public final int index;

    public final VerifyCodePresenter presenter;

    public DeviceUpdateCallback(VerifyCodePresenter presenter, int index) {
        this.index = index;
        this.presenter = presenter;
    }

    /**
     * Every branch returns kotlin.Unit.INSTANCE whatever the outcome.
     */
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.index) {
            // The code was sent (sendVerificationCode, phone 0 and e-mail 4). Loading is hidden
            // before onCancel, the view's next step: BindFragment opens the code screen,
            // BindVerifyCodeFragment restarts its countdown. It runs only while presenter.view is
            // still attached; otherwise the result is dropped.
            case 0:
            case 4: {
                InputCallback view = (InputCallback) this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                InputCallback target = (InputCallback) this.presenter.view;
                if (target != null) {
                    target.onCancel();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Throwable e = (Throwable) obj;
                ViewRef view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // An ApiException shows the server's display text. Any other Throwable is passed
                // to GatewayHelper.logThrowable with the shared logger and presenter tag, and then the generic
                // unknown-error text is shown.
                if (e instanceof ApiException) {
                    ViewRef target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    ViewRef target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                Throwable e = (Throwable) obj;
                ViewRef view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    ViewRef target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    ViewRef target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                Throwable e = (Throwable) obj;
                ViewRef view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    ViewRef target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    ViewRef target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            // Indexes other than 0 to 4, negative ones included, take this error path.
            default: {
                Throwable e = (Throwable) obj;
                ViewRef view = this.presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (e instanceof ApiException) {
                    ViewRef target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(((ApiException) e).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(e, Logger2.instance, this.presenter.tag);
                    ViewRef target = this.presenter.view;
                    if (target != null) {
                        ((BaseMvpFragment) target).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
