/*
 * Routes Android Handler messages to one of many UI objects, picking the branch from an integer
 * type that is fixed when the handler is built. The object itself sits in the loosely typed target
 * field and is cast in each branch, so its runtime class must match the type. Within a branch,
 * message.what picks the action. Most branches refresh a list adapter, show or hide views, or
 * dismiss a dialog. The verify-code screens share one countdown protocol: what 1 is a tick whose
 * arg1 is the seconds left, what 3 resets the countdown and clears the entered code, and what 2
 * ends it and enables resending. Type 5 also decides whether a BLE scan should run, and posts
 * start or stop events on EventBus.
 */
package app.device.hcs008frf

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import app.ble2.ScanState
import org.greenrobot.eventbus.EventBus
import app.device2.ProductModels
import app.widget.BottomDialog
import app.widget.LoadingDialog
import app.dialog.SubDeviceDialog
import app.text.UiHelpers as EventMsgHelper
import app.strings.StringSplitter
import app.util2.LocaleText
import app.util2.StringKey
import ble.BleManager
import com.aliyun.ams.emas.push.AgooMessageIntentService
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRegisterVerifyCodeFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRoomFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindAccountRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.account.BindVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.device.AlarmListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveVerifyCodeFragment
import java.lang.ref.WeakReference
import java.util.stream.Collectors

/**
 * Every message runs on the Looper the handler was built with, so all view changes below happen on
 * that thread. The constructor's choice of Looper therefore matters for any branch that touches
 * views.
 */
class DispatchHandler : Handler {
    /**
     * Set once by a constructor and never changed. A value with no branch of its own falls to the
     * final else branch, which treats target as a TimerFragment.
     */
    val type: Int
    /**
     * Left mutable so a caller can attach or swap the target after construction. Each branch casts
     * it to one concrete class, so a mismatch throws ClassCastException. The !! in most branches
     * means a null target throws as soon as a message for that branch arrives.
     */
    var target: Any? = null

    /**
     * Uses type 11, the dialog-button branch, and leaves target null. The caller must assign a
     * WeakReference before any message with what -1, -2 or -3 is handled, because that branch
     * dereferences target with !!. Handler() with no argument binds to the calling thread's
     * Looper.
     */
    constructor() : super() {
        this.type = 11
    }

    /**
     * The calling thread must have a prepared Looper, since super() binds to it. Use the looper
     * overload to run messages on another thread.
     */
    constructor (
        target: Any?,
        type: Int
    ) : super() {
        this.type = type
        this.target = target
    }

    /**
     * Same as the two-argument form, but messages are delivered on the given looper instead of the
     * calling thread's.
     */
    constructor (
        target: Any?,
        looper: Looper,
        type: Int
    ) : super(looper) {
        this.type = type
        this.target = target
    }
    /**
     * Used for type 0. Each of what 1 to 4 does the same refresh, and any other what is ignored.
     * Holding the fragment's own lock while refreshUi runs means the refresh cannot overlap any
     * other code that synchronizes on that same object.
     */
    private fun handleHcsMessage(message: Message) {
        super.handleMessage(message)
        when (message.what) {
            1 -> {
                val hcsFragment = target as HCS008FRFFragment?
                synchronized(hcsFragment!!.lock) {
                    hcsFragment.refreshUi()
                }
            }
            2 -> {
                val hcsFragment = target as HCS008FRFFragment?
                synchronized(hcsFragment!!.lock) {
                    hcsFragment.refreshUi()
                }

            }
            3 -> {
                val hcsFragment = target as HCS008FRFFragment?
                synchronized(hcsFragment!!.lock) {
                    hcsFragment.refreshUi()
                }
            }
            4 -> {
                val hcsFragment = target as HCS008FRFFragment?
                synchronized(hcsFragment!!.lock) {
                    hcsFragment.refreshUi()
                }
            }
        }
    }
    /**
     * Dispatch is two levels deep: the type chosen at construction picks the target class, then
     * message.what picks the action. An unknown what inside a known type is silently ignored.
     */
    override fun handleMessage(message: Message) {
        // type selects which kind of target this handler serves
        when (type) {
            11 -> {
                // The values -1, -2 and -3 match DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE
                // and BUTTON_NEUTRAL. message.obj must be the click listener, and the dialog comes
                // from the WeakReference in target. If the dialog has already been collected,
                // get() returns null and the listener receives a null dialog, with message.what
                // passed as the button id.
                when (message.what) {
                    -2, -3, -1 -> (message.obj as DialogInterface.OnClickListener).onClick(
                        (target as WeakReference<*>?)!!.get() as DialogInterface?,
                        message.what
                    )

                    // With what 1, message.obj is the dialog itself and is dismissed directly,
                    // without using target.
                    1 -> (message.obj as DialogInterface).dismiss()
                    else -> {}
                }
            }

            18 -> {
                // Countdown for the bind-account code screen. The tick, reset and finish messages
                // arrive in any order the sending thread produces, so each step checks or clears
                // the fragment's own flag.
                val bindVerifyCodeFragment = target as BindVerifyCodeFragment?
                super.handleMessage(message)
                when (message.what) {
                    // A tick is drawn only while the countdown flag is set and the fragment is
                    // resumed. Ticks still queued after a reset or finish are therefore dropped.
                    // For example, arg1 = 42 shows the resend label followed by "(42)", with the
                    // button disabled.
                    1 -> if (bindVerifyCodeFragment!!.isCountingDown && bindVerifyCodeFragment.isResumed) {
                        bindVerifyCodeFragment.tvResend.isEnabled = false
                        bindVerifyCodeFragment.tvResend.text =
                            LocaleText.getText(StringKey.REGISTER_RESEND) + "(" + message.arg1 + ")"
                    }

                    3 -> {
                        // The flag is cleared before the thread is interrupted, so any tick
                        // already posted fails the check on what 1 and cannot overwrite the reset
                        // text.
                        bindVerifyCodeFragment!!.isCountingDown = false
                        // The safe call covers a reset that arrives after the thread reference was
                        // already nulled by an earlier reset or finish.
                        bindVerifyCodeFragment.countDownThread?.interrupt()
                        bindVerifyCodeFragment.countDownThread = null
                        // The entered code is cleared even when the fragment is not resumed. Only
                        // the label update is skipped while it is in the background.
                        bindVerifyCodeFragment.codeView.clearCode()
                        if (bindVerifyCodeFragment.isResumed) {
                            bindVerifyCodeFragment.tvResend.text =
                                LocaleText.getText(StringKey.REGISTER_RESEND) + "(60)"
                            bindVerifyCodeFragment.tvResend.isEnabled = false
                        }
                    }

                    // Finish stops the countdown the same way as a reset, but keeps the entered
                    // code. It shows the plain label and enables resending.
                    2 -> {
                        bindVerifyCodeFragment!!.isCountingDown = false
                        bindVerifyCodeFragment.countDownThread?.interrupt()
                        bindVerifyCodeFragment.countDownThread = null
                        if (bindVerifyCodeFragment.isResumed) {
                            bindVerifyCodeFragment.tvResend.text =
                                LocaleText.getText(StringKey.REGISTER_RESEND)
                            bindVerifyCodeFragment.tvResend.isEnabled = true
                        }
                    }
                }
            }

            17 -> {
                // Same countdown protocol as type 18, applied to this fragment's countdownStarted
                // flag, countdownThread and resendText fields.
                val bindAccountRetrieveVerifyCodeFragment = target as BindAccountRetrieveVerifyCodeFragment?
                super.handleMessage(message)
                when (message.what) {
                    // For example, arg1 = 5 shows the resend label followed by "(5)". Ticks after
                    // the flag is cleared, or while the fragment is paused, change nothing.
                    1 -> if (bindAccountRetrieveVerifyCodeFragment!!.countdownStarted && bindAccountRetrieveVerifyCodeFragment.isResumed) {
                        bindAccountRetrieveVerifyCodeFragment.resendText.isEnabled = false
                        bindAccountRetrieveVerifyCodeFragment.resendText.text =
                            LocaleText.getText(StringKey.REGISTER_RESEND) + "(" + message.arg1 + ")"
                    }

                    3 -> {
                        // Clearing the flag first makes stale queued ticks no-ops, matching type
                        // 18.
                        bindAccountRetrieveVerifyCodeFragment!!.countdownStarted = false
                        bindAccountRetrieveVerifyCodeFragment.countdownThread?.interrupt()
                        bindAccountRetrieveVerifyCodeFragment.countdownThread = null
                        bindAccountRetrieveVerifyCodeFragment.codeView.clearCode()
                        if (bindAccountRetrieveVerifyCodeFragment.isResumed) {
                            bindAccountRetrieveVerifyCodeFragment.resendText.text =
                                LocaleText.getText(StringKey.REGISTER_RESEND) + "(60)"
                            bindAccountRetrieveVerifyCodeFragment.resendText.isEnabled = false
                        }
                    }

                    2 -> {
                        bindAccountRetrieveVerifyCodeFragment!!.countdownStarted = false
                        bindAccountRetrieveVerifyCodeFragment.countdownThread?.interrupt()
                        bindAccountRetrieveVerifyCodeFragment.countdownThread = null
                        if (bindAccountRetrieveVerifyCodeFragment.isResumed) {
                            bindAccountRetrieveVerifyCodeFragment.resendText.text =
                                LocaleText.getText(StringKey.REGISTER_RESEND)
                            bindAccountRetrieveVerifyCodeFragment.resendText.isEnabled = true
                        }
                    }
                }
            }

            // Type 0 is kept in its own method, which refreshes the fragment under its lock.
            0 -> handleHcsMessage(message)
            19 -> {
                // The label prefix is read from the fragment before the switch, so all three
                // countdown steps format text around the same string.
                val guestCompleteVerifyCodeFragment = target as GuestCompleteVerifyCodeFragment?
                val format = guestCompleteVerifyCodeFragment!!.resendText
                super.handleMessage(message)
                when (message.what) {
                    // The bracket style depends on Business.language. With "zh-CN", arg1 = 9 gives
                    // the label followed by "（9）" in full-width brackets with no space. Any other
                    // language gives "label (9)" with a space and ASCII brackets.
                    1 -> if (guestCompleteVerifyCodeFragment.isTimerRunning && guestCompleteVerifyCodeFragment.isResumed) {
                        guestCompleteVerifyCodeFragment.tvResend.isEnabled = false
                        guestCompleteVerifyCodeFragment.tvResend.text =
                            if (Business.language == "zh-CN") format + "（" + message.arg1 + "）" else "$format (" + message.arg1 + ")"
                    }

                    3 -> {
                        guestCompleteVerifyCodeFragment.isTimerRunning = false
                        guestCompleteVerifyCodeFragment.timerThread?.interrupt()
                        guestCompleteVerifyCodeFragment.timerThread = null
                        guestCompleteVerifyCodeFragment.codeView.clearCode()
                        if (guestCompleteVerifyCodeFragment.isResumed) {
                            // Unlike types 17 and 18, the reset text here is the bare number "60",
                            // with no label.
                            guestCompleteVerifyCodeFragment.tvResend.text = "60"
                            guestCompleteVerifyCodeFragment.tvResend.isEnabled = false
                        }
                    }

                    2 -> {
                        // Finish keeps the entered code and restores the plain label, so the user
                        // can request a new code.
                        guestCompleteVerifyCodeFragment.isTimerRunning = false
                        guestCompleteVerifyCodeFragment.timerThread?.interrupt()
                        guestCompleteVerifyCodeFragment.timerThread = null
                        if (guestCompleteVerifyCodeFragment.isResumed) {
                            guestCompleteVerifyCodeFragment.tvResend.text = format
                            guestCompleteVerifyCodeFragment.tvResend.isEnabled = true
                        }
                    }
                }
            }

            // Same countdown protocol as type 19. The reset text here keeps the label, unlike type
            // 19.
            6 -> {
                val registerVerifyCodeFragment = target as RegisterVerifyCodeFragment?
                val format1 = registerVerifyCodeFragment!!.resendLabel
                super.handleMessage(message)
                when (message.what) {
                    1 -> if (registerVerifyCodeFragment.countingDown && registerVerifyCodeFragment.isResumed) {
                        registerVerifyCodeFragment.resendView.isEnabled = false
                        registerVerifyCodeFragment.resendView.text =
                            if (Business.language == "zh-CN") format1 + "（" + message.arg1 + "）" else "$format1 (" + message.arg1 + ")"
                    }

                    3 -> {
                        registerVerifyCodeFragment.countingDown = false
                        registerVerifyCodeFragment.countDownThread?.interrupt()
                        registerVerifyCodeFragment.countDownThread = null
                        registerVerifyCodeFragment.codeView.clearCode()
                        if (registerVerifyCodeFragment.isResumed) {
                            // The reset shows the label with "60" in the bracket style for the
                            // current language, with the button disabled.
                            registerVerifyCodeFragment.resendView.text =
                                if (Business.language == "zh-CN") format1 + "（60）" else "$format1 (60)"
                            registerVerifyCodeFragment.resendView.isEnabled = false
                        }
                    }

                    // Finish also restores the label and enables resending before the hint check
                    // below.
                    2 -> {
                        registerVerifyCodeFragment.countingDown = false
                        registerVerifyCodeFragment.countDownThread?.interrupt()
                        registerVerifyCodeFragment.countDownThread = null
                        if (registerVerifyCodeFragment.isResumed) {
                            registerVerifyCodeFragment.resendView.text = format1
                            registerVerifyCodeFragment.resendView.isEnabled = true
                            // Only accounts containing "@" get the not-received hint, shown when
                            // the countdown ends. The hint is set
                            // only if it is not already visible.
                            if (StringSplitter.contains(registerVerifyCodeFragment.account, "@", false)
                            ) if (registerVerifyCodeFragment.noReceiveHintView.visibility != View.VISIBLE) registerVerifyCodeFragment.noReceiveHintView.visibility =
                                View.VISIBLE
                        }
                    }
                }
            }

            // The list refresh happens under the fragment's lock and is skipped while pending is
            // true, so a refresh never interleaves with code that holds the same lock.
            20 -> {
                super.handleMessage(message)
                when (message.what) {
                    1 -> {
                        val alarmListFragment = target as AlarmListFragment?
                        synchronized(alarmListFragment!!.lock) {
                            if (!alarmListFragment.pending) {
                                alarmListFragment.adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            // Toggles which status row is visible. what 1 shows only the last-water view, and what
            // 2 shows only the next-plan view. Both do nothing while the fragment is not resumed.
            3 -> {
                val controllerPortFragment = target as ControllerPortFragment?
                super.handleMessage(message)
                when (message.what) {
                    1 -> if (controllerPortFragment!!.isResumed) {
                        controllerPortFragment.remainTimeView.visibility = View.GONE
                        controllerPortFragment.lastWaterView.visibility = View.VISIBLE
                        controllerPortFragment.nextPlanView.visibility = View.GONE
                    }

                    // updatePlanTime runs before the next-plan view is made visible, so the row
                    // appears with the refreshed time already filled in.
                    2 -> if (controllerPortFragment!!.isResumed) {
                        controllerPortFragment.remainTimeView.visibility = View.GONE
                        controllerPortFragment.lastWaterView.visibility = View.GONE
                        controllerPortFragment.updatePlanTime()
                        controllerPortFragment.nextPlanView.visibility = View.VISIBLE
                    }
                }
            }

            // what 1 refreshes the port fragment unconditionally, with no resumed check and no
            // lock. Any other what is ignored.
            2 -> {
                super.handleMessage(message)
                when (message.what) {
                    1 -> {
                        val portFragment = target as TiCoreControllerPortFragment?
                        portFragment!!.refreshUi()
                    }
                }
            }

            // Either adapter may be null. Each one that exists is notified, so this works in both
            // grid and list layouts.
            4 -> {
                val gatewayFragment = target as GatewayFragment?
                super.handleMessage(message)
                when (message.what) {
                    1 -> {
                        gatewayFragment!!.subDeviceGridAdapter?.notifyDataSetChanged()
                        gatewayFragment.subDeviceListAdapter?.notifyDataSetChanged()
                    }
                }
            }

            // Only what 1 acts here, asking the fragment to reload its plans.
            21 -> {
                super.handleMessage(message)
                when (message.what) {
                    1 -> {
                        val planFragment = target as PlanFragment?
                        planFragment!!.reloadPlans()
                    }
                }
            }

            // This branch reacts to what 0, not 1. The isShowing check means a dialog that is
            // already hidden is left alone.
            9 -> {
                val loadingDialog = target as LoadingDialog?
                super.handleMessage(message)
                when (message.what) {
                    0 ->
                        if (loadingDialog!!.isShowing) {
                            loadingDialog.dismiss()
                        }
                }
            }

            // The BLE manager instance is read before what is checked, so any message of this type
            // throws if BleManager.instance is still null.
            5 -> {
                val roomFragment = target as RoomFragment?
                val worker = BleManager.instance!!
                super.handleMessage(message)
                when (message.what) {
                    1 -> {
                        // The list refresh is throttled to every fifth tick: arg1 = 10 refreshes,
                        // 11 to 14 do not, and 15 refreshes again. It is also skipped while
                        // isUpdating is true. The scan decision below still runs on every tick.
                        if (message.arg1 % 5 == 0 && !roomFragment!!.isUpdating) {
                            roomFragment.adapter.notifyDataSetChanged()
                        }
                        // The scan check runs only while the room screen is resumed, so a
                        // background fragment never starts or stops scanning.
                        if (roomFragment!!.isResumed) {
                            // First check: any top-level device whose pcode or modelCode matches
                            // one of the three listed sensor models.
                            var existHcs596 = false
                            for (device12 in Business.deviceList) {
                                if (device12.pcode == ProductModels.sensorHcs596Wb.pCode || device12.modelCode == ProductModels.sensorHws616WbV1.modelCode || device12.modelCode == ProductModels.sensorHws094WbV2.modelCode) {
                                    existHcs596 = true
                                    break
                                }
                            }
                            // Second check, run only when the first found nothing. It looks at the
                            // sub-devices of top-level devices with modelCode 0 and asks
                            // Business.isBleSensor about each one. Both loops stop at the first
                            // match.
                            var existBz501 = false
                            if (!existHcs596) {
                                val subList = Business.deviceList.stream()
                                    .filter { device: MainDevice -> device.modelCode == 0 }
                                    .collect(Collectors.toList())
                                for (device1 in subList) {
                                    if (device1.subDevices != null && !device1.subDevices!!.isEmpty()) {
                                        for (subDevice in device1.subDevices) {
                                            val isBleSub = Business.isBleSensor(
                                                subDevice.pcode, subDevice.modelCode
                                            )
                                            if (isBleSub) {
                                                existBz501 = true
                                                break
                                            }
                                        }
                                        if (existBz501) {
                                            break
                                        }
                                    }
                                }
                            }
                            // Third check, run whatever the earlier results were. It looks for a
                            // sub-device whose pcode equals the bz501B model under the same
                            // modelCode 0 devices.
                            var existBz501B = false
                            val subList = Business.deviceList.stream()
                                .filter { device: MainDevice -> device.modelCode == 0 }
                                .collect(Collectors.toList())
                            for (device in subList) {
                                if (device.subDevices != null && !device.subDevices!!.isEmpty()) {
                                    for (subDevice in device.subDevices) {
                                        if (subDevice.pcode == ProductModels.bz501B.pCode) {
                                            existBz501B = true
                                            break
                                        }
                                    }
                                    if (existBz501B) {
                                        break
                                    }
                                }
                            }
                            // If any of the three checks matched, a start-scan event with
                            // ScanState.HomeScan is posted, but only when the manager is not
                            // already scanning. If none matched, a running scan is stopped. The
                            // scan state therefore follows the device list on each resumed tick,
                            // without posting duplicate events.
                            if (existBz501B || existHcs596 || existBz501) {
                                if (!worker.isScanning()) {
                                    val startScanMsg =
                                        GatewayHelper.createEventMsg("BleService")
                                    startScanMsg.action = Action.BLE_EVENT_START_SCAN
                                    startScanMsg.data3 = ScanState.HomeScan
                                    EventBus.getDefault().post(startScanMsg)
                                }
                            } else {
                                if (worker.isScanning()) {
                                    // The stop path builds its event for "BleService" the same way
                                    // as the start path. It hands the action and posting to
                                    // EventMsgHelper instead of setting fields here.
                                    val stopScanMsg = GatewayHelper.createEventMsg("BleService")
                                    EventMsgHelper.setActionAndPost(stopScanMsg, Action.BLE_EVENT_STOP_SCAN, stopScanMsg)
                                }
                            }
                        }
                    }
                }
            }

            // Only what 1 acts here, notifying the info list adapter with no resumed check.
            12 -> {
                super.handleMessage(message)
                when (message.what) {
                    1 -> {
                        val spInfoFragment = target as SpInfoFragment?
                        spInfoFragment!!.infoAdapter.notifyDataSetChanged()
                    }
                }
            }

            // A variant of the countdown that shows only the digits on a tick and switches the
            // text colour: grey while counting or reset, blue once resending is allowed.
            13 -> {
                val spRegisterVerifyCodeFragment = target as SpRegisterVerifyCodeFragment?
                super.handleMessage(message)
                when (message.what) {
                    // For example, arg1 = 30 shows "30" in grey with the button disabled. Late
                    // ticks are dropped by the flag and resumed check.
                    1 -> if (spRegisterVerifyCodeFragment!!.isCountingDown && spRegisterVerifyCodeFragment.isResumed) {
                        spRegisterVerifyCodeFragment.tvResend.isEnabled = false
                        spRegisterVerifyCodeFragment.tvResend.text = message.arg1.toString()
                        spRegisterVerifyCodeFragment.tvResend.setTextColor(
                            spRegisterVerifyCodeFragment.resources.getColor(R.color.grey_8d8d8d)
                        )
                    }

                    3 -> {
                        // The countdown field here is named countDownTimer but is interrupted like
                        // the threads in the other branches.
                        spRegisterVerifyCodeFragment!!.isCountingDown = false
                        spRegisterVerifyCodeFragment.countDownTimer?.interrupt()
                        spRegisterVerifyCodeFragment.countDownTimer = null
                        spRegisterVerifyCodeFragment.codeView.clearCode()
                        if (spRegisterVerifyCodeFragment.isResumed) {
                            spRegisterVerifyCodeFragment.tvResend.text = "60"
                            spRegisterVerifyCodeFragment.tvResend.isEnabled = false
                            spRegisterVerifyCodeFragment.tvResend.setTextColor(
                                spRegisterVerifyCodeFragment.resources.getColor(R.color.grey_8d8d8d)
                            )
                        }
                    }

                    // Finish turns the label blue and enables it. The hint below is shown only
                    // when its visibility is exactly GONE, so an INVISIBLE hint stays hidden,
                    // unlike the != VISIBLE test in type 6.
                    2 -> {
                        spRegisterVerifyCodeFragment!!.isCountingDown = false
                        spRegisterVerifyCodeFragment.countDownTimer?.interrupt()
                        spRegisterVerifyCodeFragment.countDownTimer = null
                        if (spRegisterVerifyCodeFragment.isResumed) {
                            spRegisterVerifyCodeFragment.tvResend.text =
                                LocaleText.getText(StringKey.REGISTER_RESEND)
                            spRegisterVerifyCodeFragment.tvResend.isEnabled = true
                            spRegisterVerifyCodeFragment.tvResend.setTextColor(
                                spRegisterVerifyCodeFragment.resources.getColor(R.color.blue_0078FF)
                            )
                            if (StringSplitter.contains(
                                    spRegisterVerifyCodeFragment.account,
                                    "@",
                                    false
                                )
                            ) if (spRegisterVerifyCodeFragment.tvNoReceiveHint.visibility == View.GONE) spRegisterVerifyCodeFragment.tvNoReceiveHint.visibility =
                                View.VISIBLE
                        }
                    }
                }
            }

            // Same digits-and-colour countdown as type 13, using this fragment's
            // isCountdownStarted flag and countDownThread.
            14 -> {
                val spRetrieveVerifyCodeFragment = target as SpRetrieveVerifyCodeFragment?
                super.handleMessage(message)
                when (message.what) {
                    // A tick such as arg1 = 12 shows "12" in grey. Ticks are ignored once the flag
                    // is cleared or the fragment is not resumed.
                    1 -> if (spRetrieveVerifyCodeFragment!!.isCountdownStarted && spRetrieveVerifyCodeFragment.isResumed) {
                        spRetrieveVerifyCodeFragment.tvResend.isEnabled = false
                        spRetrieveVerifyCodeFragment.tvResend.text = message.arg1.toString()
                        spRetrieveVerifyCodeFragment.tvResend.setTextColor(
                            spRetrieveVerifyCodeFragment.resources.getColor(R.color.grey_8d8d8d)
                        )
                    }

                    3 -> {
                        // The entered code is cleared even when the fragment is paused, as in the
                        // other reset branches.
                        spRetrieveVerifyCodeFragment!!.isCountdownStarted = false
                        spRetrieveVerifyCodeFragment.countDownThread?.interrupt()
                        spRetrieveVerifyCodeFragment.countDownThread = null
                        spRetrieveVerifyCodeFragment.codeView.clearCode()
                        if (spRetrieveVerifyCodeFragment.isResumed) {
                            spRetrieveVerifyCodeFragment.tvResend.text = "60"
                            spRetrieveVerifyCodeFragment.tvResend.isEnabled = false
                            spRetrieveVerifyCodeFragment.tvResend.setTextColor(
                                spRetrieveVerifyCodeFragment.resources.getColor(R.color.grey_8d8d8d)
                            )
                        }
                    }

                    2 -> {
                        spRetrieveVerifyCodeFragment!!.isCountdownStarted = false
                        spRetrieveVerifyCodeFragment.countDownThread?.interrupt()
                        spRetrieveVerifyCodeFragment.countDownThread = null
                        if (spRetrieveVerifyCodeFragment.isResumed) {
                            spRetrieveVerifyCodeFragment.tvResend.text =
                                LocaleText.getText(StringKey.REGISTER_RESEND)
                            spRetrieveVerifyCodeFragment.tvResend.isEnabled = true
                            spRetrieveVerifyCodeFragment.tvResend.setTextColor(
                                spRetrieveVerifyCodeFragment.resources.getColor(R.color.blue_0078FF)
                            )
                            // Beyond the "@" account test, the hint needs a GONE hint view and a
                            // non-empty targetEmail. If targetEmail is empty, the hint never
                            // appears.
                            if (StringSplitter.contains(
                                    spRetrieveVerifyCodeFragment.account,
                                    "@",
                                    false
                                )
                            ) if (spRetrieveVerifyCodeFragment.tvNoReceiveHint.visibility == View.GONE && spRetrieveVerifyCodeFragment.targetEmail.length > 0) spRetrieveVerifyCodeFragment.tvNoReceiveHint.visibility =
                                View.VISIBLE
                        }
                    }
                }
            }

            // Only what 1 acts here. The refresh is skipped while isLocked is true.
            15 -> {
                super.handleMessage(message)
                when (message.what) {
                    1 -> {
                        val spRoomFragment = target as SpRoomFragment?
                        if (!spRoomFragment!!.isLocked) {
                            spRoomFragment.adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            // Only what 1000 is handled, by logging message.obj under the LinkTextView tag. Every
            // other what for this type is ignored, and target is not used.
            16 -> if (1000 == message.what) {
                Log.d("LinkTextView", "handleMessage: " + message.obj)
            }

            // The dialog's adapter may be null, in which case what 1 does nothing.
            8 -> {
                val subDeviceDialog = target as SubDeviceDialog?
                super.handleMessage(message)
                when (message.what) {
                    1 -> subDeviceDialog!!.adapter?.notifyDataSetChanged()
                }
            }

            1 -> {
                // The Intent is expected under the Bundle key "intent". A message without it is
                // dropped rather than forwarded.
                val intent = message.data.getParcelable<Intent>("intent")
                // The Intent is handed to the service's onStartCommand with flags 0 and startId 0.
                // The cast is non-nullable, so a null or wrong target throws here.
                if (intent != null) {
                    (target as AgooMessageIntentService).onStartCommand(intent, 0, 0)
                }
            }

            // Same label-plus-number countdown as type 6. The thread field here is named timer and
            // the flag timerStarted.
            7 -> {
                val retrieveVerifyCodeFragment = target as RetrieveVerifyCodeFragment?
                val format2 = retrieveVerifyCodeFragment!!.resendText
                super.handleMessage(message)
                when (message.what) {
                    // For example, arg1 = 20 gives the label followed by "（20）" when the language
                    // is "zh-CN", and "label (20)" otherwise.
                    1 -> if (retrieveVerifyCodeFragment.timerStarted && retrieveVerifyCodeFragment.isResumed) {
                        retrieveVerifyCodeFragment.tvResend.isEnabled = false
                        retrieveVerifyCodeFragment.tvResend.text =
                            if (Business.language == "zh-CN") format2 + "（" + message.arg1 + "）" else "$format2 (" + message.arg1 + ")"
                    }

                    3 -> {
                        retrieveVerifyCodeFragment.timerStarted = false
                        retrieveVerifyCodeFragment.timer?.interrupt()
                        retrieveVerifyCodeFragment.timer = null
                        retrieveVerifyCodeFragment.codeView.clearCode()
                        if (retrieveVerifyCodeFragment.isResumed) {
                            // The reset shows the bare number "60", without the label, like type
                            // 19.
                            retrieveVerifyCodeFragment.tvResend.text = "60"
                            retrieveVerifyCodeFragment.tvResend.isEnabled = false
                        }
                    }

                    2 -> {
                        retrieveVerifyCodeFragment.timerStarted = false
                        retrieveVerifyCodeFragment.timer?.interrupt()
                        retrieveVerifyCodeFragment.timer = null
                        // The hint check below reads pendingEmail and requires it to be non-empty.
                        // The hint is shown only when it is not already visible.
                        if (retrieveVerifyCodeFragment.isResumed) {
                            retrieveVerifyCodeFragment.tvResend.text = format2
                            retrieveVerifyCodeFragment.tvResend.isEnabled = true
                            // Same rule as above: an "@" account and a
                            // non-empty targetEmail are both required.
                            if (StringSplitter.contains(retrieveVerifyCodeFragment.account, "@", false)
                            ) if (retrieveVerifyCodeFragment.tvNoReceiveHint.visibility != View.VISIBLE && retrieveVerifyCodeFragment.pendingEmail.length > 0) retrieveVerifyCodeFragment.tvNoReceiveHint.visibility =
                                View.VISIBLE
                        }
                    }
                }
            }

            // Like type 9, this branch reacts to what 0 and dismisses the dialog only while it is
            // showing.
            10 -> {
                val bottomDialog = target as BottomDialog?
                super.handleMessage(message)
                when (message.what) {
                    0 ->
                        if (bottomDialog!!.isShowing) {
                            bottomDialog.dismiss()
                        }
                }
            }

            else -> {
                // Any type without its own branch ends up here and is treated as a TimerFragment,
                // so the target must match. what 1 refreshes the list under the fragment's lock,
                // and skips it while pending is true.
                super.handleMessage(message)
                when (message.what) {
                    1 -> {
                        val timerFragment = target as TimerFragment?
                        synchronized(timerFragment!!.lock) {
                            if (!timerFragment.pending) {
                                timerFragment.adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }
}
