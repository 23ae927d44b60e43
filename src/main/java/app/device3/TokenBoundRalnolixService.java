/*
 * Presenter that creates one RalnolixClient in its constructor from the session token Business
 * holds at that moment, alongside a LogTag field; it declares no requests of its own.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.log.LogTag;
import app.presenter.BasePresenter;

public final class TokenBoundRalnolixService extends BasePresenter {
    public final LogTag requestHelper = new LogTag(0);

    public final RalnolixClient ralnolixClient;

    public TokenBoundRalnolixService() {
        super(2, false);
        ServiceGenerator serviceGenerator = ServiceGenerator.INSTANCE;
        String token = Business.INSTANCE.getMToken();
        ralnolixClient = serviceGenerator.createRalnolixService(token);
    }

}
