package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class TokenlessRalnolixService extends BasePresenter {
    public final RalnolixClient ralnolixClient;

    public TokenlessRalnolixService() {
        super(2, false);
        ServiceGenerator serviceGenerator = ServiceGenerator.INSTANCE;
        String token = Business.INSTANCE.getMToken();
        // The session token is read once at construction, as in TokenBoundRalnolixService, so a
        // later token change needs a new instance.
        ralnolixClient = serviceGenerator.createRalnolixService(token);
    }
}
