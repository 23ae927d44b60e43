package testkit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.io.File
import java.io.FileOutputStream

/**
 * Faults of a shown window (an activity's or a dialog's root): each shown control (clickable, or a text
 * with words) that is 0 px, lies off the window outside a scrolling parent, or that a touch at its middle
 * does not reach because a view above it takes the touch. With -Dscreens=<dir> a picture of the window
 * (needs native graphics) and the list of its views with size and place are written there as <name>.png/.txt.
 */
fun screenFaults(root: View, name: String): List<String> {
    val faults = mutableListOf<String>()
    val lines = StringBuilder()
    val window = Rect(0, 0, root.width, root.height)
    fun visit(v: View, depth: Int, scrolled: Boolean) {
        if (v.visibility != View.VISIBLE) return
        val box = boxInWindow(v)
        val label = label(v)
        lines.append("  ".repeat(depth)).append(label).append(' ').append(box.toShortString()).append('\n')
        val control = v.hasOnClickListeners() || v.isClickable && v !is ViewGroup || v is TextView && !v.text.isNullOrBlank()
        if (control && v.id != View.NO_ID) {
            when {
                v.width == 0 || v.height == 0 -> faults += "$name: $label is ${v.width}x${v.height} px"
                !scrolled && !window.contains(box) -> faults += "$name: $label at ${box.toShortString()} leaves the window"
                v.isClickable && window.contains(box.centerX(), box.centerY()) -> {
                    val hit = touchTarget(root, box.centerX().toFloat(), box.centerY().toFloat())
                    if (hit != null && hit !== v && !isInside(hit, v) && !isInside(v, hit)) {
                        faults += "$name: a touch on $label reaches ${label(hit)}"
                    }
                }
            }
        }
        if (v is ViewGroup) {
            val scrolling = scrolled || v is ScrollView || v is NestedScrollView || v is HorizontalScrollView ||
                v is AbsListView || v is RecyclerView || v is ViewPager
            for (i in 0 until v.childCount) visit(v.getChildAt(i), depth + 1, scrolling)
        }
    }
    visit(root, 0, false)
    System.getProperty("screens")?.let { dir ->
        File(dir).mkdirs()
        File(dir, "$name.txt").writeText(faults.joinToString("\n", postfix = "\n") + lines)
        val picture = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        FileOutputStream(File(dir, "$name.png")).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    return faults
}

/** Asserts the shown window has no fault (see screenFaults). */
fun assertUsable(root: View, name: String) {
    val faults = screenFaults(root, name)
    assertTrue(faults.joinToString("\n"), faults.isEmpty())
}

/**
 * A finger's tap at the middle of the view, sent to its window as touch events: fails when the view is 0 px,
 * off the window or under another view that takes the touch; the app drops clicks within 500 ms of the last.
 */
fun touch(view: View) {
    idle(510)
    val root = view.rootView
    val box = boxInWindow(view)
    val x = box.exactCenterX()
    val y = box.exactCenterY()
    assertTrue("${label(view)} is ${view.width}x${view.height} px", view.width > 0 && view.height > 0)
    assertTrue("${label(view)} at ($x, $y) is off the window", x < root.width && y < root.height && x >= 0 && y >= 0)
    val hit = touchTarget(root, x, y)
    assertTrue("a touch on ${label(view)} reaches ${hit?.let(::label)}", hit === view || hit != null && isInside(hit, view))
    val down = SystemClock.uptimeMillis()
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val event = MotionEvent.obtain(down, down + 50, action, x, y, 0)
        assertEquals(true, root.dispatchTouchEvent(event))
        event.recycle()
    }
    idle(300)
}

/** The view that takes a touch at (x, y) of the window: the top-most clickable one there, as Android hands touches down. */
private fun touchTarget(v: View, x: Float, y: Float): View? {
    if (v.visibility != View.VISIBLE) return null
    val box = boxInWindow(v)
    if (x < box.left || y < box.top || x >= box.right || y >= box.bottom) return null
    if (v is ViewGroup) {
        for (i in v.childCount - 1 downTo 0) touchTarget(v.getChildAt(i), x, y)?.let { return it }
    }
    return if (v.isClickable || v.isLongClickable) v else null
}

/** Where the view lies in its window. */
private fun boxInWindow(v: View): Rect {
    val at = IntArray(2).also { v.getLocationInWindow(it) }
    return Rect(at[0], at[1], at[0] + v.width, at[1] + v.height)
}

private fun isInside(inner: View, outer: View): Boolean {
    var p = inner.parent
    while (p is View) {
        if (p === outer) return true
        p = p.parent
    }
    return false
}

private fun label(v: View): String {
    val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("#${v.id}") else ""
    val text = (v as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"" + it.toString().take(24) + "\"" } ?: ""
    return v.javaClass.simpleName + (if (id.isEmpty()) "" else "/$id") + text
}
