/*
 * Presenter owning a single RalnolixClient created from the Business token when the presenter is
 * constructed; its BasePresenter constructor gets 2 and false.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.RalnolixClient;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;

import app.presenter.BasePresenter;

public final class SmartSpeakerListPresenter extends BasePresenter {

    public final RalnolixClient client = ServiceGenerator.INSTANCE.createRalnolixService(Business.INSTANCE.getMToken());

    public SmartSpeakerListPresenter() {
        super(2, false);
    }
}
