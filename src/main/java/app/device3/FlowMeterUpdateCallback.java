/*
 * Handles the successful response of a sub-device name change for FlowMeterSettingsPresenter.
 * invoke hides the view's loading indicator, reads a ParamVerResponse from the Optional and checks
 * the cached Business home against the server's home version. When they line up, the sub-device
 * gets the new name inside its main device, the main device and home are saved and updated, and an
 * UPDATE_HOME_FRAGMENT event is posted. Otherwise only an UPDATE_HOME event is posted. In both
 * cases the view's onFailed is then called with the name.
 */
package app.device3;

import app.base.AddDeviceCallback;
import app.gateway.ViewHelpers;
import app.mvp.ViewRef;
import app.log.LogTag;
import app.support.AppUtils;
import app.text.UiHelpers;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.bean.SubDevice;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * Success callbacks for a sub-device change. Case 0 sets the name; it compares the cached home
 * with the server's home version before applying anything locally.
 */
public final class FlowMeterUpdateCallback implements Function1 {
    /**
     * Only 0 has a branch in invoke; any other value does no work and returns Unit.INSTANCE.
     */
    public final int caseIndex;
    public final FlowMeterSettingsPresenter owner;
    public final SubDevice device;
    public final String name;

    public FlowMeterUpdateCallback(FlowMeterSettingsPresenter subDevicePresenter3, SubDevice subDevice, String name, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = subDevicePresenter3;
        this.device = subDevice;
        this.name = name;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        EventMsg newModeMessage;
        Action action;
        int i = this.caseIndex;
        Optional optional = (Optional) obj;
        FlowMeterSettingsPresenter subDevicePresenter = this.owner;
        switch (i) {
            case 0:
                LogTag companion = subDevicePresenter.companion;
                AddDeviceCallback addDeviceCallback = (AddDeviceCallback) subDevicePresenter.view;
                if (addDeviceCallback != null) {
                    ((BaseMvpFragment) addDeviceCallback).hideLoading();
                }
                // The Optional's value is cast to ParamVerResponse; its getHomeVersion drives the
                // check below.
                ParamVerResponse paramVerResponse = (ParamVerResponse) optional.get();
                Business business = Business.INSTANCE;
                Home mHome = business.getMHome();
                // the change is applied locally only when the cached home is exactly one version behind
                boolean versionMatches = false;
                if (mHome != null) {
                    Long homeVersion = mHome.getHomeVersion();
                    // Example: server version 12 gives previousVersion 11. A cached home at 11
                    // matches and the local update runs. A home at 10 or 12, a null version or a
                    // missing home all lead to the UPDATE_HOME event instead.
                    long previousVersion = paramVerResponse.getHomeVersion() - 1L;
                    versionMatches = homeVersion != null && homeVersion.longValue() == previousVersion;
                }
                if (!versionMatches) {
                    newModeMessage = GatewayHelper.createEventMsg("HomeFragment");
                    action = Action.UPDATE_HOME;
                } else {
                    SubDevice subDevice = this.device;
                    String mid = subDevice.getMid();
                    // A sub-device without a mid is looked up under an empty string. If no main
                    // device is found, the name is not stored locally, but the home version step
                    // below still runs.
                    if (mid == null) {
                        mid = "";
                    }
                    MainDevice mainDevice = business.getMainDevice(mid);
                    if (mainDevice != null) {
                        subDevice.setName(this.name);
                        mainDevice.setSubDevice(subDevice);
                        companion.getClass();
                        // The same MainDevice object is saved through AppUtils and then passed to
                        // Business.updateMainDevice.
                        AppUtils.saveMainDevice(mainDevice);
                        business.updateMainDevice(mainDevice);
                    }
                    Home updateHomeParamVer = GatewayHelper.updateHomeParamVer(paramVerResponse, business);
                    // A null result from GatewayHelper.updateHomeParamVer skips saving the home.
                    if (updateHomeParamVer != null) {
                        companion.getClass();
                        AppUtils.saveHome(updateHomeParamVer);
                    }
                    newModeMessage = ViewHelpers.newModeMessage("multi");
                    action = Action.UPDATE_HOME_FRAGMENT;
                }
                // Exactly one event is posted per response, either UPDATE_HOME or
                // UPDATE_HOME_FRAGMENT, and it is posted before the view is notified.
                UiHelpers.setActionAndPost(newModeMessage, action, newModeMessage);
                // The view is read again after posting, and onFailed is skipped if no view is
                // attached by then.
                AddDeviceCallback addDeviceCallback2 = (AddDeviceCallback) subDevicePresenter.view;
                if (addDeviceCallback2 != null) {
                    addDeviceCallback2.onFailed(this.name);
                }
                return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
