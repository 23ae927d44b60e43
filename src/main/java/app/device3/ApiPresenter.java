/*
 * Presenter that passes 2 and false to its base constructor and, during construction, builds its
 * client from the shared service generator with the token read from Business at that point.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;
import app.log.LogTag;

public final class ApiPresenter extends BasePresenter {
    public final RalnolixClient client;
    public final LogTag cache = new LogTag(12);

    public ApiPresenter() {
        super(2, false);
        ServiceGenerator serviceGenerator = ServiceGenerator.INSTANCE;
        this.client = serviceGenerator.createRalnolixService(Business.INSTANCE.getMToken());
    }
}
