/*
 * Handles the two outcomes of a ProductGroupPresenter request for an add-device configuration,
 * choosing the branch by switching_field. Index 0 treats obj as a successful Optional: it hides
 * loading and passes the unwrapped AddDeviceConfigBean to the view's onConfigSaved. Any other
 * index treats obj as a Throwable: it hides loading and shows a toast. The toast text is either
 * the ApiException display message or, after logging, the localized unknown-error text.
 */
package app.device3;

public final class AddDeviceHandler implements kotlin.jvm.functions.Function1 {
    public final app.device3.ProductGroupPresenter owner;
    public final int switching_field;
    @Override public final java.lang.Object invoke(java.lang.Object obj) {
        switch (switching_field) {
            case 0: {
        com.lorrotor.ralnolix.api.http.response.base.Optional response = (com.lorrotor.ralnolix.api.http.response.base.Optional)obj;
        // get() unwraps the payload, and the next cast requires an AddDeviceConfigBean, so any
        // other payload throws ClassCastException.
        java.lang.Object wrapperValue = response.get();
        com.lorrotor.ralnolix.bean.AddDeviceConfigBean config = (com.lorrotor.ralnolix.bean.AddDeviceConfigBean)wrapperValue;
        app.device3.ProductGroupPresenter presenter = this.owner;
        app.base.AddDeviceCallbackC view = presenter.view;
        if (view != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view).hideLoading();
        }
        // presenter.view is read afresh and null-checked before each use, so a null view just
        // skips that step.
        app.base.AddDeviceCallbackC callback = presenter.view;
        if (callback != null) {
            callback.onConfigSaved(config);
        }
        return kotlin.Unit.INSTANCE;
    }
    default: {
        java.lang.Throwable throwable = (java.lang.Throwable)obj;
        app.device3.ProductGroupPresenter presenter2 = this.owner;
        app.base.AddDeviceCallbackC view2 = presenter2.view;
        if (view2 != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view2).hideLoading();
        }
        java.lang.Throwable throwable2 = throwable;
        // An ApiException supplies its own display text and is not logged; other throwables are
        // logged under the presenter's tag and then shown as generic text.
        if (!(throwable2 instanceof com.lorrotor.ralnolix.api.http.exception.ApiException)) {
            app.util2.Logger2 logger2 = app.util2.Logger2.instance;
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(throwable2, logger2, presenter2.tag);
            app.base.AddDeviceCallbackC view3 = presenter2.view;
            if (view3 != null) {
                java.lang.String text = app.util2.LocaleText.getText(app.util2.StringKey.UNKNOWN_ERROR);
                ((com.lorrotor.ralnolix.base.BaseMvpFragment)view3).showToast(text);
                return kotlin.Unit.INSTANCE;
            } else {
                return kotlin.Unit.INSTANCE;
            }
        } else {
            app.base.AddDeviceCallbackC view4 = presenter2.view;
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
     * An index of 0 selects the success branch, and any other value selects the error branch,
     * where obj must be a Throwable.
     */
    public AddDeviceHandler(app.device3.ProductGroupPresenter presenter, int index) {
        this.switching_field = index;
    this.owner = presenter;
    }
}
