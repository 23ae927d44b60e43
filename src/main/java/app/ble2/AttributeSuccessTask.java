/*
 * Wraps a BleDeviceInfo in a no-argument callback whose behaviour is chosen by an integer type
 * fixed at construction. Types 0 and 1 post the same attribute-success EventMsg through
 * BleService.postEventToBus. That message targets the device's did and carries the info plus TRUE.
 * Any other type, including the 2 set by the one-argument constructor, answers whether the
 * device's connect state is SUC.
 */
package app.ble2;

import com.lorrotor.ralnolix.bean.BleDeviceInfo;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;
import com.lorrotor.ralnolix.service.BleService;

import kotlin.Unit;
import app.callback.Callback2;

public final class AttributeSuccessTask implements Callback2 {
    public final int type;
    public final BleDeviceInfo info;

    public AttributeSuccessTask(int type, BleDeviceInfo bleAttribute, BleService service) {
        this.type = type;
        this.info = bleAttribute;
    }

    public AttributeSuccessTask(BleDeviceInfo bleAttribute) {
        this.type = 2;
        this.info = bleAttribute;
    }

    @Override
    public Object invoke() {
        switch (type) {
            case 0:
                EventMsg eventMsg = new EventMsg();
                eventMsg.setTarget(info.getDid());
                eventMsg.setAction(Action.BLE_RECEIVER_ATTRIBUTE_SUC);
                eventMsg.setData1(info);
                eventMsg.setData2(Boolean.TRUE);
                BleService.postEventToBus(eventMsg);
                return Unit.INSTANCE;
            case 1:
                EventMsg eventMsg2 = new EventMsg();
                eventMsg2.setTarget(info.getDid());
                eventMsg2.setAction(Action.BLE_RECEIVER_ATTRIBUTE_SUC);
                eventMsg2.setData1(info);
                eventMsg2.setData2(Boolean.TRUE);
                BleService.postEventToBus(eventMsg2);
                return Unit.INSTANCE;
            default:
                // Returns a Boolean rather than Unit, so callers using this type get a yes/no
                // answer about the connection instead of a posted event.
                return info.getConnectState() == BleDeviceInfo.BleDeviceConnState.SUC;
        }
    }
}
