/*
 * A presenter typed to an EmptyMarkerK view, used by FragmentResultHandler. It holds a
 * RalnolixClient created once from the Business token at construction time.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.base.EmptyMarkerK;
import app.presenter.BasePresenter;

public final class RalnolixPresenterTwo extends BasePresenter<EmptyMarkerK> {
    public final RalnolixClient ralnolixClient = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

    public RalnolixPresenterTwo() {
        super(2, false);
    }
}
