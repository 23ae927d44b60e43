/*
 * Handles failed requests for a DeviceControlRequest presenter and works both as a Kotlin
 * Function1 and as an RxJava Consumer, since accept simply forwards to invoke. Kind 0 selects a
 * plain handler that hides loading and shows either the API message or a logged generic error. Any
 * other kind selects onControlError, which maps specific ApiException codes to events built for
 * "HomeFragment" instead of showing a message.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;

import kotlin.jvm.functions.Function1;

import app.mvp.ViewRef;
import app.text.UiHelpers;
import app.util2.Logger2;
import app.util2.LocaleText;
import app.util2.StringKey;
import kotlin.Unit;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;

public final class EventErrorHandler
        implements Function1, io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        // The Unit result of invoke is dropped because Consumer.accept returns void.
        invoke(value);
    }

    /**
     * Only 0 is special; every other value, for example 1 or 7, routes to onControlError.
     */
    public final int kind;
    public final DeviceControlRequest presenter;

    public EventErrorHandler(DeviceControlRequest presenter, int kind) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (kind) {
            case 0: {
                return onRequestError(p0);
            }
            default: {
                return onControlError(p0);
            }
        }
    }

    /**
     * Code mapping, traced: code 1 posts UPDATE_HOME, codes 2 and 4 post UPDATE_STATUS, and code 3
     * posts and shows nothing. Any other code, say 500, shows getDisplayMessage. No ApiException
     * is logged; only the non-API branch logs.
     */
    private Object onControlError(Object p0) {
        DeviceControlRequest deviceControlRequest = presenter;
        // p0 must be a Throwable, or the cast fails. Null fails the instanceof test and takes the
        // logging branch.
        Throwable throwable = (Throwable) p0;
        ViewRef view = (ViewRef) deviceControlRequest.view;
        if (view != null) {
            BaseMvpFragment baseMvpFragment = (BaseMvpFragment) view;
            baseMvpFragment.hideLoading();
        }
        // Loading was already hidden above, so even code 3, which triggers nothing else, leaves no
        // indicator running.
        if (throwable instanceof ApiException) {
            ApiException apiException = (ApiException) throwable;
            int code = apiException.getCode();
            EventMsg eventMsg;
            if (code == 1) {
                String string = "HomeFragment";
                // The event is built from the string "HomeFragment" and handed, with its action,
                // to UiHelpers.setActionAndPost; no message is shown to the user for these codes.
                eventMsg = GatewayHelper.createEventMsg(string);
                com.lorrotor.ralnolix.msg.Action action = Action.UPDATE_HOME;
                UiHelpers.setActionAndPost(eventMsg, action, eventMsg);
            } else {
                int code2 = apiException.getCode();
                if (code2 == 2) {
                    String string = "HomeFragment";
                    eventMsg = GatewayHelper.createEventMsg(string);
                    com.lorrotor.ralnolix.msg.Action action = Action.UPDATE_STATUS;
                    UiHelpers.setActionAndPost(eventMsg, action, eventMsg);
                } else {
                    int code3 = apiException.getCode();
                    // code 3 is ignored
                    if (code3 != 3) {
                        code2 = apiException.getCode();
                        // Code 4 gets the same UPDATE_STATUS event as code 2.
                        if (code2 == 4) {
                            String string = "HomeFragment";
                            eventMsg = GatewayHelper.createEventMsg(string);
                            com.lorrotor.ralnolix.msg.Action action = Action.UPDATE_STATUS;
                            UiHelpers.setActionAndPost(eventMsg, action, eventMsg);
                        } else {
                            ViewRef view3 = (ViewRef) deviceControlRequest.view;
                            if (view3 != null) {
                                BaseMvpFragment baseMvpFragment2 = (BaseMvpFragment) view3;
                                String message = apiException.getDisplayMessage();
                                baseMvpFragment2.showMessage(message);
                            }
                        }
                    }
                }
            }
        } else {
            Throwable throwable2 = throwable;
            Logger2 logger = Logger2.instance;
            String LOG_MARKER = deviceControlRequest.tag;
            // Non-API errors are logged under the presenter's tag before the localized
            // unknown-error text is shown.
            GatewayHelper.logThrowable(throwable2, logger, LOG_MARKER);
            ViewRef view4 = (ViewRef) deviceControlRequest.view;
            if (view4 != null) {
                BaseMvpFragment baseMvpFragment3 = (BaseMvpFragment) view4;
                String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                baseMvpFragment3.showMessage(text);
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Unlike onControlError, every ApiException code here, including 1 to 4, surfaces its display
     * message, and no events are posted.
     */
    private Object onRequestError(Object p0) {
        DeviceControlRequest deviceControlRequest = presenter;
        Throwable throwable = (Throwable) p0;
        ViewRef view = (ViewRef) deviceControlRequest.view;
        if (view != null) {
            BaseMvpFragment baseMvpFragment = (BaseMvpFragment) view;
            baseMvpFragment.hideLoading();
        }
        if (throwable instanceof ApiException) {
            ViewRef view2 = (ViewRef) deviceControlRequest.view;
            if (view2 != null) {
                BaseMvpFragment baseMvpFragment2 = (BaseMvpFragment) view2;
                String message = ((ApiException) throwable).getDisplayMessage();
                baseMvpFragment2.showMessage(message);
            }
        } else {
            Throwable throwable2 = throwable;
            Logger2 logger = Logger2.instance;
            String LOG_MARKER = deviceControlRequest.tag;
            GatewayHelper.logThrowable(throwable2, logger, LOG_MARKER);
            ViewRef view3 = (ViewRef) deviceControlRequest.view;
            if (view3 != null) {
                BaseMvpFragment baseMvpFragment3 = (BaseMvpFragment) view3;
                String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                baseMvpFragment3.showMessage(text);
            }
        }
        return Unit.INSTANCE;
    }
}
