/*
 * Callbacks for the sub-device add screen, chosen by caseIndex. Cases 0 and 2 run updateDevice or
 * getDeviceDetail only when hasAttributes is set and return true; otherwise they do nothing and
 * return false. Cases 1 and 3 record a pending action (1 or 2) on the fragment and post an
 * UPDATE_HOME event addressed to "HomeFragment". The default case either finishes the host
 * activity or navigates to the next step and marks resumePending.
 */
package sydaTra;

import android.app.Activity;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceFragment;

import app.callback.Callback2;
import app.text.UiHelpers;
import app.util2.AppUtils;

import kotlin.Unit;

public final class AddSubDeviceAction implements Callback2 {
    public final AddSubDeviceFragment fragment;
    public final int caseIndex;

    public AddSubDeviceAction(AddSubDeviceFragment fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        switch (caseIndex) {
            case 0: {
                // The device update runs only once attributes are present; otherwise this returns
                // false and does nothing.
                if (fragment.hasAttributes) {
                    fragment.updateDevice();
                    return true;
                }
                return false;
            }
            case 1: {
                // pendingAction is set before the event is posted, so it is already in place when
                // the home update is sent.
                fragment.pendingAction = 1;
                EventMsg msg = GatewayHelper.createEventMsg("HomeFragment");
                UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg);
                return Unit.INSTANCE;
            }
            case 2: {
                if (fragment.hasAttributes) {
                    fragment.getDeviceDetail();
                    return true;
                }
                return false;
            }
            case 3: {
                fragment.pendingAction = 2;
                EventMsg msg = GatewayHelper.createEventMsg("HomeFragment");
                UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg);
                return Unit.INSTANCE;
            }
            default: {
                // When finishOnExit is set and there is no activity, nothing happens at all.
                if (fragment.finishOnExit) {
                    Activity activity = AppUtils.getBaseActivity(fragment);
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    fragment.navigateNext();
                    // resumePending is raised only on the navigate path, never when the activity
                    // is finished.
                    fragment.resumePending = true;
                }
                return Unit.INSTANCE;
            }
        }
    }
}
