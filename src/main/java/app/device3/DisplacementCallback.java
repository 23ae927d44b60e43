/*
 * Reacts to a request result for a ClientPresenterAlt whose view is a displacement device
 * fragment. Mode 0 is the success path. It ignores the emitted value, posts a home refresh event,
 * then either closes the top activity or shows a restart hint, depending on the device's
 * sub-devices. Any other mode treats the value as a Throwable and reports it through the fragment
 * or a toast. Both paths first hide the loading indicator, and each view step is skipped while the
 * presenter's view is null.
 */
package app.device3;

import com.lorrotor.ralnolix.RalnolixApp;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.api.http.exception.ApiException;
import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment;
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog;

import java.util.Collection;

import app.mvp.ViewRef;
import app.presenter.BasePresenter;
import app.text.UiHelpers;
import app.util2.LocaleText;
import app.util2.Logger2;
import app.util2.StringKey;
import app.util2.AppUtils;
import sydaTra.EventDialogAction;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DisplacementCallback implements Function1 {
    public final ClientPresenterAlt presenter;
    /**
     * 0 selects the success path; every other value selects the error path.
     */
    public final int mode;

    public DisplacementCallback(ClientPresenterAlt clientPresenterAlt, int mode) {
        this.mode = mode;
        this.presenter = clientPresenterAlt;
    }

    @Override
    public final Object invoke(Object obj) {
        int m = this.mode;
        if (m == 0) {
            BasePresenter basePresenter = this.presenter;
            ViewRef displacementView = (ViewRef) basePresenter.view;
            if (displacementView != null) {
                ((BaseMvpFragment) displacementView).hideLoading();
            }

            // The home refresh event is posted before the view is checked, so it goes out even
            // when the fragment is detached.
            EventMsg newlyCreatedInstance = GatewayHelper.createEventMsg("HomeFragment");
            UiHelpers.setActionAndPost(newlyCreatedInstance, Action.UPDATE_HOME, newlyCreatedInstance);

            ViewRef displacementView2 = (ViewRef) basePresenter.view;
            if (displacementView2 != null) {
                DisplacementDeviceFragment displacementDeviceFragment2 = (DisplacementDeviceFragment) displacementView2;
                Business business = Business.INSTANCE;
                // The device is looked up by the fragment's mid. A missing device is handled like
                // one with no sub-devices and closes the top activity.
                MainDevice mainDevice = business.getMainDevice(displacementDeviceFragment2.getMid());
                if (mainDevice != null) {
                    Collection values = mainDevice.getSubDevices();
                    // A null or empty sub-device collection finishes whichever activity is
                    // currently on top; with at least one sub-device, the user is shown the
                    // restart hint instead.
                    if (values == null || values.isEmpty()) {
                        RalnolixApp.sharedHelper.getActivityManager().getTopActivity().finish();
                    } else {
                        // The hint dialog is made non-cancelable, and its OK button is bound to
                        // EventDialogAction with argument 3.
                        HintDialog.DialogBuilder alertDialogBuilder = new HintDialog.DialogBuilder(displacementDeviceFragment2.getHostContext());
                        alertDialogBuilder.getDialog().setCancelable(false);
                        String text = LocaleText.getText(StringKey.DEVICE_RESTART_HINT);
                        alertDialogBuilder.setMessage(text);
                        String okText = LocaleText.getText(StringKey.BUTTON_OK_TEXT);
                        alertDialogBuilder.setConfirmButton(okText, new EventDialogAction(3));
                        alertDialogBuilder.build(false).show();
                    }
                } else {
                    RalnolixApp.sharedHelper.getActivityManager().getTopActivity().finish();
                }
            }

            return Unit.INSTANCE;
        } else {
            // On this path the emitted value must be a Throwable, or the cast throws
            // ClassCastException.
            Throwable throwable = (Throwable) obj;
            BasePresenter basePresenter = this.presenter;
            ViewRef displacementView = (ViewRef) basePresenter.view;
            if (displacementView != null) {
                ((BaseMvpFragment) displacementView).hideLoading();
            }

            // An API error carries a display message, which goes to the fragment's onError. Any
            // other Throwable is logged under the presenter's tag and shown as the generic
            // unknown-error toast.
            if (throwable instanceof ApiException) {
                ViewRef displacementView2 = (ViewRef) basePresenter.view;
                if (displacementView2 != null) {
                    String msg = ((ApiException) throwable).getDisplayMessage();
                    ((DisplacementDeviceFragment) displacementView2).onError(msg);
                }
            } else {
                GatewayHelper.logThrowable(throwable, Logger2.instance, basePresenter.tag);

                ViewRef displacementView2 = (ViewRef) basePresenter.view;
                // With the view detached the toast is skipped, but the error has already been
                // logged.
                if (displacementView2 == null) {
                    return Unit.INSTANCE;
                } else {
                    String text = LocaleText.getText(StringKey.UNKNOWN_ERROR);
                    AppUtils.showToast(text);
                }
            }

            return Unit.INSTANCE;
        }
    }
}
