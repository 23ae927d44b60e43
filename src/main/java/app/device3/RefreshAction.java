/*
 * Handles a successful response for a ClientPresenter by hiding the loading indicator and then
 * reporting progress for one device to the view.
 */
package app.device3;

import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;

import app.base.DeviceShareCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RefreshAction implements Function1 {
    public final long id;
    public final int index;
    public final ClientPresenter presenter;

    /**
     * devId and channel are stored unchanged and later handed to onProgress, channel first.
     */
    public RefreshAction(ClientPresenter clientPresenter, long devId, int channel) {
        this.presenter = clientPresenter;
        this.id = devId;
        this.index = channel;
    }

    @Override
    public final Object invoke(Object obj) {
        // The Optional's contents are never read; only the arrival of a value matters.
        Optional result = (Optional) obj;
        ClientPresenter clientPresenter = this.presenter;
        DeviceShareCallback deviceShareCallback = (DeviceShareCallback) clientPresenter.view;
        if (deviceShareCallback != null) {
            ((BaseMvpFragment) deviceShareCallback).hideLoading();
        }
        DeviceShareCallback deviceShareCallback2 = (DeviceShareCallback) clientPresenter.view;
        if (deviceShareCallback2 != null) {
            deviceShareCallback2.onProgress(this.index, this.id);
        }
        return Unit.INSTANCE;
    }
}
