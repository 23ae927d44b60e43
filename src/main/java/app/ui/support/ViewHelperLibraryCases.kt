package app.ui.support

import app.camera.CameraProfileProvider
import app.widget.ScrollMetrics
import app.style.BorderStyle
import app.text.span.CustomSpan
import app.text.input.BatchEditor
import app.lifecycle.DetachListener
import app.font.Initializer
import app.format.DataSourceSetter
import app.gesture.GestureHandlerState
import app.gesture.GesturePoints
import display.DensityUtils
import app.view.ViewCallback
import app.scrollbar.OrientationHandler
import app.camera.support.CameraFeatures

import android.graphics.RectF
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.text.Editable
import android.text.Selection
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.SwipeBackLayout
import Ab.o_2
import u9.r_2
import u9.t_2

import java.util.Locale


// Members moved verbatim out of ViewHelper (R8 leftover of library internals).
object ViewHelperLibraryCases {
        @JvmStatic
        fun isSupportedMode(mode: Int): Boolean {
            val node: Any? = GesturePoints.tempPoint
            // Only modes 1, 3 and 5 are supported; every other value returns false.
            if (mode == 3) {
                return true
            }
            if (mode == 1) {
                return true
            } else return mode == 5
        }


        @JvmStatic
        fun canBeginWith(state: GestureHandlerState, otherState: GestureHandlerState): Boolean {
            val node: Any? = GesturePoints.tempPoint
            // Incompatible states never begin together, whatever their wait relations.
            if (!state.isCompatibleWith(otherState)) {
                return false
            }
            // A wait relation in either direction, or the same state, blocks beginning together.
            if (state === otherState || state.waitsFor(otherState) || otherState.waitsFor(state)) {
                return false
            } else if (state === otherState || (!state.shouldWait && state.phase != 4)) {
                return true
            } else {
                return state.shouldDelayFor(otherState)
            }
        }

        @JvmStatic
        fun isWaitingFor(state: GestureHandlerState, otherState: GestureHandlerState): Boolean {
            val node: Any? = GesturePoints.tempPoint
            // A state never waits for itself.
            if (state === otherState) {
                return false
            }
            if (otherState !== state) {
                // Tags of the handlers this state has to wait for
                val interactionManager = state.interactionManager
                if (interactionManager != null) {
                    // Relations are keyed by the state's tag and hold the tags it waits for; a
                    // missing entry means none.
                    val waitTags = interactionManager.waitForRelations.get(state.tag) as IntArray?
                    if (waitTags != null) {
                        for (tag in waitTags) {
                            if (tag == otherState.tag) {
                                return true
                            }
                        }
                    }
                }
            }
            // With no tag match, waiting depends only on otherState requiring state to fail first.
            if (!otherState.hasRequiredFailureOf(state)) {
                return false
            }
            return true
        }

        @JvmStatic
        fun parseBorderStyle(modeString: String): BorderStyle? {
            // Locale.ROOT keeps lowercasing independent of the device locale. Unknown names give
            // null, not a default.
            return when (modeString.lowercase(Locale.ROOT)) {
                "solid" -> BorderStyle.SOLID
                "dashed" -> BorderStyle.DASHED
                "dotted" -> BorderStyle.DOTTED
                else -> null
            }
        }

        /**
         * Deletes text around a collapsed selection, widened so that every [CustomSpan]
         * touching the range is removed as a whole.
         */
        @JvmStatic
        fun deleteSpansAround(
            editableSpanBase: BatchEditor?, editable: Editable?, before: Int, after: Int, inCodePoints: Boolean
        ): Boolean {
            // A null editable or a negative count returns false and leaves the text unchanged.
            if (editable != null && before >= 0 && after >= 0) {
                val selectionStart: Int = Selection.getSelectionStart(editable)
                val selectionEnd: Int = Selection.getSelectionEnd(editable)
                // Only a collapsed cursor is handled; a selected range returns false.
                if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    var start: Int
                    var end: Int
                    if (inCodePoints) {
                        // Step back over `before` code points; -1 on a broken surrogate pair
                        var remaining = Math.max(before, 0)
                        var length = editable.length
                        start = selectionStart
                        if (start < 0 || length < start || remaining < 0) {
                            start = -1
                        } else {
                            // Walking backward, a low surrogate must be preceded by a high one; a
                            // lone high surrogate breaks the pair.
                            var waitingForHigh = false
                            while (remaining != 0) {
                                start--
                                if (start < 0) {
                                    // Hitting the start mid-pair fails; otherwise the range clamps
                                    // to 0 with fewer code points taken.
                                    start = if (waitingForHigh) -1 else 0
                                    break
                                }
                                val c = editable[start]
                                if (waitingForHigh) {
                                    if (!Character.isHighSurrogate(c)) {
                                        start = -1
                                        break
                                    }
                                    // A complete pair counts as one code point.
                                    remaining--
                                    waitingForHigh = false
                                } else if (!Character.isSurrogate(c)) {
                                    remaining--
                                } else if (Character.isHighSurrogate(c)) {
                                    start = -1
                                    break
                                } else {
                                    waitingForHigh = true
                                }
                            }
                        }
                        // Step forward over `after` code points; -1 on a broken surrogate pair
                        remaining = Math.max(after, 0)
                        length = editable.length
                        end = selectionEnd
                        if (end < 0 || length < end || remaining < 0) {
                            end = -1
                        } else {
                            var waitingForLow = false
                            while (remaining != 0) {
                                if (end >= length) {
                                    // Hitting the end mid-pair fails; otherwise the range clamps
                                    // to the text length.
                                    end = if (waitingForLow) -1 else length
                                    break
                                }
                                val c = editable[end]
                                if (waitingForLow) {
                                    if (!Character.isLowSurrogate(c)) {
                                        end = -1
                                        break
                                    }
                                    remaining--
                                    end++
                                    waitingForLow = false
                                } else if (!Character.isSurrogate(c)) {
                                    remaining--
                                    end++
                                } else if (Character.isLowSurrogate(c)) {
                                    end = -1
                                    break
                                } else {
                                    end++
                                    waitingForLow = true
                                }
                            }
                        }
                        // Any broken pair on either side cancels the deletion.
                        if (start == -1 || end == -1) {
                            return false
                        }
                    } else {
                        // Counts are UTF-16 units clamped to the text, so a cursor at 3 with
                        // before 5 starts at 0.
                        start = Math.max(selectionStart - before, 0)
                        end = Math.min(selectionEnd + after, editable.length)
                    }
                    val spans: Array<CustomSpan>? =
                        editable.getSpans(start, end, CustomSpan::class.java)
                    // Without a CustomSpan in range nothing is deleted, even plain text.
                    if (spans == null || spans.size <= 0) {
                        return false
                    }
                    for (span in spans) {
                        // Widen to cover every span, so a range 4..6 touching a span at 2..8
                        // deletes 2..8.
                        start = Math.min(editable.getSpanStart(span), start)
                        end = Math.max(editable.getSpanEnd(span), end)
                    }
                    val deleteStart = Math.max(start, 0)
                    val deleteEnd = Math.min(end, editable.length)
                    // editableSpanBase must be non-null here; the batch groups the delete into one
                    // edit.
                    editableSpanBase!!.beginBatchEdit()
                    editable.delete(deleteStart, deleteEnd)
                    editableSpanBase.endBatchEdit()
                    return true
                }
            }
            return false
        }


    fun e(layout: SwipeBackLayout, moveAction: t_2, downX: Float, dragDistance: Float, touchSlop: Float): Int {
        // Only allow an edge swipe when there is an activity to go back to
        if (o_2.a().a.size > 1) {
            layout.context
            // The press must land within 20 dp of the left edge and the drag must reach touch
            // slop; 1 starts the swipe.
            if (downX < DensityUtils.dpToPx(layout.context, 20) && dragDistance >= touchSlop) {
                return 1
            }
        }
        return 0
    }

    fun getCamcorderProfile(i: Int, i2: Int): CamcorderProfile? {
        return CamcorderProfile.get(i, i2)
    }

    fun onDetached(value: Any?) {

    }



    fun setDataSourceFromPfd(mediaMetadataRetriever: MediaMetadataRetriever, value: Any?) {
        // value must be a ParcelFileDescriptor; any other type throws ClassCastException.
        mediaMetadataRetriever.setDataSource((value as ParcelFileDescriptor).fileDescriptor)
    }

    fun hasProfile(i: Int, i2: Int): Boolean {
        return CamcorderProfile.hasProfile(i, i2)
    }


}
