/*
 * A background thread that checks condition every intervalMillis until it returns true or
 * totalMillis is used up. Only running out of time calls onFinished. A true condition or an
 * interrupt ends the thread silently.
 */
package app.util2;

import android.os.SystemClock;

public final class TimedPoller extends Thread {
    public final app.callback.Callback2 condition;
    public final long intervalMillis;
    public final app.callback.Callback2 onFinished;
    public long remainingMillis;
    public volatile boolean stopped;
    public final long totalMillis;

    public TimedPoller(long totalMillis, long intervalMillis, app.callback.Callback2 condition, app.callback.Callback2 onFinished) {
        this.totalMillis = totalMillis;
        this.intervalMillis = intervalMillis;
        this.condition = condition;
        this.onFinished = onFinished;
        this.remainingMillis = totalMillis;
    }

    @Override // java.lang.Thread
    public final void interrupt() {
        // SystemClock.sleep ignores interrupts, so a stop takes effect at the next loop check,
        // after the current sleep finishes.
        super.interrupt();
        this.stopped = true;
    }

    @Override
    public final void run() {
        // With totalMillis 1000 and intervalMillis 300, checks happen at 1000, 700, 400 and 100 ms
        // remaining, and onFinished follows about 1200 ms of sleep. intervalMillis must be
        // positive, or remainingMillis never falls.
        while (this.remainingMillis > 0) {
            if (this.stopped) {
                return;
            }
            app.callback.Callback2 callback2 = this.condition;
            if (callback2 != null && ((Boolean) callback2.invoke()).booleanValue()) {
                this.stopped = true;
                return;
            } else {
                SystemClock.sleep(this.intervalMillis);
                this.remainingMillis -= this.intervalMillis;
            }
        }
        if (this.stopped) {
            return;
        }
        this.onFinished.invoke();
    }
}
