/*
 * Pairs an abstract base with two empty hooks that subclasses may override, and a companion of
 * independent static helpers. These cover array padding, view geometry, React Native bridge
 * arrays, media URI checks, float bit packing and three-state boolean encoding. The only shared
 * state is DialogHolder.activityRef, which hideLoadScreen reads and then clears.
 */
package app.home

import android.content.ContentResolver
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.View
import app.devices.ClearLoadRunnable
import app.text.UiHelpers
import com.lorrotor.ralnolix.base.BaseRnActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.android.material.floatingactionbutton.FloatingActionButton

abstract class HomeTouchUtils {

    open fun onFabAttached(button: FloatingActionButton) {
    }

    open fun onDetached() {
    }

    public companion object {

        /**
         * Returns an array of exactly count floats, copying from the front of values and leaving
         * zeros past its end; count 5 with 3 values gives [v0, v1, v2, 0, 0], and count 2 gives
         * [v0, v1]. A negative count throws IllegalArgumentException.
         */
        fun copyFloats(count: Int, values: FloatArray): FloatArray {
            if (count < 0) {
                throw IllegalArgumentException()
            }
            val available = values.size
            if (available < 0) {
                throw ArrayIndexOutOfBoundsException()
            }
            val toCopy = count.coerceAtMost(available)
            val result = FloatArray(count)
            System.arraycopy(values, 0, result, 0, toCopy)
            return result
        }

        /**
         * Subtracts the visible frame's origin from the view's window position; a view at (0, 300)
         * with frame top 72 yields Point(0, 228).
         */
        fun getViewOffsetInWindow(view: View): Point {
            val location = IntArray(2)
            view.getLocationInWindow(location)

            val frame = Rect()
            view.getWindowVisibleDisplayFrame(frame)
            location[0] = location[0] - frame.left
            location[1] = location[1] - frame.top
            return Point(location[0], location[1])
        }


        /**
         * Null entries are skipped. When copy is true, each map's copy is pushed instead of the
         * original instance.
         */
        fun toWritableArray(copy: Boolean, maps: Array<WritableMap?>): WritableArray {
            val wArray = Arguments.createArray()
            for (map in maps) {
                if (map != null) {
                    val toPut = if (copy)
                        map.copy()
                    else
                        map
                    wArray.pushMap(toPut)
                }
            }
            return wArray
        }

        /**
         * The activity reference is cleared even when the activity is already gone, so a later
         * call does nothing until it is set again.
         */
        fun hideLoadScreen() {
            Log.e(DialogHolder.TAG, "hideLoadScreen")
            val activityRef = DialogHolder.activityRef
            val reactBaseAct = if (activityRef != null) {
                activityRef.get() as BaseRnActivity?
            } else null
            reactBaseAct?.runOnUiThread(ClearLoadRunnable(3))
            DialogHolder.activityRef = null
        }

        fun isMediaUri(uri: Uri?): Boolean {
            return uri != null && ContentResolver.SCHEME_CONTENT
                .equals(uri.scheme) && MediaStore.AUTHORITY
                .equals(uri.authority)
        }

        /**
         * val1's raw bits fill the high 32 bits and val2's the low 32; the mask stops a negative
         * val2 from sign-extending over the high half, so packFloats(1f, 0f) is
         * 0x3F80000000000000.
         */
        fun packFloats(val1: Float, val2: Float): Long {
            return (val2.toRawBits().toLong() and 0xFFFFFFFFL) or val1.toRawBits().toLong().shl(32)
        }

        fun throwIllegalArgument(message: String): Nothing =
            throw IllegalArgumentException(message)

        fun throwIllegalState(message: String): Nothing =
            throw IllegalStateException(message)

        /**
         * Declared as returning Nothing?, but it always throws.
         */
        fun throwIllegalStateError(message: String): Nothing? = throw IllegalStateException(message)

        /**
         * Rebuilds the long as an unsigned value: the upper 53 bits times 2048 plus the low 11
         * bits, so 4096 gives 4096.0 and -1 gives about 1.8447e19.
         */
        fun longToUnitDouble(value: Long): Double {
            return (value ushr 11).toDouble() * 2048 + (value and 0x7FFL)
        }

        fun booleanToByte(value: Boolean?): Byte {
            return when(value){
                true -> 1
                false -> 0
                null -> -1
            }
        }

        /**
         * Inverse of booleanToByte for 0 and 1; every other byte, including -1, maps to null.
         */
        fun byteToBoolean(value: Byte): Boolean? {
            return when(value){
                0.toByte() -> false
                1.toByte() -> true
                else -> null
            }
        }
    }

}
