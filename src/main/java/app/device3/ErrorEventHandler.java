/*
 * A Kotlin Function1 callback for a RalnolixPresenterFive that takes either a success Optional or
 * a Throwable, chosen by mode. Both paths first hide the loading indicator on the presenter's
 * view. The error path then either posts an event message or shows an error text on that view. The
 * view is read from the presenter's view field before each UI call, and a null view skips that
 * call. invoke returns Unit.INSTANCE on every path.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;

import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import app.base.EmptyMarkerM;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.presenter.BasePresenter;
import app.text.UiHelpers;

public final class ErrorEventHandler implements Function1 {
    /**
     * The one-argument constructor selects mode 1, so every invoke goes to the default branch and
     * its argument must be a Throwable.
     */
    public ErrorEventHandler(RalnolixPresenterFive ralnolixPresenterFive) {
        this.mode = 1;
        this.presenter = ralnolixPresenterFive;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String displayMessage;
        // Only mode 0 treats the argument as an Optional; any other value falls to the error
        // branch. An argument of the wrong type fails its cast with ClassCastException.
        switch (this.mode) {
            case 0:
                Optional result = (Optional) obj;
                BasePresenter basePresenter = this.presenter;
                // The view is cast to EmptyMarkerM and then to BaseMvpFragment, so an attached
                // view must be both or the cast throws.
                EmptyMarkerM emptyMarkerM = (EmptyMarkerM) basePresenter.view;
                if (emptyMarkerM != null) {
                    ((BaseMvpFragment) emptyMarkerM).hideLoading();
                }
                EmptyMarkerM emptyMarkerM2 = (EmptyMarkerM) basePresenter.view;
                break;
            default:
                Throwable error = (Throwable) obj;
                BasePresenter basePresenter2 = this.presenter;
                // Loading is hidden before the error is examined, so the indicator ends whatever
                // code or throwable arrives.
                EmptyMarkerM emptyMarkerM3 = (EmptyMarkerM) basePresenter2.view;
                if (emptyMarkerM3 != null) {
                    ((BaseMvpFragment) emptyMarkerM3).hideLoading();
                }
                // The ApiException code chooses the reaction. Code 1 posts UPDATE_HOME, and codes
                // 2 or 4 post UPDATE_STATUS, on a message from GatewayHelper.createEventMsg("HomeFragment"). Code 3 does
                // nothing more, and any other code shows the exception's display message.
                if (error instanceof ApiException) {
                    int code = ((ApiException) error).getCode();
                    // Worked cases for the nested tests: code 4 fails code != 2 && code != 4 and
                    // reaches the UPDATE_STATUS branch. Code 3 passes that test but fails code !=
                    // 3, so nothing is shown. Code 7 passes both tests and reaches showError.
                    if (code == 1) {
                        // A fresh EventMsg is built for each error, and the same object is passed
                        // to setActionAndPost in both argument positions.
                        EventMsg createEventMsg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
                        UiHelpers.setActionAndPost(createEventMsg, Action.UPDATE_HOME, createEventMsg);
                    } else if (code != 2 && code != 4) {
                        if (code != 3) {
                            // The view is read and null-checked again here, not taken from the
                            // earlier local.
                            EmptyMarkerM emptyMarkerM4 = (EmptyMarkerM) basePresenter2.view;
                            if (emptyMarkerM4 != null) {
                                displayMessage = ((ApiException) error).getDisplayMessage();
                                ((BaseMvpFragment) emptyMarkerM4).showError(displayMessage);
                            }
                        }
                    } else {
                        EventMsg createEventMsg2 = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
                        UiHelpers.setActionAndPost(createEventMsg2, Action.UPDATE_STATUS, createEventMsg2);
                    }
                } else {
                    // Errors that are not an ApiException go to GatewayHelper.logThrowable with the presenter's log
                    // tag, and then the generic unknown-error text is shown.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, basePresenter2.tag);
                    EmptyMarkerM emptyMarkerM5 = (EmptyMarkerM) basePresenter2.view;
                    if (emptyMarkerM5 != null) {
                        // The text is looked up by StringKey.UNKNOWN_ERROR rather than taken from
                        // the throwable, so the user never sees its raw message.
                        String errorText = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                        ((BaseMvpFragment) emptyMarkerM5).showError(errorText);
                    }
                }
        }
        // Kotlin's Function1 must return an Object, and Unit.INSTANCE is Kotlin's no-value result.
        return Unit.INSTANCE;
    }

    // The int only tells this constructor apart; it always selects mode 0.
    public ErrorEventHandler(RalnolixPresenterFive ralnolixPresenterFive, int i5) {
        this.mode = 0;
        this.presenter = ralnolixPresenterFive;
    }

    /**
     * Fixed at construction: 0 from the two-argument constructor, 1 from the one-argument one.
     */
    public final int mode;
    /**
     * Read on each invoke for its current view and its log tag.
     */
    public final RalnolixPresenterFive presenter;
}
