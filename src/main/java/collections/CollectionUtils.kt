package collections

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import java.io.EOFException
import java.io.InputStream

/** List copying helpers, a stream skip, and the status-bar icon mode the base activity probes once. */
object CollectionUtils {
    @JvmStatic fun <T> addAll(items: Iterable<T>, target: MutableCollection<in T>): Boolean = target.addAll(items)
    @JvmStatic fun <T> addAll(items: Array<out T>, target: MutableCollection<in T>): Boolean = target.addAll(items)
    @JvmStatic fun <T> addAllTo(items: Iterable<T>, target: MutableCollection<in T>): Boolean = target.addAll(items)
    @JvmStatic fun <T, C : MutableCollection<in T>> toCollection(items: Iterable<T>, target: C): C { target.addAll(items); return target }
    @JvmStatic fun <T> copyList(items: Iterable<T>, target: MutableCollection<in T>): Boolean = target.addAll(items)
    @JvmStatic fun <T> arrayListOf(vararg items: T): ArrayList<T> = kotlin.collections.arrayListOf(*items)
    @JvmStatic fun <T> toArrayList(items: Array<out T>): ArrayList<T> = kotlin.collections.arrayListOf(*items)
    @JvmStatic fun <T> arrayToList(items: Array<out T>): List<T> = items.asList()
    @JvmStatic fun <T> listOf(vararg items: T): List<T> = items.asList()
    @JvmStatic fun <T> toList(item: T): List<T> = kotlin.collections.listOf(item)
    @JvmStatic fun <T> toList(items: Iterable<T>): List<T> = items.toList()
    @JvmStatic fun validate(value: Any?) { requireNotNull(value) }

    /** Skips exactly [count] bytes or throws EOFException. */
    @JvmStatic fun skipFully(stream: InputStream, count: Long) {
        var left = count
        while (left > 0) {
            val skipped = stream.skip(left)
            if (skipped <= 0) {
                if (stream.read() == -1) throw EOFException()
                left--
            } else {
                left -= skipped
            }
        }
    }

    /** 0 not yet probed, 1 light (MIUI flags), 2 dark (Flyme flags), 3 the platform's light status bar. */
    @JvmStatic var statusBarMode = 0

    /** Dark status-bar icons through MIUI's window extra flags; false where the ROM has none. */
    @JvmStatic fun setLightStatusBar(window: Window?): Boolean {
        if (window == null) return false
        return try {
            val params = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params)
            window.javaClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                .invoke(window, flag, flag)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Dark status-bar icons through Flyme's window attribute flags; false where the ROM has none. */
    @JvmStatic fun setDarkStatusBar(window: Window?): Boolean {
        if (window == null) return false
        return try {
            val attributes = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val flags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            flags.isAccessible = true
            flags.setInt(attributes, flags.getInt(attributes) or darkFlag.getInt(null))
            window.attributes = attributes
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic fun setDefaultStatusBar(window: Window?) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
