package testkit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Swipes the list's first row left a third, slowly, so it settles open on its action; a frame draws it; the action at the row's right end is tapped. */
fun swipeOpenAndTapAction(list: RecyclerView) {
    ShadowLooper.idleMainLooper()
    val row = list.getChildAt(0)
    val y = row.top + row.height / 2f
    val w = list.width.toFloat()
    val t = SystemClock.uptimeMillis()
    fun touch(action: Int, x: Float, at: Long) = MotionEvent.obtain(at, at, action, x, y, 0).also { list.dispatchTouchEvent(it); it.recycle() }
    touch(MotionEvent.ACTION_DOWN, w - 10, t)
    for (i in 1..10) touch(MotionEvent.ACTION_MOVE, w - 10 - i * w / 30, t + i * 100L)
    touch(MotionEvent.ACTION_UP, w - 10 - w / 3, t + 1100)
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
    touch(MotionEvent.ACTION_DOWN, w - 5, t + 2000)
    touch(MotionEvent.ACTION_UP, w - 5, t + 2050)
    ShadowLooper.idleMainLooper()
}
