/*
 * A presenter holding a RalnolixClient made with the Business token read at construction, plus a
 * Helper created with null and 0. Both are final for the presenter's life.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;
import app.dispatch9.Helper;

public final class RalnolixPresenterFour extends BasePresenter {
    public final RalnolixClient ralnolixClient = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());
    public final Helper helper = new Helper(null, 0);

    public RalnolixPresenterFour() {
        super(2, false);
    }
}
