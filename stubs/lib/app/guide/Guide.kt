// Stand-in for the unserved newbie-guide overlay library: the guide on screen.
// Own code written from the callers; called members only.
package app.guide

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import guide.GuideBuilder
import guidepage.GuideConfig

/**
 * Shows the builder's steps one after another over the activity's content: a dimmed layer with
 * the step's areas cut out and the step's layout on top. dismiss() moves to the next step, and
 * after the last one the guide is gone.
 */
class Guide(val builder: GuideBuilder) {
    private var index = -1
    private var layer: FrameLayout? = null

    fun show() = showStep(0)

    fun dismiss() {
        val content = builder.activity?.findViewById<ViewGroup>(android.R.id.content)
        layer?.let { content?.removeView(it) }
        layer = null
        showStep(index + 1)
    }

    private fun showStep(next: Int) {
        val activity = builder.activity ?: return
        val step = builder.steps.getOrNull(next) ?: return
        index = next
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val overlay = StepLayer(activity, step)
        overlay.setOnTouchListener { _, event ->
            if (step.hasShadow && event.action == MotionEvent.ACTION_UP) dismiss()
            true
        }
        val view = LayoutInflater.from(activity).inflate(step.layoutRes, overlay, false)
        overlay.addView(view)
        for (id in step.padding) view.findViewById<android.view.View>(id)?.setOnClickListener { dismiss() }
        content.addView(overlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layer = overlay
        step.listener?.onLayoutInflated(view, this)
    }

    private class StepLayer(context: android.content.Context, val step: GuideConfig) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

        init {
            setWillNotDraw(false)
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.argb(0xB3, 0, 0, 0))
            val location = IntArray(2)
            getLocationOnScreen(location)
            for (target in step.targets) {
                val area = target.rect ?: continue
                val local = RectF(area).apply { offset(-location[0].toFloat(), -location[1].toFloat()) }
                canvas.drawRoundRect(local, target.radius.toFloat(), target.radius.toFloat(), paint)
            }
        }
    }
}
