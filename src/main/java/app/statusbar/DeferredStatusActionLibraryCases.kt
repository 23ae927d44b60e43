package app.statusbar

import android.app.Activity
import app.update.UpdateBuilder
import app.dispatch4.RxSingleHelper
import errors.ErrorResult
import app.format.ControlHost
import app.format.ScreenLifecycleView
import app.frame.LifecycleEventType
import app.futures.FutureFactory
import app.insets.WindowHolder
import app.results.ResultCallback
import app.splash.SwitchRunnable
import app.dialog.ActionCallback
import app.util2.CallbackDispatcher
import app.util2.WifiPermissionHelper
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.facebook.react.modules.core.JavaTimerManager
import com.facebook.react.modules.statusbar.StatusBarModule
import com.swmansion.rnscreens.ScreenFragment
import com.swmansion.rnscreens.q_2

/**
 * Kinds of DeferredStatusAction moved out verbatim: library internals (React Native status bar, timers,
 * screens; insets; camera control) and kind 7 (FaqFragment, missing) that nothing constructs. See
 * build-excluded.txt.
 */
class DeferredStatusActionLibraryCases(val target: Any, val enabled: Boolean, val kind: Int) : Runnable {
    override fun run() {
        if (this.kind == 0) {
            StatusBarModule.a(this.target as Activity, this.enabled)
            return
        }
        if (this.kind == 1) {
            val screenFragment = this.target as ScreenFragment
            // enabled picks the phase: DID_APPEAR with 1.0f, otherwise WILL_APPEAR with 0.0f.
            if (this.enabled) {
                screenFragment.U0(q_2.DID_APPEAR, screenFragment)
                screenFragment.V0(1.0f, false)
                return
            } else {
                screenFragment.U0(q_2.WILL_APPEAR, screenFragment)
                screenFragment.V0(0.0f, false)
                return
            }
        }
        if (this.kind == 2) {
            val controller = (this.target as WindowHolder).controller
            if (this.enabled) {
                controller.show(1)
                return
            } else {
                controller.hide(1)
                return
            }
        }
        if (this.kind == 4) {
            val javaTimerManager = this.target as JavaTimerManager
            // The check and the flag update share one synchronized block, so b and d alternate and
            // neither repeats for the same state, even when several of these runnables race.
            synchronized(javaTimerManager.f) {
                if (this.enabled) {
                    if (!javaTimerManager.n) {
                        javaTimerManager.c.b(LifecycleEventType.IDLE_EVENT, javaTimerManager.k)
                        javaTimerManager.n = true
                    }
                } else if (javaTimerManager.n) {
                    javaTimerManager.c.d(LifecycleEventType.IDLE_EVENT, javaTimerManager.k)
                    javaTimerManager.n = false
                }
            }
            return
        }
        if (this.kind == 5) {
            val screenLifecycleView = this.target as ScreenLifecycleView?
            screenLifecycleView!!.appearing = this.enabled
            // Only an appearing view in lifecycle state 4 gets updateState(false); otherwise only
            // the flag changes.
            if (screenLifecycleView.appearing && screenLifecycleView.lifecycleState == 4) {
                screenLifecycleView.updateState(false)
                return
            }
            return
        }
        if (this.kind == 7) {
            (this.target as FaqFragment?)!!.wvFAQ.loadUrl("javascript:window.onCompleteMsg('" + this.enabled + "')")
            return
        }
        if (this.kind == 8) {
            val updateBuilder = this.target as UpdateBuilder?
            if (updateBuilder!!.active != this.enabled) {
                updateBuilder.active = this.enabled
                if (this.enabled) {
                    // A pending request starts once on becoming active, and pending is then
                    // cleared.
                    if (updateBuilder.pending) {
                        RxSingleHelper.from(FutureFactory.create(CallbackDispatcher((updateBuilder.presenter as ControlHost?)!!, 2)))
                            .addListener(SwitchRunnable(updateBuilder, 11), updateBuilder.callback as ActionCallback)
                        updateBuilder.pending = false
                        return
                    }
                    return
                }
                // On becoming inactive, a waiting callback gets error code 7 and is dropped, so it
                // is answered at most once.
                val error = ErrorResult("The camera control has became inactive.", 7)
                val resultCallback: ResultCallback? = updateBuilder.resultCallback as ResultCallback?
                if (resultCallback != null) {
                    resultCallback.onResult(error)
                    updateBuilder.resultCallback = null
                    return
                }
                return
            }
            return
        }
    }
}
