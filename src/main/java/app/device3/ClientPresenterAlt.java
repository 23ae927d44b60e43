/*
 * Set up the same way as ClientPresenter: the service client is built once from Business's current
 * token, and 2 and false go to the base presenter.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class ClientPresenterAlt extends BasePresenter {
    public final RalnolixClient client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

    public ClientPresenterAlt() {
        super(2, false);
    }
}
