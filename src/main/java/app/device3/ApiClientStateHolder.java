/*
 * Presenter owning an AppContextHolder created with 0 and a RalnolixClient built from the Business
 * token at construction, once BasePresenter has run with 2 and false.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.context.AppContextHolder;
import app.presenter.BasePresenter;

public final class ApiClientStateHolder extends BasePresenter {

    public final RalnolixClient client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

    public final AppContextHolder contextHolder = new AppContextHolder(0);

    public ApiClientStateHolder() {
        super(2, false);
    }
}
