/*
 * Handles the outcomes of requests made for a DeviceSettingPresenter, with the index given at
 * construction picking the handler. Indices 0 to 5 are error handlers and any other index is the
 * success handler, which hides loading and calls onDisconnect on the view. All six error cases
 * behave the same way: hide the loading indicator, then show the server's display message for an
 * ApiException, or log the throwable and show the unknown-error text otherwise. Every view access
 * re-reads presenter.view and skips that step when it is null.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.DeviceActionCallback;
import app.presenter.BasePresenter;
import app.util2.Logger2;
import app.util2.LocaleText;
import app.util2.StringKey;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ErrorMessageCallback implements Function1 {
    /**
     * 0 to 5 route a Throwable to onError; any other value, negatives included, routes an Optional
     * to onSuccess, so passing the wrong kind of object for the index throws ClassCastException.
     */
    public final int index;
    public final DeviceSettingPresenter owner;

    public ErrorMessageCallback(DeviceSettingPresenter owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                // Cases 0 to 5 all reach the same onError, which switches on index again, so both
                // switches must keep the same set of error indices.
                return onError((Throwable) obj);
            case 1:
                return onError((Throwable) obj);
            case 2:
                return onError((Throwable) obj);
            case 3:
                return onError((Throwable) obj);
            case 4:
                return onError((Throwable) obj);
            case 5:
                return onError((Throwable) obj);
            default:
                // The default branch receives the success value; a non-Optional argument throws
                // ClassCastException here.
                return onSuccess((Optional) obj);
        }
    }

    private Unit onError(Throwable error) {
        switch (index){
            case 0: {
                BasePresenter presenter = this.owner;
                // hideLoading is reached through a cast to BaseMvpFragment, so the attached
                // DeviceActionCallback must also be a BaseMvpFragment or this throws
                // ClassCastException.
                DeviceActionCallback view = (DeviceActionCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // Loading is hidden before the type check, so the indicator goes away on both
                // branches.
                if (error instanceof ApiException) {
                    DeviceActionCallback view2 = (DeviceActionCallback) presenter.view;
                    if (view2 != null) {
                        // The server-provided display message is shown unchanged.
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) view2).showMessage(displayMessage);
                    }
                } else {
                    // Only non-API errors reach this call, with Logger2.INSTANCE and the presenter
                    // key as the tag.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
                    DeviceActionCallback view3 = (DeviceActionCallback) presenter.view;
                    if (view3 != null) {
                        // The user sees only the generic UNKNOWN_ERROR text; the throwable's
                        // details go only to the log call above.
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                        ((BaseMvpFragment) view3).showMessage(text);
                    }
                }
                // Unit.INSTANCE is the Kotlin no-value result that a Function1 must return.
                return Unit.INSTANCE;
            }
            // Same steps as case 0; a change to error handling has to be made in all six cases to
            // keep them alike.
            case 1: {
                BasePresenter presenter = this.owner;
                DeviceActionCallback view = (DeviceActionCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    // presenter.view is read again instead of reusing the earlier local, and each
                    // read is null-checked, so a null view at any step only skips that step.
                    DeviceActionCallback view2 = (DeviceActionCallback) presenter.view;
                    if (view2 != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) view2).showMessage(displayMessage);
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
                    DeviceActionCallback view3 = (DeviceActionCallback) presenter.view;
                    if (view3 != null) {
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                        ((BaseMvpFragment) view3).showMessage(text);
                    }
                }
                return Unit.INSTANCE;
            }

            // Identical to cases 0 and 1: hide loading, then show either the API message or the
            // unknown-error text.
            case 2: {
                BasePresenter presenter = this.owner;
                DeviceActionCallback view = (DeviceActionCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    DeviceActionCallback view2 = (DeviceActionCallback) presenter.view;
                    if (view2 != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) view2).showMessage(displayMessage);
                    }
                } else {
                    // Non-API errors are logged with the presenter's tag before the generic text
                    // is shown, so the log keeps the detail the user does not see.
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
                    DeviceActionCallback view3 = (DeviceActionCallback) presenter.view;
                    if (view3 != null) {
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                        ((BaseMvpFragment) view3).showMessage(text);
                    }
                }
                return Unit.INSTANCE;
            }

            // Identical handling again; only the index that selects this case differs.
            case 3: {
                BasePresenter presenter = this.owner;
                DeviceActionCallback view = (DeviceActionCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    DeviceActionCallback view2 = (DeviceActionCallback) presenter.view;
                    if (view2 != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) view2).showMessage(displayMessage);
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
                    DeviceActionCallback view3 = (DeviceActionCallback) presenter.view;
                    if (view3 != null) {
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                        ((BaseMvpFragment) view3).showMessage(text);
                    }
                }
                return Unit.INSTANCE;
            }

            // Identical handling; the index is fixed when the presenter creates the callback.
            case 4: {
                BasePresenter presenter = this.owner;
                DeviceActionCallback view = (DeviceActionCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    DeviceActionCallback view2 = (DeviceActionCallback) presenter.view;
                    if (view2 != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) view2).showMessage(displayMessage);
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
                    DeviceActionCallback view3 = (DeviceActionCallback) presenter.view;
                    if (view3 != null) {
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                        ((BaseMvpFragment) view3).showMessage(text);
                    }
                }
                return Unit.INSTANCE;
            }

            // Last error case; any index above 5 or below 0 goes to onSuccess instead.
            case 5: {
                BasePresenter presenter = this.owner;
                DeviceActionCallback view = (DeviceActionCallback) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                if (error instanceof ApiException) {
                    DeviceActionCallback view2 = (DeviceActionCallback) presenter.view;
                    if (view2 != null) {
                        String displayMessage = ((ApiException) error).getDisplayMessage();
                        ((BaseMvpFragment) view2).showMessage(displayMessage);
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, presenter.tag);
                    DeviceActionCallback view3 = (DeviceActionCallback) presenter.view;
                    if (view3 != null) {
                        String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);

                        ((BaseMvpFragment) view3).showMessage(text);
                    }
                }
                return Unit.INSTANCE;
            }
        }

        return Unit.INSTANCE;
    }

    private Unit onSuccess(Optional optional) {
        BasePresenter presenter = this.owner;
        DeviceActionCallback view = (DeviceActionCallback) presenter.view;
        // Loading is hidden before onDisconnect, so the indicator is gone before the view reacts.
        if (view != null) {
            ((BaseMvpFragment) view).hideLoading();
        }
        DeviceActionCallback view2 = (DeviceActionCallback) presenter.view;
        if (view2 != null) {
            // onDisconnect is the only success signal; nothing from the Optional is passed to the
            // view.
            view2.onDisconnect();
        }
        return Unit.INSTANCE;
    }
}
