/*
 * Presenter that builds a service client once, at construction, from the token Business holds at
 * that moment, and passes 2 and false to its base.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class ClientPresenter extends BasePresenter {
    public final RalnolixClient client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

    public ClientPresenter() {
        super(2, false);
    }
}
