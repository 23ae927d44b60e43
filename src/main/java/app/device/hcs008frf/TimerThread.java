/*
 * A Thread subclass whose run method picks one loop from the kind number fixed at construction,
 * and casts the stored target to the type that kind expects. Countdown kinds sleep one second per
 * step and lower counter, then either invoke the target once at zero or post each remaining value
 * to a fragment Handler. Counting kinds raise counter and post progress or UI work. Stopping goes
 * through the volatile stopRequested flag, which interrupt sets and every loop checks. A kind
 * paired with a target of another type makes the cast in run throw ClassCastException.
 */
package app.device.hcs008frf;

import app.async.TaskRunnable;
import app.callback.Callback2;
import app.device.FirmwareTask;
import app.device3.BleActionHandler;
import app.device3.DeviceTaskRunnable;
import errors.ExceptionFormatter;

import app.util2.AppUtils;
import app.util2.Logger2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.lorrotor.ralnolix.base.BaseMvpFragment;
import com.lorrotor.ralnolix.bean.DevicePanel;
import com.lorrotor.ralnolix.bean.SubDevice;
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRegisterVerifyCodeFragment;
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRetrieveVerifyCodeFragment;
import com.lorrotor.ralnolix.ui.fragment.account.BindAccountRetrieveVerifyCodeFragment;
import com.lorrotor.ralnolix.ui.fragment.account.BindVerifyCodeFragment;
import com.lorrotor.ralnolix.ui.fragment.account.GuestCompleteVerifyCodeFragment;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment;
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment;
import com.lorrotor.ralnolix.ui.fragment.home.RoomFragment;
import com.lorrotor.ralnolix.ui.fragment.login.RegisterVerifyCodeFragment;
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveVerifyCodeFragment;

/** Worker thread whose loop is selected by {@link #kind}: countdowns, periodic refreshes and delayed callbacks. */
public final class TimerThread extends Thread {
    /**
     * Holds seconds left for the countdown kinds and ticks so far for the counting kinds; a
     * constructor that does not set it leaves it at 0.
     */
    public int counter;
    public final Object target;
    /**
     * Volatile so that a write made by interrupt on another thread is seen by the loop in run
     * without further locking.
     */
    public volatile boolean stopRequested;

    public final int kind;

    /**
     * Leaves counter at 0. With a countdown kind such as 4, the first tick keeps it at 0 and posts
     * message 1 with arg1 0 and then message 2.
     */
    public TimerThread(BaseMvpFragment target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    /**
     * Starts counter at 60 whatever the flag says. With kind 4 the first post after one second
     * carries 59, and the post of 0 together with message 2 comes about 60 seconds in.
     */
    public TimerThread(BaseMvpFragment target, int kind, boolean withCountdown) {
        super();
        this.kind = kind;
        this.target = target;
        counter = 60;
    }

    /**
     * Starts counter at 30; kinds 6 and 8 then wait 30 one-second sleeps before calling run on the
     * handler.
     */
    public TimerThread(BleActionHandler target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        counter = 30;
    }

    /**
     * Starts counter at 90, so a countdown kind runs for about 90 one-second steps.
     */
    public TimerThread(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        counter = 90;
    }

    /**
     * Fixes kind 3 with counter 1, so the first message sent carries arg1 1, then 2, then 3, one
     * per second.
     */
    public TimerThread(RoomFragment target) {
        super();
        kind = 3;
        this.target = target;
        counter = 1;
    }

    /**
     * Fixes kind 2 with counter 5: five one-second sleeps, then task.invoke.
     */
    public TimerThread(FirmwareTask target) {
        super();
        kind = 2;
        this.target = target;
        counter = 5;
    }

    /**
     * Fixes kind 9 with the caller's delay. A counter of 0 or less skips the wait, so invoke runs
     * at once unless a stop was already requested.
     */
    public TimerThread(FirmwareTask target, int counter) {
        super();
        kind = 9;
        this.target = target;
        this.counter = counter;
    }

    /**
     * A null seconds value gives the default of 6, so the callback fires after about six seconds.
     */
    public TimerThread(Integer seconds, Callback2 target) {
        super();
        kind = 10;
        this.target = target;
        counter = seconds != null ? seconds.intValue() : 6;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                HCS008FRFFragment activity = (HCS008FRFFragment) target;
                String TAG = activity.getTAG();
                Handler handler = activity.uiHandler;
                // No Runnable was passed to the Thread constructor, so super.run() returns at once
                // and the loop below does the work.
                super.run();
                while (!stopRequested) {
                    try {
                        Thread.sleep(3000);
                        if (stopRequested) break;
                        // counter alternates parity on each 3-second tick. Starting from 0, the
                        // first tick makes it 1 and sends message 4, the next makes it 2 and sends
                        // message 3, and so on.
                        if (++counter % 2 == 0) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                        // UI work is posted only while the fragment is active and still has a host
                        // activity; a null activity skips this tick.
                        if (activity.isActive) {
                            Activity hostActivity = AppUtils.getBaseActivity(activity);
                            if (hostActivity != null) {
                                hostActivity.runOnUiThread(new DispatchRunnable(0, this, activity));
                            }
                        }
                    } catch (InterruptedException e) {
                        int defaultValue = HCS008FRFFragment.DEFAULT_VALUE;
                        Logger2.log(TAG, "isInterrupt");
                        break;
                    } catch (Exception e) {
                        int defaultValue = HCS008FRFFragment.DEFAULT_VALUE;
                        Logger2.log(TAG, ExceptionFormatter.format(e));
                        break;
                    }
                }
                return;
            }
            case 1: {
                super.run();
                while (!stopRequested) {
                    SystemClock.sleep(1000);
                    // The fragment and its handler are read again on every pass, so the loop picks
                    // up any change to those fields.
                    ControllerPortFragment activity = (ControllerPortFragment) target;
                    Handler refreshTask = activity.refreshTask;
                    // counter advances only while the remaining time is shown, so paused seconds
                    // do not count toward the 5-tick cycle.
                    if (activity.getShowingRemainTime()) {
                        int next = ++counter;
                        // Acts on every fifth tick. A multiple of 10 sends message 1. For 5, 15 or
                        // 25, message 2 is sent only if the port has a next plan time and the
                        // panel is absent or reports bat other than 3. Otherwise message 1 is
                        // sent.
                        if (next % 5 == 0) {
                            if (next % 2 == 0) {
                                refreshTask.sendEmptyMessage(1);
                            } else {
                                SubDevice subDevice = activity.getSubDevice();
                                if (subDevice != null && subDevice.getPortNextPlanTime(activity.getPort()).length() > 0) {
                                    DevicePanel panel = activity.getSubDevicePanel();
                                    if (panel == null || panel.getBat() != 3) {
                                        refreshTask.sendEmptyMessage(2);
                                        // Skips the fallback message 1 below, so at most one
                                        // message goes out per tick.
                                        continue;
                                    }
                                }
                                refreshTask.sendEmptyMessage(1);
                            }
                        }
                    }
                }
                return;
            }
            case 2:
            case 9:
            case 16: {
                FirmwareTask task = (FirmwareTask) target;
                // A stop request is checked before every one-second step, so a stopped countdown
                // never reaches invoke.
                while (counter > 0) {
                    if (stopRequested) return;
                    SystemClock.sleep(1000L);
                    counter--;
                }
                // Rechecked after the loop because a stop can arrive during the last sleep, after
                // counter has already hit 0.
                if (!stopRequested) {
                    task.invoke();
                }
                return;
            }
            case 3: {
                RoomFragment activity = (RoomFragment) target;
                while (true) {
                    if (stopRequested) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                        Message message = new Message();
                        message.what = 1;
                        // The current value is sent before the increment, so the messages carry
                        // counter's starting value, then each value after it.
                        message.arg1 = counter;
                        activity.handler.sendMessage(message);
                        counter++;
                    } catch (InterruptedException e) {
                        // Setting the flag here ends the loop on its next check, even when the
                        // interrupt came without interrupt() setting the flag first.
                        stopRequested = true;
                    }
                }
                return;
            }
            case 4: {
                RegisterVerifyCodeFragment activity = (RegisterVerifyCodeFragment) target;
                Handler countdownHelper = activity.countdownHelper;
                super.run();
                // The loop also ends when the fragment clears countingDown, so the fragment can
                // stop the countdown without calling interrupt.
                while (activity.countingDown && !stopRequested) {
                    SystemClock.sleep(1000);
                    // counter never drops below 0. Once it is 0, each further second posts message
                    // 1 with 0 and message 2 again, until the fragment's flag or stopRequested
                    // ends the loop.
                    if (counter > 0) counter--;

                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = counter;
                    countdownHelper.sendMessage(msg);
                    if (counter == 0) {
                        countdownHelper.sendEmptyMessage(2);
                    }
                }
                return;
            }
            case 5: {
                RetrieveVerifyCodeFragment activity = (RetrieveVerifyCodeFragment) target;
                Handler countdownHandler = activity.countdownHandler;
                super.run();
                // Same countdown as kind 4, driven by getTimerStarted and countdownHandler:
                // message 1 carries the remaining seconds, and message 2 is sent at zero.
                while (activity.getTimerStarted() && !stopRequested) {
                    SystemClock.sleep(1000L);
                    if (counter > 0) {
                        counter--;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = counter;
                    countdownHandler.sendMessage(msg);
                    if (counter == 0) {
                        countdownHandler.sendEmptyMessage(2);
                    }
                }
                return;
            }
            case 6:
            case 8: {
                BleActionHandler activity = (BleActionHandler) target;
                // Counts down from the constructor's value, 30 for the BleActionHandler
                // constructor, then calls run once unless a stop was requested.
                while (counter > 0) {
                    if (stopRequested) {
                        return;
                    }
                    SystemClock.sleep(1000L);
                    counter--;
                }
                if (!stopRequested) {
                    activity.run();
                }
                return;
            }
            case 7: {
                DeviceTaskRunnable task = (DeviceTaskRunnable) target;
                // Same wait-then-invoke shape as kinds 2, 9 and 16, but the target is cast to
                // DeviceTaskRunnable.
                while (counter > 0) {
                    if (stopRequested) return;
                    SystemClock.sleep(1000L);
                    counter--;
                }
                if (!stopRequested) {
                    task.invoke();
                }
                return;
            }
            case 10: {
                Callback2 task = (Callback2) target;
                // Waits the given seconds, or 6 when none were given, then invokes the callback
                // once unless stopped.
                while (counter > 0) {
                    if (stopRequested) {
                        return;
                    }
                    SystemClock.sleep(1000L);
                    counter--;
                }
                if (!stopRequested) {
                    task.invoke();
                }
                return;
            }
            case 11: {
                SpRegisterVerifyCodeFragment activity = (SpRegisterVerifyCodeFragment) target;
                Handler countDownListener = activity.getCountDownListener();
                super.run();
                // Same countdown as kind 4, gated by isCountingDown and reported through the
                // handler from getCountDownListener.
                while (activity.isCountingDown() && !stopRequested) {
                    SystemClock.sleep(1000L);
                    if (counter > 0) {
                        counter--;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = counter;
                    countDownListener.sendMessage(msg);
                    if (counter == 0) {
                        countDownListener.sendEmptyMessage(2);
                    }
                }
                return;
            }
            case 12: {
                SpRetrieveVerifyCodeFragment activity = (SpRetrieveVerifyCodeFragment) target;
                Handler timerTask = activity.getTimerTask();
                super.run();
                // Same countdown as kind 4, gated by isCountdownStarted and reported through
                // getTimerTask.
                while (activity.isCountdownStarted() && !stopRequested) {
                    SystemClock.sleep(1000);
                    if (counter > 0) {
                        counter--;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = counter;
                    timerTask.sendMessage(msg);
                    if (counter == 0) {
                        timerTask.sendEmptyMessage(2);
                    }
                }
                return;
            }
            case 13: {
                BindAccountRetrieveVerifyCodeFragment activity = (BindAccountRetrieveVerifyCodeFragment) target;
                Handler resendTask = activity.resendTask;
                super.run();
                // Same countdown as kind 4, gated by the fragment's countdownStarted field and
                // reported through resendTask.
                while (activity.countdownStarted && !stopRequested) {
                    SystemClock.sleep(1000L);
                    if (counter > 0) {
                        counter--;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = counter;
                    resendTask.sendMessage(msg);
                    if (counter == 0) {
                        resendTask.sendEmptyMessage(2);
                    }
                }
                return;
            }
            case 14: {
                BindVerifyCodeFragment activity = (BindVerifyCodeFragment) target;
                Handler countDownTask = activity.countDownTask;
                super.run();
                // Same countdown as kind 4, gated by isCountingDown and reported through
                // countDownTask.
                while (activity.isCountingDown && !stopRequested) {
                    SystemClock.sleep(1000L);
                    if (counter > 0) {
                        counter--;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = counter;
                    countDownTask.sendMessage(msg);
                    if (counter == 0) {
                        countDownTask.sendEmptyMessage(2);
                    }
                }
                return;
            }
            case 15: {
                GuestCompleteVerifyCodeFragment activity = (GuestCompleteVerifyCodeFragment) target;
                Handler timerAction = activity.timerAction;
                super.run();
                // Same countdown as kind 4, gated by isTimerRunning and reported through
                // timerAction.
                while (activity.isTimerRunning && !stopRequested) {
                    SystemClock.sleep(1000L);
                    if (counter > 0) {
                        counter--;
                    }

                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = counter;
                    timerAction.sendMessage(msg);
                    if (counter == 0) {
                        timerAction.sendEmptyMessage(2);
                    }
                }
                return;
            }
            default: {
                // Reached for kind 0 only through the switch's own case, so this branch serves
                // every other unlisted kind.
                AddMainDeviceFragment activity = (AddMainDeviceFragment) target;
                super.run();
                while (!stopRequested) {
                    try {
                        Activity hostActivity = AppUtils.getBaseActivity(activity);
                        if (hostActivity != null) {
                            // The UI task is posted before the sleep, so the first post happens at
                            // once with counter at its starting value.
                            hostActivity.runOnUiThread(new TaskRunnable(6, activity, this));
                        }
                        Thread.sleep(1000L);
                        counter++;
                    } catch (InterruptedException e) {
                        // The interrupt is only printed and the loop goes on. The loop exits
                        // because interrupt sets stopRequested before interrupting for these
                        // kinds.
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    @Override
    public boolean isInterrupted() {
        if (kind == 0) {
            int defaultValue = HCS008FRFFragment.DEFAULT_VALUE;
        }
        // Gives Thread's own answer for every kind.
        return super.isInterrupted();
    }

    @Override
    public final void interrupt() {
        // Kinds 1 to 16 interrupt the thread first and then set the flag. Kind 0 and any other
        // unlisted kind set the flag first, so a loop woken by the interrupt already sees the stop
        // request. Loops that sleep with SystemClock.sleep are not woken by the interrupt and
        // notice the flag after their current second.
        switch (kind) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                super.interrupt();
                stopRequested = true;
                return;
            default:
                stopRequested = true;
                super.interrupt();
        }
    }
}
