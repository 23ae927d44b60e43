/*
 * Presenter holding a RalnolixClient created once from the Business token at construction;
 * FragmentResultHandler3 reads its view and tag when reporting results.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class ServiceClientPresenterA
        extends BasePresenter {
    public final RalnolixClient client;

    public ServiceClientPresenterA() {
        super(2, false);
        client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());
    }
}
