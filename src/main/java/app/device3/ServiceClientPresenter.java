/*
 * Presenter that, when constructed, builds a RalnolixClient from the Business token current at
 * that moment and creates a LogTag with argument 0; neither field can be reassigned.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;
import app.log.LogTag;

public final class ServiceClientPresenter
        extends BasePresenter {
    public final RalnolixClient client;
    public final LogTag store;

    public ServiceClientPresenter() {
        super(2, false);
        client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());
        store = new LogTag(0);
    }
}
