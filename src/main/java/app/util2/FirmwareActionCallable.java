/*
 * Runs actions for a BLE controller screen, picked by type. Type 0 opens the controller firmware
 * fragment inside DeviceActivity for the current main device id and sub-device index. Any other
 * type first checks that the user may manage the home and resolves the sub device's product model.
 * It then requests that model's product group distribution, showing a loading indicator while the
 * request runs.
 */
package app.util2;

import android.os.Bundle;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.BaseObservableKt;
import com.lorrotor.ralnolix.api.http.ServiceGenerator;
import com.lorrotor.ralnolix.bean.Home;
import com.lorrotor.ralnolix.bean.SubDevice;
import com.lorrotor.ralnolix.constant.ProductModel;
import com.lorrotor.ralnolix.ui.activity.DeviceActivity;
import com.lorrotor.ralnolix.ui.activity.RnActivity;
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

import io.reactivex.Observable;

import app.action.ActionDispatcher;
import app.mvp.LoadingRunnable;

public final class FirmwareActionCallable implements kotlin.jvm.functions.Function0, app.callback.Callback2 {
    public final int type;
    public final BleConnectController controller;

    public FirmwareActionCallable(BleConnectController bleConnectController, int i) {
        this.type = i;
        this.controller = bleConnectController;
    }

    @Override
    public final Object invoke() {
        Integer owner;
        switch (this.type) {
            case 0:
                Bundle bundle = new Bundle();
                // ResultHandler uses the same "MID" and "addr" keys when it opens this fragment,
                // so both entry points pass the same extras.
                bundle.putString("MID", this.controller.getActivity().getMainDeviceId());
                bundle.putInt("addr", this.controller.getActivity().getSubDeviceIndex());
                this.controller.getActivity().startActivity(QMUIFragmentActivity.intentOf(this.controller.getActivity(), DeviceActivity.class, BleControllerFirmwareFragment.class, bundle));
                return kotlin.Unit.INSTANCE;
            default:
                String strMainDeviceId = this.controller.getMid();
                Business business = Business.INSTANCE;
                Home mHome = business.getMHome();
                // An owner value of 1 passes at once; otherwise a home must exist with rightCode
                // 1. For example, owner null with rightCode 1 proceeds, owner 2 with rightCode 0
                // returns, and no home at all returns.
                if (mHome == null || (owner = mHome.getOwner()) == null || owner.intValue() != 1) {
                    Home mHome1 = business.getMHome();
                    if (mHome1 == null) {
                        return kotlin.Unit.INSTANCE;
                    }
                    Integer rightCode = mHome1.getRightCode();
                    if (rightCode == null || rightCode.intValue() != 1) {
                        return kotlin.Unit.INSTANCE;
                    }
                }
                business.getMainDevice(strMainDeviceId);
                SubDevice subDevice = business.getSubDevice(strMainDeviceId, this.controller.getSubIndex());
                // When there is no sub device, the lookup uses model code 0.
                ProductModel.DeviceModel deviceModelFindModelInExtra = GlobalModelUtils.Companion.findModelInExtra(subDevice != null ? Integer.valueOf(subDevice.getModelCode()) : 0);
                if (deviceModelFindModelInExtra == null) {
                    return kotlin.Unit.INSTANCE;
                }
                String code = deviceModelFindModelInExtra.getCode();
                // A model code string and the sub device itself are both required before any
                // request is made.
                if (code == null || subDevice == null) {
                    return kotlin.Unit.INSTANCE;
                }
                int modelCode = subDevice.getModelCode();
                RnActivity rnActivity = this.controller.getActivity();
                // The indicator is shown before subscribing, and ResultHandler type 0 hides it
                // again if the request fails.
                rnActivity.runOnUiThread(new LoadingRunnable(rnActivity, 1));
                // The request carries the current session token, the app language and the model's
                // code string.
                Observable observableProductGroupDistribution = BaseObservableKt.configuration(ServiceGenerator.INSTANCE.createRalnolixService(business.getMToken()).productGroupDistribution(business.getLanguage(), code));
                // Each consumer is wrapped in a ConsumerAdapter: success values go to an
                // ActionDispatcher carrying the numeric model code, and failures go to
                // ResultHandler type 0.
                observableProductGroupDistribution.subscribe(new ConsumerAdapter(9, new ActionDispatcher(modelCode, 21, this.controller)), new ConsumerAdapter(10, new ResultHandler(this.controller, 0)));
                return kotlin.Unit.INSTANCE;
        }
    }
}
