/*
 * Builds a timeout callback for a BLE device that logs an error under the service's tag and then
 * asks BleService to drop the connection. Both branches post the same BLE_EVENT_DISCONNECT_DEVICE
 * EventMsg straight to the default greenrobot EventBus, targeted at "BleService" with the device's
 * did as data. Only the logged text differs. Type 0 reports the connect state when init got no
 * reply in time, and any other type reports the end of a temporary-connection wait.
 */
package app.ble2;

import com.lorrotor.ralnolix.bean.BleDeviceInfo;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;
import com.lorrotor.ralnolix.service.BleService;

import app.util2.Logger2;

import kotlin.Unit;
import app.callback.Callback2;

public final class BleInitTimeoutTask implements Callback2 {
    public final int type;
    public final BleService service;
    public final BleDeviceInfo info;

    public BleInitTimeoutTask(int type, BleDeviceInfo bleAttribute, BleService service) {
        this.type = type;
        this.service = service;
        info = bleAttribute;
    }

    @Override
    public Object invoke() {
        switch (type) {
            case 0:
                Logger2 instance = Logger2.instance;
                String tag = service.getTag();
                instance.getClass();
                Logger2.logError(tag, "deviceState=" + info.getConnectState() + ",init fail,receive msg outTime, disconnect");
                EventMsg eventMsg = new EventMsg();
                eventMsg.setTarget("BleService");
                eventMsg.setAction(Action.BLE_EVENT_DISCONNECT_DEVICE);
                // The did alone identifies which device the disconnect applies to.
                eventMsg.setData1(info.getDid());
                org.greenrobot.eventbus.EventBus.getDefault().post(eventMsg);
                return Unit.INSTANCE;
            default:
                Logger2.instance.getClass();
                Logger2.logError(service.getTag(), "mBleTemporarilyConnUtils wait event no msg, is over, disconnect");
                EventMsg eventMsg2 = new EventMsg();
                eventMsg2.setTarget("BleService");
                eventMsg2.setAction(Action.BLE_EVENT_DISCONNECT_DEVICE);
                eventMsg2.setData1(info.getDid());
                org.greenrobot.eventbus.EventBus.getDefault().post(eventMsg2);
                return Unit.INSTANCE;
        }
    }
}
