/*
 * Runs one of several unrelated jobs when executed, with the job chosen by id and its inputs taken
 * from the three untyped fields. The style branches get the presenter from a fragment. They pass
 * it the current home's hid, the main device's iotId, the fragment's own stored style value, the
 * sub device and the requested style. Branch 27 waits half a second and then writes bytes through
 * the controller's bleManager. Every other id, including 3, 9, 10, 13, 17 to 26 and 28, wakes a
 * waiter on a lock condition, guarded by a shared flag.
 */
package app.dispatch

import app.ble.BleDeviceController
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4StyleFragment
import app.device3.SubDeviceStylePresenter
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.Ref

/**
 * One Runnable serves many unrelated jobs, picked by id. What first, second and third hold depends
 * on id, and each branch casts them without checks, so a mismatched argument fails with
 * ClassCastException when run() executes, not when the object is built.
 */
@Suppress("UNCHECKED_CAST") class DispatchRunnable(val first: Any?, val second: Any?, val third: Any?, val id: Int) : Runnable {

    /**
     * run() only reads its constructor values, so the same instance can be run again. Branch 27's
     * sleep blocks whichever thread calls run().
     */
    override fun run() {
        when (id) {
            // Branches 0, 1, 2, 4–8, 11, 12 and 14–16 are identical except for the fragment type.
            0 -> {
                // This cast has a non-null target type, so a null first argument throws here
                // instead of passing null on.
                val fragment = first as HCS003FRFStyleFragment
                // The nullable cast lets null through. That null is only acted on when
                // setSubDevice's arguments are evaluated.
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                // With no current home, hid is sent as an empty string. A missing device likewise
                // gives an empty iotId.
                val hid = Business.mHome?.hid ?: ""
                // A fragment whose mainDevice is null still goes ahead, sending an empty iotId.
                val iotId = fragment.mainDevice?.iotId ?: ""
                // Arguments are evaluated left to right, so hid, iotId and styleValue are read
                // before the `subDevice ?: return` check. With a null sub device that return
                // leaves run() itself and setSubDevice is never called. A null style is sent as
                // "", and the last argument is always null.
                presenter.setSubDevice(hid, iotId, fragment.styleValue, subDevice ?: return, style ?: "", null)
            }
            // Same flow as branch 0, but this fragment supplies its field named style as the
            // stored style.
            1 -> {
                val fragment = first as SensorStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                // `return` here exits run() as a whole, not only this when branch.
                presenter.setSubDevice(hid, iotId, fragment.style, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleString. So do branches 4, 5, 7 and 16.
            2 -> {
                val fragment = first as HCS008FRFStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                // The third argument is whatever styleString holds at the moment run() executes,
                // not at construction.
                presenter.setSubDevice(hid, iotId, fragment.styleString, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleString.
            4 -> {
                val fragment = first as TELROVEXStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.styleString, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleString.
            5 -> {
                val fragment = first as SecondSensorStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.styleString, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleConfig, as branch 11 also does.
            6 -> {
                val fragment = first as HCS0528ARFStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.styleConfig, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleString.
            7 -> {
                val fragment = first as HCS0530THOStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.styleString, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleSetting, the only branch that does.
            8 -> {
                val fragment = first as HCS666FRF_XStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.styleSetting, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleConfig.
            11 -> {
                val fragment = first as HCS999FRFStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.styleConfig, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies savedStyle, the only branch that does.
            12 -> {
                val fragment = first as HCS999FRF_PStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.savedStyle, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleValue, as branch 0 does.
            14 -> {
                val fragment = first as TiCoreControllerStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.styleValue, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies newStyle, the only branch that does.
            15 -> {
                val fragment = first as ControllerStyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.newStyle, subDevice ?: return, style ?: "", null)
            }
            // This fragment supplies styleString.
            16 -> {
                val fragment = first as HTV113FRF_V4StyleFragment
                val subDevice = second as SubDevice?
                val style = third as String?
                val presenter = fragment.getPresenter() as SubDeviceStylePresenter
                val hid = Business.mHome?.hid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                presenter.setSubDevice(hid, iotId, fragment.styleString, subDevice ?: return, style ?: "", null)
            }
            // Expects a controller, the bytes to send and the target device, in that order.
            27 -> {
                val command = first as BleDeviceController
                // The nullable casts accept null here, but the `!!` below rejects it.
                val bytes = second as ByteArray?
                val bleDevice = third as BleDevice?
                Thread.sleep(500L)
                // The `!!` checks run only after the 500 ms sleep, so a null bytes or device fails
                // half a second late with NullPointerException. An interrupt during the sleep
                // throws InterruptedException, which is not caught, and nothing is written.
                command.bleManager.writeData(bytes!!, bleDevice!!)
            }
            else -> {
                // Every id not listed above, including negative ids and ids of 29 or more, lands
                // here. The arguments must then be a lock, a boolean ref and a condition of that
                // lock.
                val reentrantLock = first as ReentrantLock
                // All three casts happen before lock(), so a wrongly typed argument fails without
                // ever taking the lock.
                val booleanRef = second as Ref.BooleanRef
                // The condition must belong to this same lock. signal() on a ReentrantLock
                // condition requires the current thread to hold its lock, or it throws
                // IllegalMonitorStateException.
                val condition = third as Condition
                // lock() is called outside the try, so unlock() in finally only runs once the lock
                // is actually held.
                reentrantLock.lock()
                try {
                    // The flag is checked and set under the lock, so signal() fires at most once
                    // per ref. A waiter that wakes under the same lock always sees the flag as
                    // true.
                    if (!booleanRef.element) {
                        // Once true, the flag is never reset here, so later runs with the same ref
                        // do nothing.
                        booleanRef.element = true
                        // signal() wakes at most one thread waiting on this condition. A waiter
                        // that has not started waiting yet is not woken, but it can see the flag
                        // already true.
                        condition.signal()
                    }
                } finally {
                    // finally releases the lock even if signal() throws, so waiters are not left
                    // blocked on a held lock.
                    reentrantLock.unlock()
                }
            }
        }
    }
}
