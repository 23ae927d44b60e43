/*
 * Applies a server response to a device change made through DevicePresenter, then tells the view.
 * The emitted value is an Optional holding a ParamVerResponse. If the locally held home is exactly
 * one version behind the response, the change is written to the cached main device, saved, and the
 * home version is advanced. Otherwise only a full home refresh event is posted. Mode 0 finishes by
 * calling onConnect on the view; any other mode calls onNameChanged.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import app.base.DeviceActionCallbackB;
import app.gateway.ViewHelpers;
import app.support.AppUtils;
import app.text.UiHelpers;
import app.ui.SwipeBackCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HomeUpdateAction implements Function1 {
    public final String deviceCode;
    public final String deviceName;
    public final DevicePresenter presenter;
    public final int mode;

    /**
     * deviceCode picks the main device to edit. deviceName is the value written to it in either
     * mode, and in other modes it is also passed to onNameChanged.
     */
    public HomeUpdateAction(DevicePresenter devicePresenter, String deviceCode, String deviceName, int mode) {
        this.mode = mode;
        this.presenter = devicePresenter;
        this.deviceCode = deviceCode;
        this.deviceName = deviceName;
    }

    @Override
    public final Object invoke(Object obj) {
        int currentMode = this.mode;
        Optional it = (Optional) obj;
        EventMsg msg;
        // mode 0 stores the value as the device parameter, any other mode as the device name
        if (currentMode == 0) {
            DevicePresenter devicePresenter = this.presenter;
            DeviceActionCallbackB deviceActionCallbackB = (DeviceActionCallbackB) devicePresenter.view;
            SwipeBackCallback model = devicePresenter.subDeviceModel;
            if (deviceActionCallbackB != null) {
                ((BaseMvpFragment) deviceActionCallbackB).hideLoading();
            }
            // The Optional's content is cast straight to ParamVerResponse with no presence or type
            // check.
            ParamVerResponse response = (ParamVerResponse) it.get();
            Business business = Business.INSTANCE;
            Home home = business.getMHome();
            Long homeVersion = home != null ? home.getHomeVersion() : null;
            // Only a one-step gap counts as in sync. With local version 41 and response version 42
            // the change is applied locally. With 40 and 42, with no home, or with no version, the
            // whole home is refreshed instead.
            if (home == null || homeVersion == null || homeVersion.longValue() != response.getHomeVersion() - 1L) {
                msg = GatewayHelper.createEventMsg("HomeFragment");
                UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg);
            } else {
                // A missing device skips the field update and the save, but the home version is
                // still advanced below.
                MainDevice mainDevice = business.getMainDevice(this.deviceCode);
                if (mainDevice != null) {
                    mainDevice.setParam(this.deviceName);
                }
                if (mainDevice != null) {
                    // Calling getClass makes a null subDeviceModel throw NullPointerException
                    // before anything is saved.
                    model.getClass();
                    AppUtils.saveMainDevice(mainDevice);
                    // Both the copy saved through AppUtils and the copy held by Business receive
                    // the updated device.
                    business.updateMainDevice(mainDevice);
                }
                // updateHomeParamVer builds the new home from the response; a null result leaves
                // the saved home as it was.
                Home updHome = GatewayHelper.updateHomeParamVer(response, business);
                if (updHome != null) {
                    model.getClass();
                    AppUtils.saveHome(updHome);
                }
                // On this branch a narrower UPDATE_HOME_FRAGMENT event in "multi" mode is posted,
                // not the full UPDATE_HOME.
                msg = ViewHelpers.newModeMessage("multi");
                UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME_FRAGMENT, msg);
            }
            // Runs after either branch, so the view is notified even when only a full refresh was
            // requested.
            DeviceActionCallbackB deviceActionCallbackB2 = (DeviceActionCallbackB) devicePresenter.view;
            if (deviceActionCallbackB2 != null) {
                deviceActionCallbackB2.onConnect();
            }
            return Unit.INSTANCE;
        }
        DevicePresenter devicePresenter2 = this.presenter;
        DeviceActionCallbackB deviceActionCallbackB3 = (DeviceActionCallbackB) devicePresenter2.view;
        SwipeBackCallback model2 = devicePresenter2.subDeviceModel;
        if (deviceActionCallbackB3 != null) {
            ((BaseMvpFragment) deviceActionCallbackB3).hideLoading();
        }
        ParamVerResponse response2 = (ParamVerResponse) it.get();
        Business business2 = Business.INSTANCE;
        Home home2 = business2.getMHome();
        EventMsg msg2;
        Long homeVersion2 = home2 != null ? home2.getHomeVersion() : null;
        // Same one-version-gap check as in mode 0, for example local 41 against response 42 to
        // apply locally.
        if (home2 == null || homeVersion2 == null || homeVersion2.longValue() != response2.getHomeVersion() - 1L) {
            msg2 = GatewayHelper.createEventMsg("HomeFragment");
            UiHelpers.setActionAndPost(msg2, Action.UPDATE_HOME, msg2);
        } else {
            MainDevice mainDevice2 = business2.getMainDevice(this.deviceCode);
            if (mainDevice2 != null) {
                mainDevice2.setName(this.deviceName);
            }
            if (mainDevice2 != null) {
                model2.getClass();
                AppUtils.saveMainDevice(mainDevice2);
                business2.updateMainDevice(mainDevice2);
            }
            Home updHome2 = GatewayHelper.updateHomeParamVer(response2, business2);
            if (updHome2 != null) {
                model2.getClass();
                AppUtils.saveHome(updHome2);
            }
            msg2 = ViewHelpers.newModeMessage("multi");
            UiHelpers.setActionAndPost(msg2, Action.UPDATE_HOME_FRAGMENT, msg2);
        }
        DeviceActionCallbackB deviceActionCallbackB4 = (DeviceActionCallbackB) devicePresenter2.view;
        if (deviceActionCallbackB4 != null) {
            // The name reaches the view whether it was applied locally or left to the full
            // refresh.
            deviceActionCallbackB4.onNameChanged(this.deviceName);
        }
        return Unit.INSTANCE;
    }
}
