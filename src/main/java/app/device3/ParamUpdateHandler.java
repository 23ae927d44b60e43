/*
 * Applies the server's reply to a device update from DeviceSettingPresenter, keeping the cached
 * home and device in step when it can. The reply's home version is compared with the active home's
 * version. If the reply is exactly one ahead, value is written into the device matching deviceId,
 * the device and the updated home are saved, and an UPDATE_HOME_FRAGMENT event is posted.
 * Otherwise an UPDATE_HOME event for the home fragment is posted instead. On both paths loading is
 * hidden first and the view is notified last.
 */
package app.device3;

import app.model.DeviceSettingModel;

import app.base.DeviceActionCallback;
import app.gateway.ViewHelpers;
import app.support.AppUtils;
import app.text.UiHelpers;
import app.ui.SwipeBackCallback;
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * Mode 0 writes value as the device's param and then calls onConnect. Every other mode writes
 * value as its name and calls onNameChanged. Both modes use the same version check and the same
 * reload fallback.
 */
public final class ParamUpdateHandler implements Function1, io.reactivex.functions.Consumer {
    @Override
    public final void accept(Object value) {
        invoke(value);
    }

    /**
     * Key used to look up the cached device; the shown code does not check it against the reply.
     */
    public final String deviceId;
    /**
     * Written into the device as its param or its name depending on mode, and in the name mode
     * also passed to onNameChanged.
     */
    public final String value;
    /**
     * Only 0 is tested; every other value takes the name branch.
     */
    public final int mode;
    public final DeviceSettingPresenter owner;

    public ParamUpdateHandler(DeviceSettingPresenter deviceSettingPresenter, String deviceId, String value, int mode) {
        this.mode = mode;
        this.owner = deviceSettingPresenter;
        this.deviceId = deviceId;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        DeviceActionCallback callback2;
        EventMsg eventMsg;
        Action messageType;
        switch (this.mode) {
            case 0:
                Optional result = (Optional) obj;
                DeviceSettingPresenter presenter = this.owner;
                DeviceActionCallback callback = presenter.view;
                // The model is read once and only null-checked through getClass before each save.
                DeviceSettingModel model = presenter.model;
                if (callback != null) {
                    ((BaseMvpFragment) callback).hideLoading();
                }
                // The cast requires the Optional to hold a ParamVerResponse; its home version
                // drives the branch below.
                ParamVerResponse response = (ParamVerResponse) result.get();
                Business business = Business.INSTANCE;
                Home activeHome = business.getMHome();
                if (activeHome != null) {
                    Long homeVersion = activeHome.getHomeVersion();
                    long homeVersion2 = response.getHomeVersion();
                    long step = 1;
                    // Worked case: a local version of 41 with a reply of 42 gives a previous
                    // version of 41, so the change is applied in place. A local version of 40, a
                    // null local version or no active home leads to the reload path instead.
                    long previousVersion = homeVersion2 - step;
                    // Only a single version step can be applied locally; otherwise the home is reloaded.
                    if (!(homeVersion == null || homeVersion.longValue() != previousVersion)) {
                        // If no device matches deviceId, the device update is skipped, but the
                        // home copy is still saved and the fragment still refreshes.
                        MainDevice mainDevice = business.getMainDevice(this.deviceId);
                        if (mainDevice != null) {
                            mainDevice.setParam(this.value);
                        }
                        if (mainDevice != null) {
                            // getClass() throws NullPointerException when model is
                            // null, before anything is saved.
                            model.getClass();
                            // The device is saved through AppUtils before Business receives the
                            // updated copy.
                            AppUtils.saveMainDevice(mainDevice);
                            business.updateMainDevice(mainDevice);
                        }
                        // Runs whether or not a device was found, with the same reply and Business
                        // instance.
                        Home gatewayHome = GatewayHelper.updateHomeParamVer(response, business);
                        // A null home from GatewayHelper.updateHomeParamVer skips only the save; the refresh event is still
                        // posted.
                        if (gatewayHome != null) {
                            model.getClass();
                            AppUtils.saveHome(gatewayHome);
                        }
                        // Posted on the local-update path; the reload path below posts UPDATE_HOME
                        // instead.
                        eventMsg = ViewHelpers.newModeMessage("multi");
                        messageType = Action.UPDATE_HOME_FRAGMENT;
                        UiHelpers.setActionAndPost(eventMsg, messageType, eventMsg);
                        callback2 = presenter.view;
                        if (callback2 != null) {
                            callback2.onConnect();
                        }
                        return Unit.INSTANCE;
                    }
                }
                // Reached when the versions do not line up: nothing is changed locally and an
                // UPDATE_HOME event is posted, yet the view still gets onConnect as on the
                // local-update path.
                eventMsg = GatewayHelper.createEventMsg("HomeFragment");
                messageType = Action.UPDATE_HOME;
                UiHelpers.setActionAndPost(eventMsg, messageType, eventMsg);
                callback2 = presenter.view;
                if (callback2 != null) {
                    callback2.onConnect();
                }
                return Unit.INSTANCE;

            // Same flow as mode 0, except value becomes the device's name and the view gets
            // onNameChanged.
            default:
                Optional result2 = (Optional) obj;
                DeviceSettingPresenter presenter2 = this.owner;
                DeviceActionCallback callback3 = presenter2.view;
                DeviceSettingModel model2 = presenter2.model;
                if (callback3 != null) {
                    ((BaseMvpFragment) callback3).hideLoading();
                }
                ParamVerResponse response2 = (ParamVerResponse) result2.get();
                Business business2 = Business.INSTANCE;
                Home activeHome2 = business2.getMHome();
                if (activeHome2 != null) {
                    Long homeVersion3 = activeHome2.getHomeVersion();
                    long homeVersion4 = response2.getHomeVersion();
                    long step2 = 1;
                    long previousVersion2 = homeVersion4 - step2;
                    // The same one-step version check: for a reply of 7, only a local version of 6
                    // applies the rename in place.
                    if (!(homeVersion3 == null || homeVersion3.longValue() != previousVersion2)) {
                        MainDevice mainDevice2 = business2.getMainDevice(this.deviceId);
                        if (mainDevice2 != null) {
                            mainDevice2.setName(this.value);
                        }
                        if (mainDevice2 != null) {
                            model2.getClass();
                            AppUtils.saveMainDevice(mainDevice2);
                            business2.updateMainDevice(mainDevice2);
                        }
                        Home gatewayHome2 = GatewayHelper.updateHomeParamVer(response2, business2);
                        if (gatewayHome2 != null) {
                            model2.getClass();
                            AppUtils.saveHome(gatewayHome2);
                        }
                        eventMsg = ViewHelpers.newModeMessage("multi");
                        messageType = Action.UPDATE_HOME_FRAGMENT;
                        UiHelpers.setActionAndPost(eventMsg, messageType, eventMsg);
                        callback2 = presenter2.view;
                        if (callback2 != null) {
                            // The name passed on is the requested value, whether or not a
                            // matching device was found.
                            callback2.onNameChanged(this.value);
                        }
                        return Unit.INSTANCE;
                    }
                }
                // Fallback for a version gap: no rename is stored locally, though the view is
                // still told the new name.
                eventMsg = GatewayHelper.createEventMsg("HomeFragment");
                messageType = Action.UPDATE_HOME;
                UiHelpers.setActionAndPost(eventMsg, messageType, eventMsg);
                callback2 = presenter2.view;
                if (callback2 != null) {
                    callback2.onNameChanged(this.value);
                }
                return Unit.INSTANCE;
        }
    }
}
