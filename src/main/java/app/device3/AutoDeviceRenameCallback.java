/*
 * Handles the server's reply to renaming a BleAutoDeviceBean for AddAutoDevicePresenter. Kinds 0
 * and 2 are success handlers that receive an Optional wrapping a ParamVerResponse. Kind 0 renames
 * the main device and kind 2 renames one sub-device. Each patches the cached home only when the
 * reply's home version is exactly one ahead of the local one; otherwise it posts a full home
 * reload, and either way it then refreshes the fragment's device list. Kind 1 and any other value
 * are failure handlers that reopen the name dialog with the rejected name and then report the
 * error.
 */
package app.device3;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse;
import com.lorrotor.ralnolix.api.http.response.base.Optional;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.bean.SubDevice;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment;

import app.mvp.ViewRef;
import app.context.AppContextHolder;
import app.gateway.ViewHelpers;
import app.presenter.BasePresenter;
import app.support.AppUtils;
import app.text.UiHelpers;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;

import kotlin.jvm.functions.Function1;

public final class AutoDeviceRenameCallback implements Function1 {
    /**
     * Kinds 0 and 2 expect an Optional, and 1 and every other value expect a Throwable; an
     * argument of the wrong type fails the first cast in invoke.
     */
    public final int callbackKind;
    public final AddAutoDevicePresenter presenterHolder;
    /**
     * These hold the device and the name the user asked for. Success writes deviceName into the
     * cached device, and failure hands both back to showNameDialog.
     */
    public final BleAutoDeviceBean device;
    public final String deviceName;

    public AutoDeviceRenameCallback(AddAutoDevicePresenter presenterHolder, BleAutoDeviceBean device, String deviceName, int callbackKind) {
        this.callbackKind = callbackKind;
        this.presenterHolder = presenterHolder;
        this.device = device;
        this.deviceName = deviceName;
    }

    @Override
    public final Object invoke(Object response) {
        // Both success branches assign eventMsg and action on every path before the shared post
        // below.
        EventMsg eventMsg;
        Action action;
        switch (callbackKind) {
            case 0: {
                Optional optional = (Optional) response;
                BasePresenter presenter = this.presenterHolder;
                final BleAutoDeviceBean device = this.device;
                final String deviceName = this.deviceName;
                ViewRef view = (ViewRef) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // optional.get() must yield a ParamVerResponse whose home version is non-null,
                // because that Long is unboxed to compute the expected local version.
                ParamVerResponse paramVerResponse = (ParamVerResponse) optional.get();
                Business business = Business.INSTANCE;
                Home mHome = business.getMHome();
                if (mHome != null) {
                    Long homeVersion = mHome.getHomeVersion();
                    Long paramVersion = paramVerResponse.getHomeVersion();
                    // Worked case: a reply home version of 8 gives 7, so a local home at version 7
                    // is patched in place, while 6, 9 or null leads to the UPDATE_HOME reload.
                    long longValue = paramVersion.longValue() - 1;
                    // The local copy is only patched when the server is exactly one home version ahead; otherwise the home is reloaded.
                    if (homeVersion == null || homeVersion.longValue() != longValue) {
                        eventMsg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
                        action = Action.UPDATE_HOME;
                    } else {
                        // The main device is looked up by the bean's mid. If none is cached, the
                        // rename is skipped but the home's parameter version is still updated.
                        final MainDevice mainDevice = business.getMainDevice(device.getMid());
                        if (mainDevice != null) {
                            mainDevice.setName(deviceName);
                        }
                        if (mainDevice != null) {
                            // The renamed device is passed to AppUtils.saveMainDevice and then to
                            // business.updateMainDevice.
                            AppUtils.saveMainDevice(mainDevice);
                            business.updateMainDevice(mainDevice);
                        }
                        // updateHomeParamVer may return null; then nothing is saved, but the
                        // UPDATE_HOME_FRAGMENT event is still posted.
                        final Home updateHomeParamVer = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.updateHomeParamVer(paramVerResponse, business);
                        if (updateHomeParamVer != null) {
                            AppUtils.saveHome(updateHomeParamVer);
                        }
                        eventMsg = ViewHelpers.newModeMessage("multi");
                        action = Action.UPDATE_HOME_FRAGMENT;
                    }
                } else {
                    // Having no local home at all is handled like a version mismatch: the reload
                    // event is posted.
                    eventMsg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
                    action = Action.UPDATE_HOME;
                }
                // The chosen message and action are posted here before the list is refreshed with
                // the new name. The refresh runs on both the patch path and the reload path.
                UiHelpers.setActionAndPost(eventMsg, action, eventMsg);
                ViewRef fragmentView = (ViewRef) presenter.view;
                if (fragmentView != null) {
                    ((AddAutoMainFragment) fragmentView).refreshDeviceList(device, deviceName);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Throwable error = (Throwable) response;
                BasePresenter presenter = this.presenterHolder;
                final BleAutoDeviceBean device = this.device;
                final String deviceName = this.deviceName;
                String tag = presenter.tag;
                ViewRef view = (ViewRef) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                // The name dialog is reopened with the name that failed, before the error message
                // is shown.
                ViewRef fragmentView = (ViewRef) presenter.view;
                if (fragmentView != null) {
                    ((AddAutoMainFragment) fragmentView).showNameDialog(device, deviceName);
                }
                // An ApiException shows its own display message. Any other error goes to GatewayHelper.logThrowable
                // with the presenter tag, and the user sees only the localized unknown-error text.
                if (error instanceof ApiException) {
                    ViewRef messageView = (ViewRef) presenter.view;
                    if (messageView != null) {
                        ((BaseMvpFragment) messageView).showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    ViewRef messageView = (ViewRef) presenter.view;
                    if (messageView != null) {
                        ((BaseMvpFragment) messageView).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                Optional optional = (Optional) response;
                BasePresenter presenter = this.presenterHolder;
                final BleAutoDeviceBean device = this.device;
                final String deviceName = this.deviceName;
                ViewRef view = (ViewRef) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                Business business = Business.INSTANCE;
                // The main device (by mid) and the sub-device (by mid and addr) are both looked up
                // before the version check. The sub-device is changed only when both are found.
                final MainDevice mainDevice = business.getMainDevice(device.getMid());
                final SubDevice subDevice = business.getSubDevice(device.getMid(), device.getAddr());
                ParamVerResponse paramVerResponse = (ParamVerResponse) optional.get();
                Home mHome = business.getMHome();
                if (mHome != null) {
                    Long homeVersion = mHome.getHomeVersion();
                    Long paramVersion = paramVerResponse.getHomeVersion();
                    long longValue = paramVersion.longValue() - 1;
                    // This is the same one-version-ahead rule as case 0, written as the positive
                    // test.
                    if (homeVersion != null && homeVersion.longValue() == longValue) {
                        if (mainDevice != null && subDevice != null) {
                            Long subParamVersion = paramVerResponse.getParamVersion();
                            // A null param version in the reply leaves the sub-device's own value
                            // untouched, while the name is always set.
                            if (subParamVersion != null) {
                                subDevice.setParamVersion(subParamVersion);
                            }
                            subDevice.setName(deviceName);
                            // The changed sub-device is put back into its main device, and the
                            // main device is what gets saved and updated.
                            mainDevice.setSubDevice(subDevice);
                            AppUtils.saveMainDevice(mainDevice);
                            business.updateMainDevice(mainDevice);
                        }
                        final Home updateHomeParamVer = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.updateHomeParamVer(paramVerResponse, business);
                        if (updateHomeParamVer != null) {
                            AppUtils.saveHome(updateHomeParamVer);
                        }
                        eventMsg = ViewHelpers.newModeMessage("multi");
                        action = Action.UPDATE_HOME_FRAGMENT;
                    } else {
                        eventMsg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
                        action = Action.UPDATE_HOME;
                    }
                } else {
                    eventMsg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("HomeFragment");
                    action = Action.UPDATE_HOME;
                }
                UiHelpers.setActionAndPost(eventMsg, action, eventMsg);
                ViewRef fragmentView = (ViewRef) presenter.view;
                if (fragmentView != null) {
                    ((AddAutoMainFragment) fragmentView).refreshDeviceList(device, deviceName);
                }
                return kotlin.Unit.INSTANCE;
            }
            // Any kind other than 0, 1 or 2 runs the same steps as case 1.
            default: {
                Throwable error = (Throwable) response;
                BasePresenter presenter = this.presenterHolder;
                final BleAutoDeviceBean device = this.device;
                final String deviceName = this.deviceName;
                String tag = presenter.tag;
                ViewRef view = (ViewRef) presenter.view;
                if (view != null) {
                    ((BaseMvpFragment) view).hideLoading();
                }
                ViewRef fragmentView = (ViewRef) presenter.view;
                if (fragmentView != null) {
                    ((AddAutoMainFragment) fragmentView).showNameDialog(device, deviceName);
                }
                if (error instanceof ApiException) {
                    ViewRef messageView = (ViewRef) presenter.view;
                    if (messageView != null) {
                        ((BaseMvpFragment) messageView).showMessage(((ApiException) error).getDisplayMessage());
                    }
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(error, Logger2.instance, tag);
                    ViewRef messageView = (ViewRef) presenter.view;
                    if (messageView != null) {
                        ((BaseMvpFragment) messageView).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    // Always builds the main-device success callback.
    public AutoDeviceRenameCallback(AddAutoDevicePresenter presenterHolder, BleAutoDeviceBean device, String deviceName, AppContextHolder marker) {
        this.callbackKind = 0;
        this.presenterHolder = presenterHolder;
        this.device = device;
        this.deviceName = deviceName;
    }
}
