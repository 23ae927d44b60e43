/*
 * A presenter holding one RalnolixClient, built from the token Business returns at construction,
 * after the BasePresenter constructor has run with 2 and false.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class ApiClientHolder extends BasePresenter {

    public final RalnolixClient client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

    public ApiClientHolder() {
        super(2, false);
    }
}
