/*
 * Turns the result of the customer-service email request into a call on the presenter's view. The
 * index given at construction picks the path: 0 handles the success value and any other index
 * handles a Throwable. CustomerServicePresenter builds index 0 for its success consumer and index
 * 1 for its error consumer. Either way the view receives a string or null through
 * NameCallback.onNameEntered.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.EmailResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;

import app.base.NameCallback;
import app.presenter.BasePresenter;
import app.util2.Logger2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CustomerServiceEmailCallback implements Function1 {
    /**
     * 0 selects onEmailLoaded; every other value, including negatives, selects onError.
     */
    public final int index;
    public final CustomerServicePresenter owner;

    public CustomerServiceEmailCallback(CustomerServicePresenter owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                // The cast goes through the raw Optional type because obj arrives as Object; an
                // argument that is not an Optional throws ClassCastException here.
                return onEmailLoaded((Optional<EmailResponse>) (Optional) obj);
            default:
                return onError((Throwable) obj);
        }
    }

    private Unit onEmailLoaded(Optional<EmailResponse> optional) {
        // A null inner response is allowed: email then stays null, and the view is still called
        // with null, as on the error path.
        EmailResponse emailResponse = optional.getIncludeNull();
        String email = emailResponse != null ? emailResponse.getEmail() : null;
        // The view is read from the presenter at call time; when it is null the result is dropped
        // without error.
        NameCallback view = (NameCallback) this.owner.view;
        if (view != null) {
            view.onNameEntered(email);
        }
        return Unit.INSTANCE;
    }

    /**
     * Errors are only logged: GatewayHelper.logApiError for ApiException, GatewayHelper.logThrowable otherwise, both tagged with the
     * presenter key. No message is shown, and the view always receives a null email.
     */
    private Unit onError(Throwable error) {
        BasePresenter presenter = this.owner;
        String tag = presenter.tag;
        if (error instanceof ApiException) {
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logApiError((ApiException) error, Logger2.INSTANCE, tag);
        } else {
            com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.INSTANCE, tag);
        }
        NameCallback view = (NameCallback) presenter.view;
        if (view != null) {
            view.onNameEntered((String) null);
        }
        return Unit.INSTANCE;
    }
}
