/*
 * Handles the outcome of a PasswordPresenter request. Index 0 takes a successful Optional, ignores
 * its payload, hides loading and calls onSuccess on the view. Any other index takes a Throwable,
 * hides loading and shows a toast. The toast text is the ApiException display message, or, for any
 * other throwable, the localized unknown-error text shown after logging under the presenter's tag.
 */
package app.device3;

public final class FragmentResultHandler2 implements kotlin.jvm.functions.Function1 {
    public final app.device3.PasswordPresenter owner;
    public final int switching_field;
    @Override public final java.lang.Object invoke(java.lang.Object obj) {
        switch (switching_field) {
            case 0: {
        // The response payload is never read; its arrival alone is treated as success.
        com.lorrotor.ralnolix.api.http.response.base.Optional response = (com.lorrotor.ralnolix.api.http.response.base.Optional)obj;
        app.device3.PasswordPresenter presenter = (app.device3.PasswordPresenter)this.owner;
        app.base.PasswordView view = (app.base.PasswordView)presenter.view;
        if (view != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view).hideLoading();
        }
        // The view is re-read after hiding loading, and onSuccess is skipped when it is null.
        app.base.PasswordView view2 = (app.base.PasswordView)presenter.view;
        if (view2 != null) {
            view2.onSuccess();
        }
        return kotlin.Unit.INSTANCE;
    }
    // Every index other than 0 lands here, so obj must then be a Throwable.
    default: {
        java.lang.Throwable throwable = (java.lang.Throwable)obj;
        app.device3.PasswordPresenter presenter2 = (app.device3.PasswordPresenter)this.owner;
        app.base.PasswordView view3 = (app.base.PasswordView)presenter2.view;
        if (view3 != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view3).hideLoading();
        }
        java.lang.Throwable throwable2 = throwable;
        // Only non-API errors are logged; both paths end in a toast when a view is present.
        if (!(throwable2 instanceof com.lorrotor.ralnolix.api.http.exception.ApiException)) {
            app.util2.Logger2 logger2 = app.util2.Logger2.instance;
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(throwable2, logger2, (java.lang.String)presenter2.tag);
            app.base.PasswordView view5 = (app.base.PasswordView)presenter2.view;
            if (view5 != null) {
                java.lang.String text = app.util2.LocaleText.getText(app.util2.StringKey.UNKNOWN_ERROR);
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view5).showToast(text);
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        } else {
            app.base.PasswordView view4 = (app.base.PasswordView)presenter2.view;
            if (view4 != null) {
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view4).showToast(((com.lorrotor.ralnolix.api.http.exception.ApiException)throwable2).getDisplayMessage());
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        }
    }
    }
    }
    /**
     * An index of 0 selects the success branch, and anything else selects the error branch.
     */
    public FragmentResultHandler2(app.device3.PasswordPresenter presenter, int index) {
        this.switching_field = index;
    this.owner = presenter;
    }
}
