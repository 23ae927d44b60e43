/*
 * Base presenter for BLE devices. It starts a TimerThread around a BleActionHandler, then posts an
 * EventMsg to the BleService target carrying the device id and that same handler, so both the
 * thread and the receiving side hold one handler object.
 */
package app.device3;

import org.greenrobot.eventbus.EventBus;

import com.lorrotor.ralnolix.bean.SubDevice;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;

import app.callback.Callback2;
import app.device.hcs008frf.TimerThread;
import app.presenter.BasePresenter;

public abstract class BleDeviceSession<V> extends BasePresenter<V> {
    public TimerThread worker;

    public BleDeviceSession(int role, boolean isPHome) {
        super(role, isPHome);
    }

    /**
     * Each call replaces the stored worker, so only the newest sync's thread is reachable from
     * this.worker.
     */
    public final void syncBleDevice(SubDevice subDevice, Callback2 callback2) {
        BleActionHandler bleActionHandler = new BleActionHandler(this, callback2, 0);
        TimerThread timerThread = this.worker;
        if (timerThread == null) {
            this.worker = new TimerThread(bleActionHandler, 6);
        } else {
            // An earlier worker is interrupted before being replaced rather than left running.
            timerThread.interrupt();
            this.worker = new TimerThread(bleActionHandler, 6);
        }
        TimerThread timerThread2 = this.worker;
        if (timerThread2 != null) {
            timerThread2.start();
        }
        EventMsg eventMsg = new EventMsg();
        eventMsg.setTarget("BleService");
        eventMsg.setAction(Action.BLE_EVENT_SEND_PARAM);
        eventMsg.setData1(subDevice.getDid());
        // The handler rides in data3 so the receiver can answer through the object the timer
        // thread also holds.
        eventMsg.setData3(bleActionHandler);
        EventBus.getDefault().post(eventMsg);
    }
}
