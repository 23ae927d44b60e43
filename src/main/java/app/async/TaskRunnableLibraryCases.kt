package app.async

import org.greenrobot.eventbus.EventBus
import android.os.Build
import android.os.Bundle
import app.splash.SwitchRunnable
import app.ble2.ActionDispatcher
import app.controller.settings.DeferredAction
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceRecordWebFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.LocationPermissionCheck
import app.util2.LocationUpdater
import app.util2.Preference
import app.util2.StringKey
import device.DeviceInfo
import app.dialog.InfoDialog
import app.dialog.WaterAmountDialog
import app.dispatch.RenameDialogAction
import app.device.DialogRequestHelper
import listeners.DialogCancelListener
import model.DevicePayload
import app.device3.DevicePresenter
import sydaTra.ScanStepRunnable
import sydaTra.WifiSetupActions
import app.bundle.BundleUtils
import app.device.hcs008frf.FocusEditTextTask
import app.device.hcs008frf.TimerThread
import java.util.concurrent.ExecutionException
import kotlin.jvm.internal.Ref

// R8 leftover of library internals moved verbatim out of TaskRunnable: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class TaskRunnableLibraryCases(val kind: Int, val first: Any?, val second: Any?) : java.lang.Runnable {
    public override fun run() {
        // Dispatch is by kind only: each branch casts first and second to the types that kind
        // expects, so a mismatched pair throws ClassCastException. Any kind outside 0 to 15 falls
        // to the last branch.
        when (kind) {
            15 -> {
                val holder = first as qa.d_2<*>
                val callback = second as f1.h<Any?>
                // A null from d() means no value has been set yet, so the callback gets an error
                // instead of a value.
                val valueBox = (holder.b as androidx.lifecycle.E_2<*>).d() as z.d0_2<*>?
                if (valueBox == null) {
                    callback.d(IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    callback.b(valueBox.a)
                }
            }
            14 -> {
                val holder = first as qa.d_2<*>
                val loggingObserver = second as z.c0_2<Any?>
                (holder.b as androidx.lifecycle.E_2<Any?>).h(loggingObserver)
            }
            13 -> {
                val surfaceState = first as z.O_2
                val stackTrace = second as String?
                try {
                    // If get() throws, the decrement and the termination call below are skipped.
                    // The captured stack trace is then logged and the error rethrown.
                    surfaceState.e.get()
                    surfaceState.e(
                        z.O_2.n.decrementAndGet(),
                        z.O_2.m.get(),
                        "Surface terminated"
                    )
                } catch (e: Exception) {
                    c8.a_2.k(
                        "DeferrableSurface",
                        "Unexpected surface termination for $surfaceState\nStack Trace:\n$stackTrace"
                    )
                    // The exception is built and thrown while holding the lock on a, so the closed
                    // flag and use count it reports are read under that lock.
                    synchronized(surfaceState.a) {
                        throw IllegalArgumentException(
                            java.lang.String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                *arrayOf(
                                    surfaceState,
                                    surfaceState.c,
                                    surfaceState.b
                                )
                            ), e
                        )
                    }
                }
            }
            12 -> {
                val source = first as z.L_2<*>
                val callback = second as z.h0_2<Any?>
                try {
                    // Only ExecutionException and InterruptedException are routed to onError. Any
                    // other exception from reading the value propagates out of run().
                    callback.a(source.a.b)
                } catch (e: ExecutionException) {
                    callback.onError(e)
                } catch (e: InterruptedException) {
                    callback.onError(e)
                }
            }
            3 -> {
                val source = first as AppLogger
                val callback = second as AccountDeleteCallback
                source.handle(callback)
            }
            2 -> {
                val callback = first as AddDeviceOwner
                val owner = second as z.Z_2<Any?>
                owner.a(callback)
            }
            1 -> {
                val adapter = first as ForecastAdapter
                val previousValue = second as ForecastAdapter?
                adapter.refresh()
                // The second adapter is optional and refreshed only when present.
                previousValue?.refresh()
            }
            0 -> {
                val payload = first as DevicePayload
                val fragment = second as z.Z_2<Any?>
                fragment.a(payload)
            }
            else -> {
                val callback = first as z.c0_2<Any?>
                val result = second as z.d0_2<Any?>?
                if (callback.a.get()) {
                    callback.b.a(result!!.a)
                }
            }
        }
    }
}
