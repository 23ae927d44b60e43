/*
 * Handles the outcome of PushInfoPresenter's setPushId request. Index 0 logs the success and reads
 * the log flag from the LogResponse. It stores the flag in a per-user Preference, then calls
 * onDialogClose on the view. Any other index logs the Throwable, through logApiError for an
 * ApiException and logThrowable otherwise, then calls onDialogShow.
 */
package app.device3;

public final class LogUploadHandler implements kotlin.jvm.functions.Function1 {
    public final app.device3.PushInfoPresenter owner;
    public final int switching_field;
    @Override public final java.lang.Object invoke(java.lang.Object obj) {
        switch (switching_field) {
            case 0: {
        com.lorrotor.ralnolix.api.http.response.base.Optional response = (com.lorrotor.ralnolix.api.http.response.base.Optional)obj;
        app.device3.PushInfoPresenter presenter = this.owner;
        java.lang.String s = presenter.tag;
        app.util2.Logger2.logError(s, "setPushId success");
        // Example: a UID of u1 yields the key u1-log_upload, so each user gets a separate stored
        // flag with a default of 0.
        java.lang.String concatenated = app.format.StringConcat.concat(com.lorrotor.ralnolix.api.Business.INSTANCE.getUID(), "-log_upload");
        java.lang.Integer defaultLog = 0;
        app.util2.Preference pref = new app.util2.Preference(concatenated, defaultLog);
        try {
            int log = ((com.lorrotor.ralnolix.api.http.response.LogResponse)response.get()).getLog();
            pref.setValue(app.device3.PushInfoPresenter.propertyRefs[0], log);
        } catch (java.util.NoSuchElementException e) {
            // An empty response stores the default value instead.
            java.lang.String formatted = errors.ExceptionFormatter.format(e);
            app.util2.Logger2.logError(s, formatted);
            pref.setValue(app.device3.PushInfoPresenter.propertyRefs[0], defaultLog);
        }
        // Success calls onDialogClose; the error branch calls onDialogShow instead.
        app.base.DialogCallback callback = (app.base.DialogCallback)presenter.view;
        if (callback != null) {
            callback.onDialogClose();
        }
        return kotlin.Unit.INSTANCE;
    }
    default: {
        app.device3.PushInfoPresenter presenter2 = this.owner;
        java.lang.String tag2 = presenter2.tag;
        java.lang.Throwable throwable = (java.lang.Throwable)obj;
        java.lang.Throwable throwable2 = throwable;
        // ApiException and other throwables go to different log helpers, but neither path shows a
        // toast.
        if (!(throwable2 instanceof com.lorrotor.ralnolix.api.http.exception.ApiException)) {
            app.util2.Logger2 logger3 = app.util2.Logger2.instance;
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(throwable2, logger3, tag2);
        } else {
        app.util2.Logger2 logger24 = app.util2.Logger2.instance;
        com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logApiError((com.lorrotor.ralnolix.api.http.exception.ApiException)throwable2, logger24, tag2);
        }
        app.base.DialogCallback callback2 = (app.base.DialogCallback)presenter2.view;
        if (callback2 != null) {
            callback2.onDialogShow();
        }
        return kotlin.Unit.INSTANCE;
    }
    }
    }
    /**
     * An index of 0 picks the success branch; any other value picks the error branch, where obj
     * must be a Throwable.
     */
    public LogUploadHandler(app.device3.PushInfoPresenter presenter, int index) {
        this.switching_field = index;
    this.owner = presenter;
    }
}
