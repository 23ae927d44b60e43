/*
 * Presenter typed to ViewRef that owns a fresh AddMainDeviceApTag and a RalnolixClient built from
 * the Business token at construction, after BasePresenter runs with 2 and false.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.ap.AddMainDeviceApTag;
import app.presenter.BasePresenter;

public final class ApiStoreHolder extends BasePresenter<app.mvp.ViewRef> {

    public final AddMainDeviceApTag apTag = new AddMainDeviceApTag();

    public final RalnolixClient client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

    public ApiStoreHolder() {
        super(2, false);
    }
}
