package app.core

import app.bledata.BleDpDataType
import sheet.SheetStateApplier
import data.Holder
import check.Guard
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.util.Log
import android.view.View
import app.graphics.BlendModes
import com.facebook.soloader.y_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.layout.ForegroundSpan
import options.DecodeOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import resource.ResourceClassProvider
import loader.LibraryLoader
import memory.ByteArrayPool
import bytes.ByteArrayValue
import transcode.BitmapProcessor
import kotlin.math.max

/**
 * ByteBuffer2 members moved out verbatim: library internals (Fresco pools, SoLoader, bottom-sheet
 * state, Compose drawing) that nothing in the app constructs. See build-excluded.txt.
 */
class ByteBuffer2LibraryCases: LibraryLoader, SheetStateApplier, BitmapProcessor {
    @JvmField var values: Any? = null
    @JvmField var len: Int = 0
    // Presets: 8 = 256 object slots, 11 = five recorded apk paths, 16 = JPEG at quality 100
    constructor(preset: Int) {
        when (preset) {
            8 -> values = arrayOfNulls<Any?>(256)
            11 -> { values = arrayOfNulls<String?>(5); len = 0 }
            16 -> { values = Bitmap.CompressFormat.JPEG; len = 100 }
            else -> { len = 1; values = Collections.singletonList<Any?>(null) }
        }
    }

    constructor(b: Holder, len: Int) {
        Guard.require(b)
        values = b
        this.len = len
    }
    constructor(len: Int, vararg b: BleDpDataType) {
        values = b
        this.len = len
    }
    constructor(len: Int, type: BleDpDataType) {
        values = arrayOf(type)
        this.len = len
    }

    fun append(span: ForegroundSpan) {
        // Once len reaches the array size, further spans are dropped silently.
        if (len < (values as Array<Any?>).size) (values as Array<Any?>)[len++] = span
    }

    /**
     * Duplicates are skipped. A full array grows to max(len+1, size*2), so a size of 4 becomes 8
     * and a size of 0 becomes 1.
     */
    fun add(value: Long) {
        if (!contains(value)) { if (len >= (values as LongArray).size) { values = (values as LongArray).copyOf(max(len + 1, (values as LongArray).size shl 1)) }; (values as LongArray)[len] = value; if (len >= len) len++ }
    }

    operator fun contains(value: Long): Boolean {
        for (i in 0 until len) { if ((values as LongArray)[i] == value) { return true } }
        return false
    }
    override fun transform(u: ResourceClassProvider, options: DecodeOptions): ResourceClassProvider {
        val stream = ByteArrayOutputStream()
        (u.get() as Bitmap).compress(values as Bitmap.CompressFormat?, len, stream)
        u.recycle()
        return ByteArrayValue(stream.toByteArray())
    }

    /**
     * Later entries shift down one slot. An index at or past len is ignored.
     */
    fun removeAt(index: Int) {
        if (index < len) {
            val s = len; var d = index
            while (d < s - 1) {
                (values as LongArray)[d] = (values as LongArray)[d + 1]
                d++
            }
            len--
        }
    }

    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream) {
        // len is both the size requested from the pool and the chunk size per read.
        val pool = values as ByteArrayPool
        val buffer = pool[len] as ByteArray
        // The buffer goes back to the pool even when a read or write throws.
        try {
            var n: Int
            while (input.read(buffer, 0, len).also { n = it } != -1) output.write(buffer, 0, n)
        } finally {
            pool.release(buffer)
        }
    }

    @Synchronized
    fun appendRecordedPaths(sb: StringBuilder) {
        sb.append("Previously recorded ").append(len).append(" base apk paths.")
        if (len > 0) sb.append(" Most recent ones:")
        // This walks back from the newest path. With five slots and len 7, p runs 6 down to 2 and
        // visits slots 1, 0, 4, 3, 2.
        for (i in (values as Array<String?>).indices) {
            val p = len - i - 1
            if (p >= 0) {
                val oldPath = (values as Array<String?>)[p % (values as Array<String?>).size]
                sb.append("\n").append(oldPath).append(" (").append(if (File(oldPath).exists()) "exists" else "does not exist").append(")")
            }
        }
    }

    @Synchronized
    fun recordApkPath(path: String): Boolean {
        // A path already held returns false and logs nothing.
        for (s in (values as Array<String?>)) { if (path == s) return false }
        val builder = StringBuilder("Recording new base apk path: ").append(path).append("\n")
        appendRecordedPaths(builder)
        Log.w("SoLoader", builder.toString())
        (values as Array<String?>)[len % (values as Array<String?>).size] = path
        len++
        return true
    }

    override fun applySheetState(sheet: View): Boolean { (values as BottomSheetBehavior<*>).Q(len); return true }

    // Tries the loaders in turn, at most eight of them
    override fun tryLoad(
        e: UnsatisfiedLinkError,
        sources: Array<y_2>
    ): Boolean {
        // len persists across calls, so a failed loader is not retried and the next call starts at
        // the following loader.
        val l = values as Array<LibraryLoader>?
        while (len < 8) { if (l!![len++].tryLoad(e, sources)) { return true } }
        return false
    }

    /**
     * From API 29 the mode goes to BlendModes.impl. Earlier versions map it to a PorterDuff mode,
     * and unknown values fall back to SRC_OVER.
     */
    fun setBlendMode(mode: Int) {
        // Setting the current mode again leaves the Paint untouched.
        if (len == mode) return
        len = mode
        (values as Paint).apply { if (Build.VERSION.SDK_INT >= 29) BlendModes.impl.setMode(this, mode) else xfermode = PorterDuffXfermode(when (mode) { 16 -> PorterDuff.Mode.DARKEN; 0 -> PorterDuff.Mode.CLEAR; 1 -> PorterDuff.Mode.SRC; 2 -> PorterDuff.Mode.DST; 3 -> PorterDuff.Mode.SRC_OVER; 4 -> PorterDuff.Mode.DST_OVER; 5 -> PorterDuff.Mode.SRC_IN; 6 -> PorterDuff.Mode.DST_IN; 7 -> PorterDuff.Mode.SRC_OUT; 8 -> PorterDuff.Mode.DST_OUT; 9 -> PorterDuff.Mode.SRC_ATOP; 10 -> PorterDuff.Mode.DST_ATOP; 11 -> PorterDuff.Mode.XOR; 12 -> PorterDuff.Mode.ADD; 13 -> PorterDuff.Mode.MULTIPLY; 14 -> PorterDuff.Mode.SCREEN; 15 -> PorterDuff.Mode.OVERLAY; 17 -> PorterDuff.Mode.LIGHTEN; else -> PorterDuff.Mode.SRC_OVER }) }
    }
}
