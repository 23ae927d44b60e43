/*
 * Runs one background loop per thread, with the branch picked by taskType, that polls a target
 * screen, dialog or activity and hands the result back to it. Most branches sleep a fixed interval
 * and then post a Runnable to the target activity's UI thread, send an empty message to a handler
 * the target owns, or post an EventMsg on the default EventBus. A few branches run once after a
 * delay, count down a shared counter, watch Bluetooth permissions or scanning, or preload month
 * plans into a cache. Each branch casts target to the type it expects, so the caller must pair
 * every taskType with a matching object. A stop goes through interrupt(), which sets the volatile
 * stopped flag and wakes any Thread.sleep, and loops test stopped on every round.
 */
package app.dispatch

import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import app.action.RefreshTask
import app.ble.BleDeviceController
import app.ble.BleState
import app.device.DialogRequestHelper
import app.device.callback.DeviceCallbackTask
import app.device.hcs0530tho.UiTask
import app.dialog.SubDeviceDialog
import app.dispatch6.TaskRunner
import app.mvp.ActivityActionCallback
import app.text.TextUpdateTask
import app.util2.AppUtils
import app.util2.LocationPermissionCheck
import app.util2.Logger2
import app.widget.BottomDialog
import app.widget.LoadingDialog
import ble.BleManager
import handlers.Hwg004wrfUpdateAction
import ui.device.hcc018frf.FragmentAction
import org.greenrobot.eventbus.EventBus
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRoomFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.device.AlarmListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4Fragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment
import com.lorrotor.ralnolix.ui.fragment.device.Plan801CalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.lorrotor.ralnolix.ui.fragment.device.WaterCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment
import java.util.Calendar
import java.util.TimeZone

/**
 * 定时轮询/延迟发送线程。根据 [taskType] 执行不同的轮询逻辑。
 */
class PollingThread(val target: Any?, val taskType: Int) : Thread() {

    /**
     * The caller's thread writes this through interrupt(), some branches write it inside run(),
     * and the loop reads it on every round. It is volatile so a stop is seen across threads
     * without locking. No code sets it back to false, so a stopped instance stays stopped.
     */
    @Volatile
    var stopped = false

    /**
     * Every branch both sets stopped and calls Thread.interrupt(). A loop blocked in Thread.sleep
     * wakes with InterruptedException, and a loop running between sleeps exits at its next stopped
     * check.
     */
    override fun interrupt() {
        when (taskType) {
            // For cases 7 to 10, stopped is set before the interrupt. Branch 8's catch only logs
            // and does not break, so its loop ends only because stopped is already true when the
            // woken sleep returns to the while test.
            7, 8, 9, 10 -> { stopped = true; super.interrupt() }
            // Here the interrupt comes first, but branch 21's catch sets stopped and breaks by
            // itself. The later assignment matters only when the thread was between sleeps.
            21 -> { super.interrupt(); Logger2.logDebug("CheckResultThread", "CheckResultThread interrupt"); stopped = true }
            else -> { super.interrupt(); stopped = true }
        }
    }

    /**
     * Dispatches once on taskType, and no branch switches to another. If target is not the type a
     * branch casts it to, a ClassCastException ends the thread. super.run() has no effect here
     * because the thread was built without a Runnable.
     */
    override fun run() {
        when (taskType) {
            // Every 5 seconds, while the fragment is attached, posts UpdateAction(fragment, 2) to
            // its activity's UI thread. SystemClock.sleep does not throw when interrupted, so this
            // loop ends only at the next stopped check, up to 5 seconds after interrupt().
            0 -> {
                val fragment = target as HCS003FRFFragment?
                super.run()
                while (!stopped) {
                    SystemClock.sleep(5000)
                    // Checked on every round so nothing is posted while the fragment is detached.
                    // If getBaseActivity returns null, the post is also skipped.
                    if (fragment!!.isAttachedToActivity()) {
                        AppUtils.getBaseActivity(fragment)?.runOnUiThread(UpdateAction(fragment, 2))
                    }
                }
            }
            // Every 5 seconds, when both the main and the sub panel are taken on, checks whether
            // the sub panel's statusTime falls on a different calendar day than now, in the home's
            // time zone. The result goes into useDisplayTemp, and the UI task is posted only when
            // that value changes.
            1 -> {
                val fragment = target as HCS0528ARFFragment
                while (!stopped) {
                    try {
                        val mainPanel = fragment.mainPanel
                        // Both panels must be non-null and taken on. Otherwise this round only
                        // sleeps and the flag keeps its previous value.
                        if (mainPanel != null && fragment.subPanel != null && mainPanel.isTakeOn) {
                            val subPanel = fragment.subPanel
                            if (subPanel != null && subPanel.isTakeOn) {
                                val currentTime = System.currentTimeMillis()
                                // Business.mHome must be set whenever both panels are on, or the
                                // !! throws and ends the thread. Day boundaries come from the
                                // home's time zone, not the phone's.
                                val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome!!.timeZone))
                                calendar.timeInMillis = currentTime
                                val year1 = calendar.get(Calendar.YEAR)
                                // Calendar.MONTH is zero-based, so one is added. Both sides add
                                // it, so the comparison gives the same result either way.
                                val month1 = calendar.get(Calendar.MONTH) + 1
                                val day1 = calendar.get(Calendar.DAY_OF_MONTH)
                                // A null statusTime falls back to 0, the epoch start. A missing
                                // status time therefore counts as a different day for any current
                                // clock past that first day.
                                calendar.timeInMillis = fragment.subPanel?.statusTime ?: 0L
                                val year2 = calendar.get(Calendar.YEAR)
                                val month2 = calendar.get(Calendar.MONTH) + 1
                                val day2 = calendar.get(Calendar.DAY_OF_MONTH)
                                // Example: a status stamped late yesterday and a current time
                                // early today, both in the home zone, give different day numbers,
                                // so the flag is true. A status stamped earlier today gives false.
                                val dateChgFlag = if (year1 == year2 && month1 == month2 && day1 == day2) false else true
                                // Posting only on a change keeps the UI thread from getting a task
                                // every 5 seconds. The field itself is written from this
                                // background thread.
                                if (dateChgFlag != fragment.useDisplayTemp) {
                                    fragment.useDisplayTemp = dateChgFlag
                                    if (fragment.isAttachedToActivity()) {
                                        AppUtils.getBaseActivity(fragment)?.runOnUiThread(DeviceCallbackTask(fragment, 2))
                                    }
                                }
                            }
                        }
                        // The sleep comes at the end of the round, so the first check runs as soon
                        // as the thread starts.
                        sleep(5000)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Same day-change check as case 1, for HCS0530THOFragment. The result goes into
            // co2AlarmFlag, and a change posts UiTask(fragment, 2) to the UI thread.
            2 -> {
                val fragment = target as HCS0530THOFragment
                while (!stopped) {
                    try {
                        val mainPanel = fragment.mainPanel
                        if (mainPanel != null && fragment.subPanel != null && mainPanel.isTakeOn) {
                            val subPanel = fragment.subPanel
                            if (subPanel != null && subPanel.isTakeOn) {
                                val currentTime = System.currentTimeMillis()
                                val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome!!.timeZone))
                                calendar.timeInMillis = currentTime
                                val year1 = calendar.get(Calendar.YEAR)
                                val month1 = calendar.get(Calendar.MONTH) + 1
                                val day1 = calendar.get(Calendar.DAY_OF_MONTH)
                                calendar.timeInMillis = fragment.subPanel?.statusTime ?: 0L
                                val year2 = calendar.get(Calendar.YEAR)
                                val month2 = calendar.get(Calendar.MONTH) + 1
                                val day2 = calendar.get(Calendar.DAY_OF_MONTH)
                                val dateChgFlag = if (year1 == year2 && month1 == month2 && day1 == day2) false else true
                                if (dateChgFlag != fragment.co2AlarmFlag) {
                                    fragment.co2AlarmFlag = dateChgFlag
                                    if (fragment.isAttachedToActivity()) {
                                        AppUtils.getBaseActivity(fragment)?.runOnUiThread(UiTask(fragment, 2))
                                    }
                                }
                            }
                        }
                        sleep(5000)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Same day-change check, but the result is written to useDisplayTemp on every round,
            // changed or not, and nothing is posted to the UI. A null home does not throw here,
            // unlike the other branches that use !!.
            3 -> {
                val fragment = target as HCS666FRF_XFragment
                while (!stopped) {
                    try {
                        val mainDevicePanel = fragment.mainDevicePanel
                        if (mainDevicePanel != null && mainDevicePanel.isTakeOn) {
                            val subDevicePanel = fragment.subDevicePanel
                            if (subDevicePanel != null && subDevicePanel.isTakeOn) {
                                val currentTime = System.currentTimeMillis()
                                val mHome = Business.mHome
                                val calendar = Calendar.getInstance(TimeZone.getTimeZone(mHome?.timeZone ?: ""))
                                calendar.timeInMillis = currentTime
                                val year1 = calendar.get(Calendar.YEAR)
                                val month1 = calendar.get(Calendar.MONTH) + 1
                                val day1 = calendar.get(Calendar.DAY_OF_MONTH)
                                calendar.timeInMillis = fragment.subDevicePanel?.statusTime ?: 0L
                                val year2 = calendar.get(Calendar.YEAR)
                                val month2 = calendar.get(Calendar.MONTH) + 1
                                val day2 = calendar.get(Calendar.DAY_OF_MONTH)
                                fragment.useDisplayTemp = if (year1 == year2 && month1 == month2 && day1 == day2) false else true
                            }
                        }
                        sleep(5000)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Same day-change check for HCS999FRFFragment. The result goes into displayTempFirst,
            // and a change posts TextUpdateTask(fragment, 2).
            4 -> {
                val fragment = target as HCS999FRFFragment
                while (!stopped) {
                    try {
                        val mainPanel = fragment.mainPanel
                        if (mainPanel != null && fragment.subPanel != null && mainPanel.isTakeOn) {
                            val subPanel = fragment.subPanel
                            if (subPanel != null && subPanel.isTakeOn) {
                                val currentTime = System.currentTimeMillis()
                                val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome!!.timeZone))
                                calendar.timeInMillis = currentTime
                                val year1 = calendar.get(Calendar.YEAR)
                                val month1 = calendar.get(Calendar.MONTH) + 1
                                val day1 = calendar.get(Calendar.DAY_OF_MONTH)
                                calendar.timeInMillis = fragment.subPanel?.statusTime ?: 0L
                                val year2 = calendar.get(Calendar.YEAR)
                                val month2 = calendar.get(Calendar.MONTH) + 1
                                val day2 = calendar.get(Calendar.DAY_OF_MONTH)
                                val dateChgFlag = if (year1 == year2 && month1 == month2 && day1 == day2) false else true
                                if (dateChgFlag != fragment.displayTempFirst) {
                                    fragment.displayTempFirst = dateChgFlag
                                    if (fragment.isAttachedToActivity()) {
                                        AppUtils.getBaseActivity(fragment)?.runOnUiThread(TextUpdateTask(fragment, 2))
                                    }
                                }
                            }
                        }
                        sleep(5000)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Same day-change check for HCS999FRF_PFragment. The result goes into showCurrent, and
            // a change posts FragmentAction(fragment, 2).
            5 -> {
                val fragment = target as HCS999FRF_PFragment
                while (!stopped) {
                    try {
                        val mainPanel = fragment.mainPanel
                        if (mainPanel != null && fragment.subPanel != null && mainPanel.isTakeOn) {
                            val subPanel = fragment.subPanel
                            if (subPanel != null && subPanel.isTakeOn) {
                                val currentTime = System.currentTimeMillis()
                                val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome!!.timeZone))
                                calendar.timeInMillis = currentTime
                                val year1 = calendar.get(Calendar.YEAR)
                                val month1 = calendar.get(Calendar.MONTH) + 1
                                val day1 = calendar.get(Calendar.DAY_OF_MONTH)
                                calendar.timeInMillis = fragment.subPanel?.statusTime ?: 0L
                                val year2 = calendar.get(Calendar.YEAR)
                                val month2 = calendar.get(Calendar.MONTH) + 1
                                val day2 = calendar.get(Calendar.DAY_OF_MONTH)
                                val dateChgFlag = if (year1 == year2 && month1 == month2 && day1 == day2) false else true
                                if (dateChgFlag != fragment.showCurrent) {
                                    fragment.showCurrent = dateChgFlag
                                    if (fragment.isAttachedToActivity()) {
                                        AppUtils.getBaseActivity(fragment)?.runOnUiThread(FragmentAction(fragment, 2))
                                    }
                                }
                            }
                        }
                        sleep(5000)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Every 3 seconds posts RefreshTask(fragment, 2) to the UI thread. Unlike cases 0 and
            // 11 there is no attached check; only a null activity skips the post.
            6 -> {
                val fragment = target as HIS019WRF_V3Fragment
                super.run()
                while (!stopped) {
                    try {
                        sleep(3000)
                        // stopped is checked again after waking, so a stop flagged during the
                        // sleep without an interrupt posts no further refresh.
                        if (!stopped) {
                            AppUtils.getBaseActivity(fragment)?.runOnUiThread(RefreshTask(fragment, 2))
                        }
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Every 250 ms posts an EventMsg with mode "multi" and action UPDATE_WORK_TIME on the
            // default EventBus, so subscribers receive about four updates a second. target is used
            // only for the log tag.
            7 -> {
                super.run()
                while (!stopped) {
                    try {
                        sleep(250)
                        val msg = EventMsg()
                        msg.mode = "multi"
                        msg.action = Action.UPDATE_WORK_TIME
                        EventBus.getDefault().post(msg)
                    } catch (e: InterruptedException) {
                        // target must be a TiCoreControllerFragment when the interrupt arrives, or
                        // this cast throws. The break ends the loop; this branch never sets
                        // stopped itself.
                        Logger2.logDebug((target as TiCoreControllerFragment?)!!.TAG, "isInterrupt")
                        break
                    }
                }
            }
            // Every 5 seconds sends empty message 1 to the fragment's refreshTask handler.
            8 -> {
                val fragment = target as TiCoreControllerPortFragment
                super.run()
                while (!stopped) {
                    try {
                        sleep(5000)
                        // refreshTask must be non-null on every round, or the !! throws and ends
                        // the thread. The first message goes out 5 seconds after start.
                        fragment.refreshTask!!.sendEmptyMessage(1)
                    } catch (e: InterruptedException) {
                        // There is no break here. The loop ends because interrupt() set stopped
                        // before it woke this sleep.
                        Logger2.logDebug(fragment.TAG, "PlanThread is interrupt")
                    }
                }
            }
            // Same 250 ms UPDATE_WORK_TIME broadcast as case 7, using ControllerFragment's TAG
            // when interrupted.
            9 -> {
                super.run()
                while (!stopped) {
                    try {
                        sleep(250)
                        val msg = EventMsg()
                        msg.mode = "multi"
                        msg.action = Action.UPDATE_WORK_TIME
                        EventBus.getDefault().post(msg)
                    } catch (e: InterruptedException) {
                        Logger2.logDebug((target as ControllerFragment?)!!.TAG, "isInterrupt")
                        break
                    }
                }
            }
            // Same broadcast again, using HTV113FRF_V4Fragment's TAG when interrupted.
            10 -> {
                super.run()
                while (!stopped) {
                    try {
                        sleep(250)
                        val msg = EventMsg()
                        msg.mode = "multi"
                        msg.action = Action.UPDATE_WORK_TIME
                        EventBus.getDefault().post(msg)
                    } catch (e: InterruptedException) {
                        Logger2.logDebug((target as HTV113FRF_V4Fragment?)!!.TAG, "isInterrupt")
                        break
                    }
                }
            }
            // Every 5 seconds, while the fragment is attached, posts
            // Hwg004wrfUpdateAction(fragment, 2). Like case 0 it uses SystemClock.sleep, so a stop
            // takes effect only after the current 5-second wait ends.
            11 -> {
                val fragment = target as HWG004WRFFragment
                super.run()
                while (!stopped) {
                    SystemClock.sleep(5000)
                    if (fragment.isAttachedToActivity()) {
                        AppUtils.getBaseActivity(fragment)?.runOnUiThread(Hwg004wrfUpdateAction(fragment, 2))
                    }
                }
            }
            // Handler polling: every 5 seconds sends empty message 1 to subDeviceCallback. Cases
            // 16, 19, 20, 22, 24 and 25 follow the same pattern with other targets and handler
            // fields.
            12 -> {
                val fragment = target as GatewayFragment?
                while (!stopped) {
                    try {
                        sleep(5000)
                        // Both the fragment and its handler must be non-null, or the !! throws and
                        // ends the thread. The first message goes out 5 seconds after start, not
                        // immediately.
                        fragment!!.subDeviceCallback!!.sendEmptyMessage(1)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Runs once: waits 10 seconds and, unless stopped in the meantime, posts
            // TaskRunner(fragment, 17) to the UI thread, and then the thread ends.
            13 -> {
                val fragment = target as GoogleMapFragment
                super.run()
                try {
                    if (!stopped) {
                        sleep(10000)
                        if (!stopped) {
                            AppUtils.getBaseActivity(fragment)?.runOnUiThread(TaskRunner(fragment, 17))
                        }
                    }
                } catch (e: InterruptedException) {
                    // An interrupt during the wait skips the post. stopped is not set here because
                    // interrupt() has already set it.
                    e.printStackTrace()
                }
            }
            // Below API level S, loops every 500 ms until Bluetooth is on and location permission
            // is granted, then dismisses the activity's Bluetooth dialog and stops. At API level S
            // or higher it returns at once.
            14 -> {
                val fmain = target as RalnoLixBaseActivity
                super.run()
                try {
                    while (!stopped) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // Returning here ends the thread on the first round without touching
                            // any dialog.
                            return
                        }
                        if (BleManager.instance.isBluetoothEnabled) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                val hasLocationPermission = LocationPermissionCheck.check(fmain)
                                if (hasLocationPermission) {
                                    // Both conditions are met, so the dialog is dismissed from
                                    // this background thread. stopped is set so no further request
                                    // is shown.
                                    fmain.dismissBluetoothDialog()
                                    stopped = true
                                    break
                                }
                            }
                        }
                        // Reached when Bluetooth is off, or when it is on but permission is
                        // missing. With Bluetooth off nothing is shown. With it on,
                        // DialogRequestHelper.show is called again on every 500 ms round until
                        // permission is granted.
                        if (BleManager.instance.isBluetoothEnabled) {
                            DialogRequestHelper.show(
                                fmain.hostContext,
                                ActivityActionCallback(fmain, 2)
                            )
                        }
                        // This 500 ms interval decides how quickly a newly granted permission is
                        // noticed.
                        sleep(500)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Keeps BLE scanning in step with the controller state. On each 500 ms round while the
            // state is STATE_SCAN, it starts a scan if Bluetooth is on and none is running, and
            // stops a running scan if Bluetooth is off.
            15 -> {
                val fscan = target as BleDeviceController
                val workerScan = fscan.bleManager
                super.run()
                try {
                    while (!stopped) {
                        // At API level S and higher, every entry in requiredPermissions must be
                        // granted before any scan call. Until then the round only sleeps and
                        // retries.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val requiredPermissions = fscan.requiredPermissions
                            var allOk = true
                            for (perm in requiredPermissions) {
                                // 0 means the permission is granted
                                if (androidx.core.content.ContextCompat.checkSelfPermission(RalnolixApp.getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                                    allOk = false
                                    break
                                }
                            }
                            // continue skips both the scan logic and the sleep at the end of the
                            // loop, which is why this path sleeps first.
                            if (!allOk) {
                                sleep(500)
                                continue
                            }
                        }
                        // In any other state the round changes nothing, so a scan that is already
                        // running is left as it is.
                        if (fscan.state == BleState.STATE_SCAN) {
                            if (workerScan.isBluetoothEnabled) {
                                if (!workerScan.isScanning()) {
                                    // A stop that arrives just before this call keeps one more
                                    // scan from being started after the thread was asked to stop.
                                    if (this.stopped) return
                                    workerScan.startLeScan()
                                }
                            } else if (workerScan.isScanning()) {
                                workerScan.stopScan()
                                if (this.stopped) return
                            }
                        }
                        sleep(500)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Same handler polling as case 12: sends message 1 to the dialog's pendingAction every
            // 5 seconds.
            16 -> {
                val dialog = target as SubDeviceDialog?
                while (!stopped) {
                    try {
                        sleep(5000)
                        dialog!!.pendingAction!!.sendEmptyMessage(1)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Counts down loadingDialog.count by one every 500 ms and sends message 0 to the
            // dialog's handler when it reaches zero. Example: a count of 6 sends the message about
            // 3 seconds after start. A count already at 0 exits without sending anything.
            17 -> {
                val loadingDialog = target as LoadingDialog
                super.run()
                try {
                    // The loop test reads count without the lock. Only the decrement and the zero
                    // test below run under the lock.
                    while (!stopped && loadingDialog.count > 0) {
                        sleep(500)
                        // The decrement and the zero test run together under the dialog's lock.
                        // The message is therefore sent by the round that moves count from 1 to 0.
                        synchronized(loadingDialog.lock) {
                            --loadingDialog.count
                            if (loadingDialog.count == 0) {
                                loadingDialog.handler!!.sendEmptyMessage(0)
                            }
                        }
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Same countdown as case 17 on BottomDialog, sending message 0 to its handler when
            // count reaches zero.
            18 -> {
                val bottomDialog = target as BottomDialog
                super.run()
                try {
                    while (!stopped && bottomDialog.count > 0) {
                        sleep(500)
                        synchronized(bottomDialog.lock) {
                            --bottomDialog.count
                            if (bottomDialog.count == 0) {
                                bottomDialog.handler.sendEmptyMessage(0)
                            }
                        }
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Same handler polling as case 12: sends message 1 to mainHandler every 5 seconds.
            19 -> {
                val fragment = target as SpInfoFragment?
                while (!stopped) {
                    try {
                        sleep(5000)
                        fragment!!.mainHandler!!.sendEmptyMessage(1)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Same handler polling: sends message 1 to dispatchHandler every 5 seconds.
            20 -> {
                val fragment = target as SpRoomFragment?
                while (!stopped) {
                    try {
                        sleep(5000)
                        fragment!!.dispatchHandler.sendEmptyMessage(1)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Every 3 seconds, while the fragment has no mainDevice, posts an EventMsg targeted at
            // HomeFragment with action UPDATE_HOME. Once mainDevice is set, the rounds stop
            // posting, but the loop keeps running until it is interrupted.
            21 -> {
                val fragment = target as AddMainDeviceApFragment
                super.run()
                while (!stopped) {
                    try {
                        sleep(3000)
                        if (fragment.mainDevice == null) {
                            val msg = EventMsg()
                            msg.target = "HomeFragment"
                            msg.action = Action.UPDATE_HOME
                            EventBus.getDefault().post(msg)
                            Logger2.logDebug("CheckResultThread", "CheckResultThread UPDATE_HOME")
                        }
                    } catch (e: InterruptedException) {
                        Logger2.logDebug("CheckResultThread", "CheckResultThread InterruptedException")
                        stopped = true
                        break
                    }
                }
            }
            // Same handler polling: sends message 1 to alarmListener every 5 seconds.
            22 -> {
                val fragment = target as AlarmListFragment?
                while (!stopped) {
                    try {
                        sleep(5000)
                        fragment!!.alarmListener.sendEmptyMessage(1)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Hands off to preloadMonths, which has its own loop and exception handling. The
            // thread ends when it returns.
            23 -> {
                preloadMonths()
                return
            }
            // Same handler polling: sends message 1 to updateTask every 5 seconds.
            24 -> {
                val fragment = target as PlanFragment?
                while (!stopped) {
                    try {
                        sleep(5000)
                        fragment!!.updateTask!!.sendEmptyMessage(1)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Same handler polling: sends message 1 to refreshTask every 5 seconds.
            25 -> {
                val fragment = target as TimerFragment?
                while (!stopped) {
                    try {
                        sleep(5000)
                        fragment!!.refreshTask.sendEmptyMessage(1)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
            // Runs once: after 3 seconds, unless stopped, resets the fragment's retryCount to 0
            // under its lock, and then the thread ends.
            26 -> {
                val fragment = target as WaterCorrectionFragment?
                super.run()
                try {
                    sleep(3000)
                    if (!stopped) {
                        // The reset holds the fragment's lock, so it cannot interleave with other
                        // updates made under the same lock.
                        synchronized(fragment!!.lock) {
                            fragment.retryCount = 0
                        }
                    }
                } catch (e: InterruptedException) {
                    // An interrupt during the wait skips the reset.
                    e.printStackTrace()
                    stopped = true
                }
            }
            else -> {
                // Any taskType not matched above, including negative values and values over 26,
                // lands here and needs an HCC018FRFFragment. It runs the same day-change check as
                // case 1 on indoorPanel's statusTime. The result goes into useDisplayValue, and a
                // change posts FragmentAction(fragment, 2).
                val fragment = target as HCC018FRFFragment
                while (!stopped) {
                    try {
                        val mainPanel = fragment.mainPanel
                        if (mainPanel != null && fragment.indoorPanel != null && mainPanel.isTakeOn) {
                            val indoorPanel = fragment.indoorPanel
                            if (indoorPanel != null && indoorPanel.isTakeOn) {
                                val currentTime = System.currentTimeMillis()
                                val calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome!!.timeZone))
                                calendar.timeInMillis = currentTime
                                val year1 = calendar.get(Calendar.YEAR)
                                val month1 = calendar.get(Calendar.MONTH) + 1
                                val day1 = calendar.get(Calendar.DAY_OF_MONTH)
                                calendar.timeInMillis = fragment.indoorPanel?.statusTime ?: 0L
                                val year2 = calendar.get(Calendar.YEAR)
                                val month2 = calendar.get(Calendar.MONTH) + 1
                                val day2 = calendar.get(Calendar.DAY_OF_MONTH)
                                val useDisplayValueFlag = if (year1 == year2 && month1 == month2 && day1 == day2) false else true
                                if (useDisplayValueFlag != fragment.useDisplayValue) {
                                    fragment.useDisplayValue = useDisplayValueFlag
                                    if (fragment.isAttachedToActivity()) {
                                        AppUtils.getBaseActivity(fragment)?.runOnUiThread(FragmentAction(fragment, 2))
                                    }
                                }
                            }
                        }
                        sleep(5000)
                    } catch (e: InterruptedException) {
                        stopped = true
                        break
                    }
                }
            }
        }
    }

    /**
     * Fills monthCache with plan lists for the months after fragment.selectedKey, repeating every
     * 1.5 seconds. Keys are six-character strings, four year digits followed by two month digits.
     * Because the width is fixed, comparing them as strings orders them by date.
     */
    private fun preloadMonths() {
        val fragment = target as Plan801CalendarFragment
        super.run()
        try {
            while (!stopped) {
                // An empty selectedKey skips this pass. A null one throws and ends the thread,
                // since only the two exceptions below are caught.
                if (fragment.selectedKey!!.isNotEmpty()) {
                    // index counts cached keys that are later than the selected month, stopping at
                    // 3. If three or more later months are already cached, the pass computes
                    // nothing.
                    var index = 0
                    val preloadList = fragment.monthCache
                    for (key in preloadList.keys) {
                        // Example: if only the two months after the selected one are cached, index
                        // ends at 2, which is below 3, so a preload runs.
                        if (key.compareTo(fragment.selectedKey!!) > 0) {
                            index++
                        }
                        if (index >= 3) break
                    }
                    if (index < 3) {
                        val count = 12
                        // The walk covers index + 12 months after the selected one; with index 2
                        // it steps through 14 months. Each step parses the previous key, and
                        // months already cached are skipped, so repeated passes do not recompute
                        // them.
                        val maxCount = index + count
                        var tempKey = fragment.selectedKey
                        for (i in 1..maxCount) {
                            val year = tempKey!!.substring(0, 4).toInt()
                            val month = tempKey.substring(4, 6).toInt()

                            var newYear: Int
                            var newMonth: Int

                            // Month 12 rolls over to month 1 of the next year. Any other month
                            // simply adds one.
                            if (month < 12) {
                                newMonth = month + 1
                                newYear = year
                            } else {
                                newMonth = 1
                                newYear = year + 1
                            }

                            // The month is zero-padded to two digits so the key keeps its fixed
                            // width. For example, newMonth 9 gives "09" and newMonth 10 gives
                            // "10".
                            tempKey = newYear.toString() + (if (newMonth < 10) "0$newMonth" else newMonth.toString())
                            // This lookup runs without cacheLock. computeMonthPlans also runs
                            // outside the lock, so the lock is held only for the map write below.
                            if (fragment.monthCache[tempKey] == null) {
                                // Checked before each month's computation, so a stop takes effect
                                // between months rather than after the whole walk.
                                if (stopped) return
                                Logger2.logDebug(fragment.TAG, "异步：dealMonthData($newYear,$newMonth)")
                                val planList = fragment.computeMonthPlans(newYear, newMonth)
                                synchronized(fragment.cacheLock) {
                                    fragment.monthCache[tempKey] = planList
                                }
                            }
                        }
                    }
                }
                // After each pass the thread waits 1.5 seconds and checks again, so a change to
                // selectedKey starts a new preload within about that time.
                sleep(1500)
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }
}
