/*
 * Handles results and errors for a BLE controller screen, picked by type and always returning
 * Unit. Type 0 handles a failed product group request: it hides the loading indicator on the UI
 * thread and tells the user why. Type 1 reacts to an update-info result by opening the firmware
 * fragment or confirming the update. Other types only log the error under the controller's tag.
 */
package app.util2;

import android.os.Bundle;

import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.ui.activity.DeviceActivity;
import com.lorrotor.ralnolix.ui.activity.RnActivity;
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;

import app.mvp.LoadingRunnable;
import kotlin.jvm.functions.Function1;

public final class ResultHandler implements Function1 {
    public final int type;
    public final BleConnectController controller;

    public ResultHandler(BleConnectController bleConnectController, int i) {
        this.type = i;
        this.controller = bleConnectController;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.type) {
            case 0:
                Throwable p02 = (Throwable) p0;
                // The indicator is hidden first so that the one FirmwareActionCallable showed
                // before subscribing does not stay up after a failure.
                this.controller.getActivity().runOnUiThread(new LoadingRunnable(this.controller.getActivity(), 0));
                if (p02 instanceof ApiException) {
                    // Only non-API errors are logged; an ApiException just shows its display
                    // message.
                    AppUtils.showToast(((ApiException) p02).getDisplayMessage());
                } else {
                    GatewayHelper.logThrowable(p02, Logger2.INSTANCE, this.controller.getTag());
                    AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR));
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                // The argument must be a non-null Integer, since null fails on unboxing. A value
                // of 1 opens the firmware fragment with the same "MID" and "addr" extras as
                // FirmwareActionCallable type 0. Any other value, such as 0, shows the localized
                // update-success toast.
                if (((Integer) p0).intValue() == 1) {
                    Bundle bundle = new Bundle();
                    RnActivity rnActivity = this.controller.getActivity();
                    bundle.putString("MID", rnActivity.getMainDeviceId());
                    bundle.putInt("addr", rnActivity.getSubDeviceIndex());
                    rnActivity.startActivity(QMUIFragmentActivity.intentOf(rnActivity, DeviceActivity.class, BleControllerFirmwareFragment.class, bundle));
                } else {
                    AppUtils.showSuccessToast(LocaleText.getText(StringKey.GATEWAY_SETTINGS_DO_UPDATE_SUC));
                }
                return kotlin.Unit.INSTANCE;
            case 2:
                // Type 2 and the default case behave alike: they log the error without showing
                // anything to the user.
                String str = this.controller.getTag();
                Throwable p03 = (Throwable) p0;
                if (p03 instanceof ApiException) {
                    GatewayHelper.logApiError((ApiException) p03, Logger2.INSTANCE, str);
                } else {
                    GatewayHelper.logThrowable(p03, Logger2.INSTANCE, str);
                }
                return kotlin.Unit.INSTANCE;
            default:
                String str2 = this.controller.getTag();
                Throwable p04 = (Throwable) p0;
                if (p04 instanceof ApiException) {
                    GatewayHelper.logApiError((ApiException) p04, Logger2.INSTANCE, str2);
                } else {
                    GatewayHelper.logThrowable(p04, Logger2.INSTANCE, str2);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
