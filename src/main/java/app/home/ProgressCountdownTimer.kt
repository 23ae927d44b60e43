/*
 * Drives a CountDownProgress widget from a CountDownTimer that ticks every 10 ms. Each tick writes
 * the remaining seconds, the label and the filled fraction, then redraws the widget. onFinish
 * shows 0, makes the small circles transparent and paints the default circle in the progress
 * colour. Both callbacks invoke onComplete only when the widget has a listener.
 */
package app.home

import android.os.CountDownTimer
import app.util2.Logger2
import app.callback.Callback2
import com.lorrotor.ralnolix.ui.widget.CountDownProgress

class ProgressCountdownTimer(
    @JvmField val progress: CountDownProgress,
    @JvmField val onComplete: Callback2,
    remaining: Long,
) : CountDownTimer(remaining, 10L) {

    override fun onFinish() {
        progress.text = "0"
        progress.smallCirclePaint.setColor(progress.resources.getColor(android.R.color.transparent))
        progress.smallCircleSolidPaint.setColor(progress.resources.getColor(android.R.color.transparent))
        progress.defaultCirclePaint.setColor(progress.progressColor)
        progress.invalidate()

        val s = progress
        if (s.hasListener) {
            Logger2.logError2(s.id, "listener")
            s.remainingSeconds = 0L
            onComplete.invoke()
        }
    }

    override fun onTick(millis: Long) {
        val s = progress
        // Integer division after adding 10 ms; millis 2995 shows 3005 / 1000 = 3.
        s.remainingSeconds = (millis + 10) / 1000
        s.text = ((millis + 10) / 1000).toString()
        // With totalMillis 5000 and millis 2490, fraction is 1 - 2500/5000 = 0.5.
        s.fraction = 1.0f - (millis + 10 - 0.0f) / progress.totalMillis
        s.invalidate()

        val s2 = progress
        if (s2.hasListener && s2.fraction >= 1.0f) {
            Logger2.logError2(s2.id, "listener1")
            s2.remainingSeconds = 0L
            onComplete.invoke()
        }
    }
}
