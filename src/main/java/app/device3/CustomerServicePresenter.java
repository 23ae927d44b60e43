/*
 * Presenter that requests the customer-service email and hands both outcomes to
 * CustomerServiceEmailCallback, which reports to this presenter's view.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.BaseObservableKt;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class CustomerServicePresenter extends BasePresenter {
    /**
     * The token is read once, when the presenter is constructed.
     */
    public final RalnolixClient client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

    public CustomerServicePresenter() {
        super(2, false);
    }

    public final void loadCustomerServiceEmail() {
        // Each call starts a new request; the success consumer wraps callback index 0 and the
        // error consumer wraps index 1.
        BaseObservableKt.configuration(this.client.customerServiceEmail()).subscribe(new CallbackConsumer2(18, new CustomerServiceEmailCallback(this, 0)), new CallbackConsumer2(19, new CustomerServiceEmailCallback(this, 1)));
    }
}
