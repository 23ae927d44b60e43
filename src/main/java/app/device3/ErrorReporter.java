/*
 * Handles request errors for SubDeviceSettingsPresenter. Whatever the index, obj is taken as a
 * Throwable, loading is hidden, and, if a view is attached, a toast is shown. An ApiException
 * supplies its own display message. Any other throwable is first logged under the presenter's tag
 * and then replaced by the localized unknown-error text. Indexes 0, 1 and 2 and the default branch
 * run identical steps, so the index only distinguishes the places that create the handler.
 */
package app.device3;

public final class ErrorReporter implements kotlin.jvm.functions.Function1 {
    public final app.device3.SubDeviceSettingsPresenter owner;
    public final int switching_field;
    /**
     * Every branch returns Unit.INSTANCE, including when the view is null and nothing is shown.
     */
    @Override public final java.lang.Object invoke(java.lang.Object obj) {
        switch (switching_field) {
            case 0: {
        // obj must be a Throwable, or the cast fails before loading is hidden.
        java.lang.Throwable throwable = (java.lang.Throwable)obj;
        app.device3.SubDeviceSettingsPresenter presenter = this.owner;
        app.base.AddDeviceCallbackB view = presenter.view;
        // Loading is hidden first, so the indicator clears whether or not a toast follows.
        if (view != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view).hideLoading();
        }
        java.lang.Throwable throwable2 = throwable;
        // Only non-API errors are logged; an ApiException goes straight to its display message.
        if (!(throwable2 instanceof com.lorrotor.ralnolix.api.http.exception.ApiException)) {
            app.util2.Logger2 logger2 = app.util2.Logger2.instance;
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(throwable2, logger2, presenter.tag);
            // The view is read again from the presenter rather than reused, and this null check
            // only decides whether a toast is shown.
            app.base.AddDeviceCallbackB view5 = presenter.view;
            if (view5 != null) {
                java.lang.String text = app.util2.LocaleText.getText(app.util2.StringKey.UNKNOWN_ERROR);
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view5).showToast(text);
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        } else {
            // An ApiException's getDisplayMessage() becomes the toast text directly, with no
            // logging.
            app.base.AddDeviceCallbackB view4 = presenter.view;
            if (view4 != null) {
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view4).showToast(((com.lorrotor.ralnolix.api.http.exception.ApiException)throwable2).getDisplayMessage());
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        }
    }
    // Index 1 repeats the index 0 steps with its own locals.
    case 1: {
        java.lang.Throwable throwable3 = (java.lang.Throwable)obj;
        app.device3.SubDeviceSettingsPresenter presenter2 = this.owner;
        app.base.AddDeviceCallbackB view6 = presenter2.view;
        if (view6 != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view6).hideLoading();
        }
        java.lang.Throwable throwable4 = throwable3;
        if (!(throwable4 instanceof com.lorrotor.ralnolix.api.http.exception.ApiException)) {
            app.util2.Logger2 logger22 = app.util2.Logger2.instance;
            // As in index 0, non-API errors are logged under the presenter's tag before the
            // generic toast.
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(throwable4, logger22, presenter2.tag);
            app.base.AddDeviceCallbackB view10 = presenter2.view;
            if (view10 != null) {
                java.lang.String text2 = app.util2.LocaleText.getText(app.util2.StringKey.UNKNOWN_ERROR);
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view10).showToast(text2);
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        } else {
            app.base.AddDeviceCallbackB view9 = presenter2.view;
            if (view9 != null) {
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view9).showToast(((com.lorrotor.ralnolix.api.http.exception.ApiException)throwable4).getDisplayMessage());
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        }
    }
    // Index 2 repeats the same steps once more.
    case 2: {
        java.lang.Throwable throwable5 = (java.lang.Throwable)obj;
        app.device3.SubDeviceSettingsPresenter presenter3 = this.owner;
        app.base.AddDeviceCallbackB view11 = presenter3.view;
        if (view11 != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view11).hideLoading();
        }
        java.lang.Throwable throwable6 = throwable5;
        if (!(throwable6 instanceof com.lorrotor.ralnolix.api.http.exception.ApiException)) {
            app.util2.Logger2 logger23 = app.util2.Logger2.instance;
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(throwable6, logger23, presenter3.tag);
            app.base.AddDeviceCallbackB view15 = presenter3.view;
            if (view15 != null) {
                java.lang.String text3 = app.util2.LocaleText.getText(app.util2.StringKey.UNKNOWN_ERROR);
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view15).showToast(text3);
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        } else {
            app.base.AddDeviceCallbackB view14 = presenter3.view;
            if (view14 != null) {
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view14).showToast(((com.lorrotor.ralnolix.api.http.exception.ApiException)throwable6).getDisplayMessage());
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        }
    }
    // Any index above 2 or below 0 lands here with the same handling.
    default: {
        java.lang.Throwable throwable7 = (java.lang.Throwable)obj;
        app.device3.SubDeviceSettingsPresenter presenter4 = this.owner;
        app.base.AddDeviceCallbackB view16 = presenter4.view;
        if (view16 != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view16).hideLoading();
        }
        java.lang.Throwable throwable8 = throwable7;
        if (!(throwable8 instanceof com.lorrotor.ralnolix.api.http.exception.ApiException)) {
            app.util2.Logger2 logger24 = app.util2.Logger2.instance;
            // Logging again uses the shared Logger2 instance and the presenter's tag.
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(throwable8, logger24, presenter4.tag);
            app.base.AddDeviceCallbackB view20 = presenter4.view;
            if (view20 != null) {
                java.lang.String text4 = app.util2.LocaleText.getText(app.util2.StringKey.UNKNOWN_ERROR);
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view20).showToast(text4);
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        } else {
            app.base.AddDeviceCallbackB view19 = presenter4.view;
            if (view19 != null) {
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view19).showToast(((com.lorrotor.ralnolix.api.http.exception.ApiException)throwable8).getDisplayMessage());
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        }
    }
    }
    }
    /**
     * The index is stored, but because all branches behave alike, any value gives the same result.
     */
    public ErrorReporter(app.device3.SubDeviceSettingsPresenter presenter, int index) {
        this.switching_field = index;
    this.owner = presenter;
    }
}
