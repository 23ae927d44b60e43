package app.device3;

import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class RalnolixClientService extends BasePresenter {
	public final RalnolixClient ralnolixClient;

	public RalnolixClientService() {
		super(2, false);
		ServiceGenerator serviceGenerator = ServiceGenerator.INSTANCE;
		// The client is created with no token argument, unlike the token-taking services in this
		// package.
		ralnolixClient = serviceGenerator.createRalnolixService();
	}
}
