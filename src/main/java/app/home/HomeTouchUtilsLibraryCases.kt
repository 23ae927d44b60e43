package app.home

import E1.h0_2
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
import com.facebook.react.uimanager.O_2
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Completable
import java.io.RandomAccessFile
import java.util.zip.ZipException
import kotlin.math.max

// Members moved verbatim out of HomeTouchUtils (R8 leftover of library internals).
class HomeTouchUtilsLibraryCases {
    fun a() {}

    fun b() {}


        /**
         * Throws NullPointerException if Completable.defer returns null.
         */
        fun toCompletable(action: M7.v): Ya.d_2 {
            val deferredCompletable = F6.w_2(action, 1)
            val completable = Completable.defer(deferredCompletable)
            if (completable == null) {
                throw NullPointerException("scope == null")
            }
            return Ya.d_2(completable)
        }


        /**
         * Splits a path string into segments that each start with a command letter, e.g. "M1 2z"
         * gives M [1, 2] and z [].
         */
        fun parsePathData(s: String): Array<w1.d_2> {
            val segments = ArrayList<w1.d_2>()
            var start = 0
            // The scan starts at 1 because the first character is taken as the opening command.
            var end = 1

            while (end < s.length) {
                // advance to the next command letter; 'e'/'E' belong to exponents
                while (end < s.length) {
                    val ch = s[end]
                    // Each product is at most zero only for 'A'..'Z' (65..90) or 'a'..'z'
                    // (97..122).
                    val isLetter = (ch.code - 90) * (ch.code - 65) <= 0 || (ch.code - 122) * (ch.code - 97) <= 0
                    if (isLetter && ch != 'e' && ch != 'E') {
                        break
                    }
                    end++
                }
                // Whitespace and control characters are trimmed, and blank segments are dropped.
                val trim = s.substring(start, end).trim { it <= ' ' }
                if (trim.isNotEmpty()) {
                    val values = parseFloats(trim)
                    segments.add(w1.d_2(trim[0], values))
                }
                start = end
                end++
            }

            // A lone command letter left at the end, such as a closing "z", is added with no
            // numbers.
            if (end - start == 1 && start < s.length) {
                segments.add(w1.d_2(s[start], FloatArray(0)))
            }

            return segments.toTypedArray()
        }

        private fun parseFloats(tokens: String): FloatArray {
            // A close command carries no numbers.
            if (tokens[0] == 'z' || tokens[0] == 'Z') {
                return FloatArray(0)
            }
            try {
                // The segment length bounds the number count, so this array never overflows;
                // copyFloats trims it to count.
                val results = FloatArray(tokens.length)
                var count = 0
                val endPosition = tokens.length
                // Index 0 holds the command letter.
                var currentIndex = 1

                while (currentIndex < endPosition) {
                    var isExponent = false
                    var seenDot = false
                    var endOfNumber = false
                    // the character ending this number also starts the next one
                    var nextStartsHere = false
                    var j = currentIndex

                    while (j < endPosition) {
                        when (tokens[j]) {
                            ' ' -> {
                                isExponent = false
                                endOfNumber = true
                            }
                            ',' -> {
                                isExponent = false
                                endOfNumber = true
                            }
                            '-' -> {
                                // a minus right after an exponent marker belongs to the exponent
                                if (j != currentIndex && !isExponent) {
                                    endOfNumber = true
                                    nextStartsHere = true
                                }
                                isExponent = false
                            }
                            '.' -> {
                                if (!seenDot) {
                                    seenDot = true
                                } else {
                                    endOfNumber = true
                                    nextStartsHere = true
                                }
                                isExponent = false
                            }
                            'E', 'e' -> isExponent = true
                            else -> isExponent = false
                        }
                        if (endOfNumber) {
                            break
                        }
                        j++
                    }

                    // Consecutive separators, as in "1, 2", yield an empty span that is skipped.
                    if (currentIndex < j) {
                        val value = tokens.substring(currentIndex, j).toFloat()
                        results[count++] = value
                    }

                    currentIndex = if (nextStartsHere) {
                        j
                    } else {
                        j + 1
                    }
                }

                return copyFloats(count, results)
            } catch (e: NumberFormatException) {
                // Wraps the parse error with the segment text so the bad input shows in the
                // message.
                throw RuntimeException(UiHelpers.joinThree("error in parsing \"", tokens, "\""), e)
            }
        }

        /**
         * Builds a new array in the same order, with one w1.d_2 constructed from each input
         * element.
         */
        fun copyPathData(segments: Array<w1.d_2>): Array<w1.d_2> {
            val result = Array<w1.d_2?>(segments.size) { null }
            for (i in segments.indices) {
                result[i] = w1.d_2(segments[i])
            }
            return result.requireNoNulls()
        }

        fun <E : Enum<E>> toEnumEntries(entries: Array<E>): mb.a_2<E> {
            return mb.a_2(entries)
        }

        /**
         * Scans backward one byte at a time from fileSize - 22 down to fileSize - 65558, or 0, to
         * cover a 22-byte record followed by a trailing comment.
         */
        fun findEndOfCentralDirectory(raf: RandomAccessFile): I4.h {
            val fileSize: Long = raf.length()
            var recordStart = fileSize - 22
            if (recordStart < 0) {
                throw ZipException("File too short to be a zip file: " + raf.length())
            }
            val minStart = max(fileSize - 65558, 0L)
            // RandomAccessFile reads big-endian, but ZIP fields are little-endian, so the
            // signature is compared in byte-reversed form.
            val requiredSignature = Integer.reverseBytes(0x06054b50).toLong()
            do {
                raf.seek(recordStart)
                if (raf.readInt().toLong() == requiredSignature) {
                    // These four skips pass over 8 bytes of disk and entry counts to reach the
                    // size field.
                    raf.skipBytes(2) // diskNumber not used
                    raf.skipBytes(2) // centralDirDiskNumber not used
                    raf.skipBytes(2) // numberOfCentralDirectoryEntries not used
                    raf.skipBytes(2) // totalNumberOfCentralDirectoryEntries not used
                    val record = I4.h()
                    val centralDirectorySize = Integer.reverseBytes(raf.readInt())
                    // The size and offset are unsigned 32-bit values, and masking keeps them
                    // non-negative, e.g. a reversed int of -1 becomes 4294967295.
                    record.b = 4294967295L and centralDirectorySize.toLong()
                    val centralDirectoryOffset = Integer.reverseBytes(raf.readInt())
                    record.a = (4294967295L and centralDirectoryOffset.toLong())
                    return record
                }
                recordStart--
            } while (recordStart >= minStart)
            throw ZipException("End Of Central Directory signature not found")
        }

        /**
         * Walks up the parents and returns null once a view without a parent is reached before any
         * O_2.
         */
        fun findRootReactView(view: View): O_2? {
            var view = view
            while (view !is O_2) {
                val parent = view.parent ?: return null
                B.f_2.b(parent is View)
                view = parent as View
            }
            return view
        }


        fun dispatchTouchEvent(eventEmitter: RCTEventEmitter, eventData: N6.s_2) {
            val touchType = eventData.b
            B.f_2.d(touchType)
            val wMapArray = toWritableMaps(eventData)
            // The maps are freshly built just above, so they are pushed without copying.
            val wArray = toWritableArray(false, wMapArray) // no copy
            val androidEvent = eventData.a
            B.f_2.d(androidEvent)
            val wideArray = Arguments.createArray()
            // START and END report only the pointer that changed, while MOVE and CANCEL report
            // every pointer index.
            if (touchType == N6.t_2.START || touchType == N6.t_2.END) {
                wideArray.pushInt(androidEvent!!.actionIndex)
            } else if (touchType == N6.t_2.MOVE || touchType == N6.t_2.CANCEL) {
                for (i in 0..<androidEvent!!.pointerCount) {
                    wideArray.pushInt(i)
                }
            } else {
                throw RuntimeException("Unknown touch type: " + touchType)
            }
            eventEmitter.receiveTouches(touchType.a, wArray, wideArray)
        }

        fun toWritableMaps(touch: N6.s_2): Array<WritableMap?> {
            val androidEvent = touch.a
            B.f_2.d(androidEvent)
            val newMaps = arrayOfNulls<WritableMap>(androidEvent!!.pointerCount)
            // The offset maps event coordinates into the target's space, e.g. event x 100 with d
            // 40 gives offset 60, so pointer x 130 gives locationX 70.
            val offsetX = androidEvent.x - touch.d
            val offsetY = androidEvent.y - touch.e
            for (i in 0..<androidEvent.pointerCount) {
                val map = Arguments.createMap()
                map.putDouble("pageX", P5.b_2.C(androidEvent.getX(i)).toDouble())
                map.putDouble("pageY", P5.b_2.C(androidEvent.getY(i)).toDouble())
                val locationX = androidEvent.getX(i) - offsetX
                val locationY = androidEvent.getY(i) - offsetY
                map.putDouble("locationX", P5.b_2.C(locationX).toDouble())
                map.putDouble("locationY", P5.b_2.C(locationY).toDouble())
                map.putInt("targetSurface", touch.surfaceId)
                map.putInt("target", touch.viewTag)
                map.putDouble("timestamp", touch.timestampMs.toDouble())
                // This is the pointer id, which stays the same across events, unlike the index i.
                map.putDouble("identifier", androidEvent.getPointerId(i).toDouble())
                newMaps[i] = map
            }
            return newMaps
        }


        /**
         * A throwing block is captured as Db.l_2 and given to base.F like any result; a Db.l_2
         * state that comes back is rethrown, and Db.v.e keeps COROUTINE_SUSPENDED as the outcome.
         */
        fun runCoroutine(
            base: Ib.s_2,
            inner: Ib.s_2,
            threading: Function2<*, *, *>?,
        ): Any? {
            val result: Any? = try {
                @Suppress("UNCHECKED_CAST")
                (threading as Function2<Any?, Any?, Any?>).invoke(inner, base)
            } catch (e: Throwable) {
                Db.l_2(e, false)
            }
            var outcome: Any? = kb.a_2.COROUTINE_SUSPENDED
            if (result !== outcome) {
                val state = base.F(result)
                if (state !== Db.v.e) {
                    if (state is Db.l_2) {
                        throw state.a
                    }
                    outcome = Db.v.o(state)
                }
            }
            return outcome
        }


}
