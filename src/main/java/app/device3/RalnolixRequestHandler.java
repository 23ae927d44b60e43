/*
 * Plain presenter with role 2 and isPHome false that holds a RalnolixClient built from the
 * Business token at construction.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class RalnolixRequestHandler extends BasePresenter {
    public final RalnolixClient client;

    public RalnolixRequestHandler() {
        super(2, false);
        // The token is read once here and handed to the service factory.
        this.client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());
    }
}
