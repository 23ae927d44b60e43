/*
 * Runs one of several queued background tasks, chosen by `kind`, with `target` and `argument` cast
 * to the types that kind expects. Kind 0 is a status tick for the HCS008FRF screen that either
 * subscribes to device status or only queries it, depending on server-adjusted time. Kinds 1 and
 * 13 wait briefly and then post an `AttributeCallback` to the UI thread. Kinds 10, 18, 19 and 21
 * send a style change through each screen's presenter. Kinds 22 and 23 refresh member data. A code
 * with no branch does nothing, because the `when` has no `else`.
 */
package app.device.hcs008frf

import app.device3.DeviceStatePresenter
import app.device3.DeviceStylePresenter
import app.device3.HIS019WRF_V3StylePresenter
import app.device3.MemberListPresenter
import app.dialog.WaterAmountDialog
import errors.ExceptionFormatter
import app.util2.AppUtils
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3StyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2StyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7StyleFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberSettingsFragment

class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val thread = target as TimerThread
                val fragment = argument as HCS008FRFFragment
                val tag = fragment.TAG
                try {
                    // Once the timer thread has been asked to stop, a pending tick does nothing.
                    if (!thread.stopRequested) {
                        // `apiTimeDiff` is in seconds, so it is scaled to milliseconds. For
                        // example, a difference of 2 adds 2000 ms to the local clock before the
                        // comparison.
                        val timestamp = System.currentTimeMillis() + Business.apiTimeDiff * 1000
                        Logger2.logError(tag, "timestamp:$timestamp, lastSubscribeTime:${fragment.lastRefreshTime}")
                        // Subscribes again once the adjusted time reaches `lastRefreshTime`;
                        // before that, it only polls state with the sub-device index and main ID.
                        if (timestamp >= fragment.lastRefreshTime) {
                            val deviceStatePresenter = fragment.getPresenter() as DeviceStatePresenter
                            val mainId = fragment.mainDeviceId
                            val subIndex = fragment.subDeviceIndex
                            val mainDevice = fragment.mainDevice
                            val iotId = mainDevice?.iotId
                            // With no main device or no `iotId`, the subscribe is skipped for this
                            // tick.
                            if (iotId != null) {
                                deviceStatePresenter.subscribeDeviceStatus(
                                    subIndex,
                                    mainId,
                                    iotId
                                )
                            }
                        } else {
                            val deviceStatePresenter = fragment.getPresenter() as DeviceStatePresenter
                            val mainId = fragment.mainDeviceId
                            deviceStatePresenter.queryDeviceState(fragment.subDeviceIndex, mainId)
                        }
                    }
                } catch (e: Exception) {
                    // Any failure in the tick, including a failed cast of the presenter, is logged
                    // and swallowed, so the task never throws out of `run`.
                    Logger2.logError(tag, ExceptionFormatter.format(e))
                }
            }
            1 -> {
                val fragment = target as HCS008FRFWarningFragment
                val dialog = argument as WaterAmountDialog
                // The 100 ms sleep blocks whichever thread runs this task. If the fragment has no
                // base activity, the callback is never posted.
                Thread.sleep(100L)
                AppUtils.getBaseActivity(fragment)?.runOnUiThread(
                    AttributeCallback(dialog, fragment, 0)
                )
            }
            10 -> {
                val fragment = target as HIS019WRF_V3StyleFragment
                val style = argument as String
                // The four style kinds all skip when the main device is unknown. Each one passes a
                // different field of its fragment as the current style.
                val mainDevice = fragment.mainDevice
                if (mainDevice != null) {
                    val presenter = fragment.getPresenter() as HIS019WRF_V3StylePresenter
                    presenter.setDeviceStyle(fragment.styleConfig, mainDevice, style)
                }
            }
            13 -> {
                val fragment = target as HTV113FRF_V4AutoFlushingFragment
                val dialog = argument as WaterAmountDialog
                // Same delayed hand-off as kind 1, but it uses callback kind 1 with the
                // auto-flushing fragment.
                Thread.sleep(100L)
                AppUtils.getBaseActivity(fragment)?.runOnUiThread(
                    AttributeCallback(dialog, fragment, 1)
                )
            }
            18 -> {
                val fragment = target as HWG004WRFStyleFragment
                val style = argument as String
                val mainDevice = fragment.mainDevice
                if (mainDevice != null) {
                    val presenter = fragment.getPresenter() as DeviceStylePresenter
                    presenter.setDeviceStyle(fragment.styleConfig, mainDevice, style)
                }
            }
            19 -> {
                val fragment = target as HWS019WRF_V2StyleFragment
                val style = argument as String
                val mainDevice = fragment.mainDevice
                if (mainDevice != null) {
                    val presenter = fragment.getPresenter() as DeviceStylePresenter
                    presenter.setDeviceStyle(fragment.weatherStyle, mainDevice, style)
                }
            }
            21 -> {
                val fragment = target as HWS388WRF_V7StyleFragment
                val style = argument as String
                val mainDevice = fragment.mainDevice
                if (mainDevice != null) {
                    val presenter = fragment.getPresenter() as DeviceStylePresenter
                    presenter.setDeviceStyle(fragment.styleString, mainDevice, style)
                }
            }
            22 -> {
                val hid = target as String
                val fragment = argument as MemberListFragment
                // `!!` throws if no setting home is selected. Members are fetched again only when
                // the event is for that same home.
                val currentHome = Business.mSettingHome!!
                if (hid == currentHome.hid) {
                    val presenter = fragment.getPresenter() as MemberListPresenter
                    presenter.fetchMembers(false)
                }
            }
            23 -> {
                val fragment = target as MemberSettingsFragment
                val event = argument as EventMsg
                // This is an unchecked cast: a list of another element type is only caught later,
                // when an element is read.
                val members = event.data1 as ArrayList<Member>
                fragment.members = members
                var found = false
                val iterator = members.iterator()
                // The loop does not stop at a match, so if several members share the uid, the last
                // one is kept.
                while (iterator.hasNext()) {
                    val member = iterator.next()
                    if (member.uid == fragment.member?.uid) {
                        fragment.member = member
                        found = true
                    }
                }
                if (found) {
                    fragment.refreshView()
                } else {
                    // When the current member is no longer in the list, the screen returns to
                    // `MainFragment` instead of refreshing.
                    fragment.popBackStack(MainFragment::class.java)
                }
            }
        }
    }
}
