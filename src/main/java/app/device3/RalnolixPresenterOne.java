/*
 * A presenter typed to an InfoSettingsView. It holds a RalnolixClient built with the token current
 * at construction and an AppContextHolder created with 0, so a later token change needs a new
 * presenter.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.context.AppContextHolder;
import app.presenter.BasePresenter;

public final class RalnolixPresenterOne extends BasePresenter<app.base.InfoSettingsView> {
    public final RalnolixClient ralnolixClient = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());
    public final AppContextHolder helper = new AppContextHolder(0);

    public RalnolixPresenterOne() {
        super(2, false);
    }
}
