/*
 * Handles successful sub-device edits for SubDeviceSettingsPresenter. Both branches hide loading
 * and read a ParamVerResponse. If the cached home is exactly one version behind the response, they
 * patch the cached sub device, persist its main device and the home, and post a mode message with
 * UPDATE_HOME_FRAGMENT. Otherwise they post a HomeFragment message with UPDATE_HOME. Both then
 * call the view's onFailed.
 */
package app.device3;

// Case 0 stores a new param on the sub device, the other case a new name.
public final class DeviceNameUpdater implements kotlin.jvm.functions.Function1 {
    public final com.lorrotor.ralnolix.bean.SubDevice device;
    public final app.device3.SubDeviceSettingsPresenter owner;
    public final int switching_field;
    public final java.lang.String value;
    @Override public final java.lang.Object invoke(java.lang.Object obj) {
        switch (switching_field) {
            case 0: {
        com.lorrotor.ralnolix.api.http.response.base.Optional response = (com.lorrotor.ralnolix.api.http.response.base.Optional)obj;
        app.device3.SubDeviceSettingsPresenter presenter = this.owner;
        app.base.AddDeviceCallbackB view = presenter.view;
        if (view != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view).hideLoading();
        }
        // get() unwraps the payload, and the cast requires a ParamVerResponse.
        com.lorrotor.ralnolix.api.http.response.ParamVerResponse paramVerResponse = (com.lorrotor.ralnolix.api.http.response.ParamVerResponse)response.get();
        com.lorrotor.ralnolix.api.Business business = com.lorrotor.ralnolix.api.Business.INSTANCE;
        com.lorrotor.ralnolix.bean.Home mHome = business.getMHome();
        com.lorrotor.ralnolix.msg.EventMsg eventMsg;
        com.lorrotor.ralnolix.msg.Action updateAction;
        if (mHome != null) {
            java.lang.Long homeVersion = mHome.getHomeVersion();
            // Example: for a response home version of 8, expectedVersion is 7. Only a cached home
            // at 7 takes the patch path; a cached 6 or 8, or a null version, falls to UPDATE_HOME.
            long expectedVersion = paramVerResponse.getHomeVersion() - 1L;
            // The local copy is only patched when the server's home version is exactly one ahead.
            if (homeVersion != null && homeVersion.longValue() == expectedVersion) {
                com.lorrotor.ralnolix.bean.SubDevice subDevice = this.device;
                java.lang.String mid = subDevice.getMid();
                // A null mid is looked up as the empty string. If no main device is found, the sub
                // device stays unchanged, but the home version step below still runs.
                com.lorrotor.ralnolix.bean.MainDevice mainDevice = business.getMainDevice(mid == null ? "" : mid);
                if (mainDevice != null) {
                    // The sub device is changed in place, set back on its main device, saved, and
                    // pushed into Business, so the stored and in-memory copies match.
                    subDevice.setParam(this.value);
                    mainDevice.setSubDevice(subDevice);
                    app.util2.AppUtils.saveMainDevice(mainDevice);
                    business.updateMainDevice(mainDevice);
                }
                // Only a non-null home returned from updateHomeParamVer is saved.
                com.lorrotor.ralnolix.bean.Home updatedHome = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.updateHomeParamVer(paramVerResponse, business);
                if (updatedHome != null) {
                    app.util2.AppUtils.saveHome(updatedHome);
                }
                // With the local copy patched, a mode message carrying UPDATE_HOME_FRAGMENT is
                // posted instead of the fuller UPDATE_HOME refresh used by the other branches.
                eventMsg = app.gateway.ViewHelpers.newModeMessage("multi");
                updateAction = com.lorrotor.ralnolix.msg.Action.UPDATE_HOME_FRAGMENT;
            } else {
                eventMsg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
                updateAction = com.lorrotor.ralnolix.msg.Action.UPDATE_HOME;
            }
        } else {
            // A missing cached home takes the same UPDATE_HOME path as a version mismatch.
            eventMsg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
            updateAction = com.lorrotor.ralnolix.msg.Action.UPDATE_HOME;
        }
        // Exactly one event is posted per call, whichever branch set eventMsg and updateAction.
        app.text.UiHelpers.setActionAndPost(eventMsg, updateAction, eventMsg);
        app.base.AddDeviceCallbackB callback = presenter.view;
        if (callback != null) {
            // The param branch hands onFailed an empty string, while the name branch passes the
            // new name.
            callback.onFailed("");
        }
        return kotlin.Unit.INSTANCE;
    }
    default: {
        com.lorrotor.ralnolix.api.http.response.base.Optional response2 = (com.lorrotor.ralnolix.api.http.response.base.Optional)obj;
        app.device3.SubDeviceSettingsPresenter presenter2 = this.owner;
        app.base.AddDeviceCallbackB view7 = presenter2.view;
        if (view7 != null) {
            ((com.lorrotor.ralnolix.base.BaseMvpFragment)view7).hideLoading();
        }
        com.lorrotor.ralnolix.api.http.response.ParamVerResponse paramVerResponse2 = (com.lorrotor.ralnolix.api.http.response.ParamVerResponse)response2.get();
        com.lorrotor.ralnolix.api.Business business2 = com.lorrotor.ralnolix.api.Business.INSTANCE;
        com.lorrotor.ralnolix.bean.Home mHome2 = business2.getMHome();
        // In this branch, value is the new sub-device name and also the string given to onFailed.
        java.lang.String newName = this.value;
        com.lorrotor.ralnolix.msg.EventMsg eventMsg2;
        com.lorrotor.ralnolix.msg.Action updateAction2;
        if (mHome2 != null) {
            java.lang.Long homeVersion2 = mHome2.getHomeVersion();
            long expectedVersion2 = paramVerResponse2.getHomeVersion() - 1L;
            // This is the same one-version-ahead check as the param branch.
            if (homeVersion2 != null && homeVersion2.longValue() == expectedVersion2) {
                com.lorrotor.ralnolix.bean.SubDevice subDevice2 = this.device;
                java.lang.String mid2 = subDevice2.getMid();
                com.lorrotor.ralnolix.bean.MainDevice mainDevice2 = business2.getMainDevice(mid2 == null ? "" : mid2);
                if (mainDevice2 != null) {
                    // Only the name changes here; the persist and refresh steps mirror the param
                    // branch.
                    subDevice2.setName(newName);
                    mainDevice2.setSubDevice(subDevice2);
                    app.util2.AppUtils.saveMainDevice(mainDevice2);
                    business2.updateMainDevice(mainDevice2);
                }
                com.lorrotor.ralnolix.bean.Home updatedHome2 = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.updateHomeParamVer(paramVerResponse2, business2);
                if (updatedHome2 != null) {
                    app.util2.AppUtils.saveHome(updatedHome2);
                }
                eventMsg2 = app.gateway.ViewHelpers.newModeMessage("multi");
                updateAction2 = com.lorrotor.ralnolix.msg.Action.UPDATE_HOME_FRAGMENT;
            } else {
                eventMsg2 = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
                updateAction2 = com.lorrotor.ralnolix.msg.Action.UPDATE_HOME;
            }
        } else {
            eventMsg2 = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
            updateAction2 = com.lorrotor.ralnolix.msg.Action.UPDATE_HOME;
        }
        app.text.UiHelpers.setActionAndPost(eventMsg2, updateAction2, eventMsg2);
        app.base.AddDeviceCallbackB callback2 = presenter2.view;
        if (callback2 != null) {
            callback2.onFailed(newName);
        }
        return kotlin.Unit.INSTANCE;
    }
    }
    }
    /**
     * An index of 0 stores newValue as the param, and any other index stores it as the name.
     */
    public DeviceNameUpdater(app.device3.SubDeviceSettingsPresenter presenter, com.lorrotor.ralnolix.bean.SubDevice subDevice, java.lang.String newValue, int index) {
        this.switching_field = index;
    this.owner = presenter;
    this.device = subDevice;
    this.value = newValue;
    }
}
