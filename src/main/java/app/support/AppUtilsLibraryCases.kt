// R8 leftover of library internals moved out of AppUtils (React Native text/scroll hooks, layout nodes,
// SafeParcel reading, YUV conversion, reveal animation): nothing in the app calls these.
package app.support

import app.text.TextReplace
import app.node.TextFormatUtils
import app.device3.AccountUpdateCallback
import errors.ErrorResult
import util.ViewUtils
import node.LayoutNode
import errors.ExceptionFormatter
import app.base.ListCallback
import app.database.CameraHolder
import app.database.CountryQuery
import app.database.DatabaseHelper
import app.database.DeviceDbManager
import app.database.DeviceQueryAction
import app.database.HomeInfoWriter
import app.database.MainDeviceSaveTask
import app.database.SingleRowQuery
import app.database.SubDeviceQuery
import app.database.UserInfoWriter
import app.dispatch5.TaskContinuation
import app.format.StringConcat
import app.mvp.TableDeleteAction
import app.util2.Logger2
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Country
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.bean.User
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.views.scroll.k_2
import com.facebook.react.views.scroll.l_2
import com.facebook.react.views.scroll.m_2
import app.compose.ArgumentFrame
import app.debug.DebugLog
import app.measure.MeasureMode
import app.geometry.PackedOffset
import app.geometry.Rect2
import app.callback.Callback2
import app.reveal.RevealEvaluators
import app.reveal.RevealInfo
import app.reveal.RevealProperties
import java.util.ArrayList
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlin.math.sqrt

abstract class AppUtilsLibraryCases {
    abstract fun applyTransformation(mode: TransformationMethod?): TransformationMethod?
    abstract fun applyInputFilters(filters: Array<InputFilter>): Array<InputFilter>
    abstract fun setLineLimit(limit: Int)
    abstract fun setEnabled(value: Boolean)
    abstract fun isSingleLine(): Boolean
    /**
     * Defaults to a no-op; the other hooks must be supplied by subclasses.
     */
    open fun setSuppressed(value: Boolean) {}
    abstract fun flushPending()
    abstract fun setPagingEnabled(enabled: Boolean)
    abstract fun isScrollEnabled(): Boolean
    abstract fun setCurrentPosition(position: Int)
    abstract fun setNestedScrollEnabled(enabled: Boolean)

    companion object {

        @JvmField
        var sharedDelegate: AccountUpdateCallback? = null
        @JvmField
        var pipelineSupplier: PipelineDraweeControllerBuilderSupplier? = null

        @JvmStatic
        fun isRtlActive(c: Context): Boolean {
            // && binds tighter than ||. RTL therefore needs the app flag plus one of these three:
            // forced RTL, the test property, or allowed RTL (default true) with an RTL default
            // locale.
            return c.applicationInfo.flags and 0x400000 != 0 &&
                (
                    c
                        .getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", 0)
                        .getBoolean("RCTI18nUtil_forceRTL", false) ||
                    TextReplace.equalsValue(
                        java.lang.System.getProperty("FORCE_RTL_FOR_TESTING", "false"),
                        "true"
                    ) ||
                    c
                        .getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", 0)
                        .getBoolean(
                            "RCTI18nUtil_allowRTL",
                            true
                        ) &&
                    TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1
                )
        }

        @JvmStatic
        fun getBoundsInRoot(node: LayoutNode): Rect2 {
            return node.parentNode()?.getBoundsIn(node, true)
                ?: Rect2(
                    0.0f,
                    0.0f,
                    (node.packedSize() shr 32).toInt().toFloat(),
                    (node.packedSize() and 0xFFFFFFFFL).toInt().toFloat()
                )
        }

        // Clamps the node bounds to the root size, then maps all four corners. The result is their
        // bounding box, which stays correct if the mapping rotates or mirrors.
        @JvmStatic
        fun getClipRect(node: TextFormatUtils): Rect2 {
            val root = getRootNode(node)
            val rootW = (root.packedSize() shr 32).toInt().toFloat()
            val rootH = (root.packedSize() and 0xFFFFFFFFL).toInt().toFloat()
            val bounds = getRootNode(node).getBoundsIn(node, true)

            var left = bounds.left
            if (left < 0.0f) left = 0.0f
            if (left > rootW) left = rootW

            var top = bounds.top
            if (top < 0.0f) top = 0.0f
            if (top > rootH) top = rootH

            var right = bounds.right
            if (right < 0.0f) right = 0.0f
            if (right > rootW) right = rootW

            var bottom = bounds.bottom
            if (bottom < 0.0f) bottom = 0.0f
            if (bottom > rootH) bottom = rootH

            // A rectangle clamped to zero width or height means the node lies entirely outside the
            // root.
            return if (left == right || top == bottom) {
                Rect2.EMPTY
            } else {
                val tlOffset = root.mapOffset(ViewUtils.packFloatPair(left, top))
                val trOffset = root.mapOffset(ViewUtils.packFloatPair(right, top))
                val brOffset = root.mapOffset(ViewUtils.packFloatPair(right, bottom))
                val blOffset = root.mapOffset(ViewUtils.packFloatPair(left, bottom))

                val minX = minOf(
                    minOf(PackedOffset.offsetX(tlOffset), PackedOffset.offsetX(trOffset)),
                    minOf(PackedOffset.offsetX(blOffset), PackedOffset.offsetX(brOffset))
                )
                val maxX = maxOf(
                    maxOf(PackedOffset.offsetX(tlOffset), PackedOffset.offsetX(trOffset)),
                    maxOf(PackedOffset.offsetX(blOffset), PackedOffset.offsetX(brOffset))
                )
                val minY = minOf(
                    minOf(PackedOffset.offsetY(tlOffset), PackedOffset.offsetY(trOffset)),
                    minOf(PackedOffset.offsetY(blOffset), PackedOffset.offsetY(brOffset))
                )
                val maxY = maxOf(
                    maxOf(PackedOffset.offsetY(tlOffset), PackedOffset.offsetY(trOffset)),
                    maxOf(PackedOffset.offsetY(blOffset), PackedOffset.offsetY(brOffset))
                )

                Rect2(
                    minX.toFloat(),
                    minY.toFloat(),
                    maxX.toFloat(),
                    maxY.toFloat()
                )
            }
        }

        @JvmStatic
        fun getRootNode(node: LayoutNode): LayoutNode {
            var n = node
            var parent = n.parentNode()
            while (parent != null) {
                n = parent
                parent = n.parentNode()
            }
            return if (n is TextFormatUtils) {
                var tn = n as TextFormatUtils
                var tp = tn.textParent
                while (tp != null) {
                    tn = tp
                    tp = tn.textParent
                }
                tn
            } else {
                n
            }
        }

        // One mask bit per index, so index must be below 32. The slot is intBase - intCount +
        // index: base 10, count 3, index 1 writes slot 8. A repeated push is reported through
        // DebugLog.fail, and the value is still stored if that returns.
        @JvmStatic
        fun pushIntArgument(frame: ArgumentFrame, index: Int, value: Int) {
            val flag = 1 shl index
            if (frame.intMask and flag != 0) {
                DebugLog.fail("Already pushed argument " + frame.signature().intArgName(index))
            }
            frame.intMask = frame.intMask or flag
            frame.intValues[(frame.intBase - frame.signature().intCount) + index] = value
        }

        @JvmStatic
        fun pushObjectArgument(frame: ArgumentFrame, index: Int, value: Any?) {
            val flag = 1 shl index
            if (frame.objectMask and flag != 0) {
                DebugLog.fail("Already pushed argument " + frame.signature().objectArgName(index))
            }
            frame.objectMask = frame.objectMask or flag
            frame.objectValues[(frame.objectBase - frame.signature().objectCount) + index] = value
        }

        // Dispatches on the enum ordinal, so reordering MeasureMode changes the spec. Any other
        // ordinal yields size 0 with mode 0. size is truncated toward zero.
        @JvmStatic
        fun makeMeasureSpec(size: Float, mode: MeasureMode): Int {
            val spec: Int
            when (mode.ordinal) {
                2 -> {
                    spec = View.MeasureSpec.makeMeasureSpec(size.toInt(), Int.MIN_VALUE)
                }
                1 -> {
                    spec = View.MeasureSpec.makeMeasureSpec(size.toInt(), 1073741824)
                }
                else -> {
                    spec = View.MeasureSpec.makeMeasureSpec(0, 0)
                }
            }
            return spec
        }

        @JvmStatic
        fun distanceF(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            // The math is done in double, so large coordinates keep precision before the final
            // float.
            val dx = (x1 - x2).toDouble()
            val dy = (y1 - y2).toDouble()
            return sqrt(dx * dx + dy * dy).toFloat()
        }

        @JvmStatic
        fun distanceInt(x1: Int, y1: Int, x2: Int, y2: Int): Float {
            val dx = (x1 - x2).toDouble()
            val dy = (y1 - y2).toDouble()
            return sqrt(dx * dx + dy * dy).toFloat()
        }

        // buffer must hold width * height luma bytes plus 2 * (width / 2) * (height / 2) chroma
        // bytes. For 640x480 that is 307200 + 153600 = 460800. With odd sizes the last chroma
        // column and row are dropped.
        @JvmStatic
        fun convertYuvToNv21(source: ListCallback, buffer: ByteArray) {
            val width = source.width
            val height = source.height
            val image = source.image
            val planes = image.planes()

            val yPlane = planes[0]
            val uPlane = planes[1]
            val vPlane = planes[2]

            val yByteBuf = yPlane.planeBuffer
            val uByteBuf = uPlane.planeBuffer
            val vByteBuf = vPlane.planeBuffer

            yByteBuf.rewind()
            uByteBuf.rewind()
            vByteBuf.rewind()

            // After the rewind this is the whole plane size. It caps the position when skipping
            // row padding, so the final row never moves past the end.
            val yStride = yByteBuf.remaining()
            var bufIdx = 0

            for (i in 0 until height) {
                yByteBuf.get(buffer, bufIdx, width)
                bufIdx += width
                // Only width bytes are copied per row, and then the position skips to the next row
                // start. Padding beyond width is never copied.
                val nextPos = yByteBuf.position() - width + yPlane.getRowStride2()
                yByteBuf.position(min(yStride, nextPos))
            }

            val chromaHeight = height / 2
            val chromaWidth = width / 2

            val vRowStride = vPlane.getRowStride2()
            val uRowStride = uPlane.getRowStride2()
            val vPixelStride = vPlane.getPixelStride2()
            val uPixelStride = uPlane.getPixelStride2()

            // Each row is staged in a temp array of row-stride length. The read is capped by
            // remaining() because the last row can be shorter than the stride.
            val vTemp = ByteArray(vRowStride)
            val uTemp = ByteArray(uRowStride)

            // chroma is written interleaved as V, U pairs
            for (i in 0 until chromaHeight) {
                vByteBuf.get(vTemp, 0, minOf(vRowStride, vByteBuf.remaining()))
                uByteBuf.get(uTemp, 0, minOf(uRowStride, uByteBuf.remaining()))
                var vIdx = 0
                var uIdx = 0
                // Stepping by pixel stride picks one sample per chroma pixel, whether the plane is
                // packed or interleaved.
                for (j in 0 until chromaWidth) {
                    buffer[bufIdx++] = vTemp[vIdx]
                    buffer[bufIdx++] = uTemp[uIdx]
                    vIdx += vPixelStride
                    uIdx += uPixelStride
                }
            }
        }

        @JvmStatic
        fun readBoolean(parcel: Parcel, position: Int): Boolean {
            checkExpectedSize(parcel, position, 4)
            return parcel.readInt() != 0
        }

        @JvmStatic
        fun readFloat(parcel: Parcel, position: Int): Float {
            checkExpectedSize(parcel, position, 4)
            return parcel.readFloat()
        }

        @JvmStatic
        fun readInt(parcel: Parcel, position: Int): Int {
            checkExpectedSize(parcel, position, 4)
            return parcel.readInt()
        }

        // The byte is written as a full 4-byte int and truncated here, so 0x1FF reads back as -1.
        @JvmStatic
        fun readByte(parcel: Parcel, position: Int): Byte {
            checkExpectedSize(parcel, position, 4)
            return parcel.readInt().toByte()
        }

        // the size sits in the upper 16 bits of the header unless they are all set,
        // in which case it follows as a separate int
        @JvmStatic
        fun readSize(parcel: Parcel, position: Int): Int {
            // The header packs the size into its upper 16 bits, so 0x0004_0002 yields 4. Only the
            // value 0xFFFF there means the real size follows as the next int, which this call
            // consumes.
            return if (position and -0x10000 != -65536) {
                (position shr 16) and 0xFFFF
            } else {
                parcel.readInt()
            }
        }

        @JvmStatic
        fun checkSizeFour(parcel: Parcel, size: Int) {
            if (size != 4) {
                val hex = Integer.toHexString(size)
                throw ErrorResult(
                    "Expected size 4 got $size (0x$hex)",
                    parcel
                )
            }
        }

        @JvmStatic
        fun <T> readParcelable(parcel: Parcel, position: Int, creator: Parcelable.Creator<out T>): T? {
            val size = readSize(parcel, position)
            val start = parcel.dataPosition()
            // An empty field yields null without moving past anything, because there is nothing to
            // skip.
            if (size == 0) {
                return null
            }
            // Whatever the creator consumes, the position is reset to start + size afterwards, so
            // trailing bytes in the field are skipped.
            val result = creator.createFromParcel(parcel)
            parcel.setDataPosition(start + size)
            return result
        }

        @JvmStatic
        fun checkExpectedSize(parcel: Parcel, position: Int, expected: Int) {
            val size = readSize(parcel, position)
            if (size != expected) {
                val hex = Integer.toHexString(size)
                throw ErrorResult(
                    "Expected size $expected got $size (0x$hex)",
                    parcel
                )
            }
        }

        // Returns 0 for an empty array. Sums past Int.MAX_VALUE wrap silently.
        @JvmStatic
        fun sumIntArray(array: IntArray): Int {
            var sum = 0
            for (v in array) {
                sum += v
            }
            return sum
        }

        // Skips the field's payload in either size form, leaving the parcel at the next header.
        @JvmStatic
        fun skipUnknownField(parcel: Parcel, position: Int) {
            val size = readSize(parcel, position)
            parcel.setDataPosition(parcel.dataPosition() + size)
        }

        // Returns the offset where the object ends. Callers read fields up to it and then pass it
        // to validateParcelEnd.
        @JvmStatic
        fun readObjectHeader(parcel: Parcel): Int {
            val header = parcel.readInt()
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            // Only the low 16 bits of the header are compared; the upper half carries the size
            // read above.
            if (header.toChar() != '\u4f45') {
                val hex = Integer.toHexString(header)
                throw ErrorResult(
                    if (hex.isEmpty()) "Expected object header. Got 0x" else "Expected object header. Got 0x$hex",
                    parcel
                )
            }
            val end = start + size
            // end is checked against start as well as dataSize, so a size that overflows to a
            // negative end is rejected and never used to reposition the parcel.
            return if (end >= start && end <= parcel.dataSize()) {
                end
            } else {
                throw ErrorResult(
                    "Size read is invalid start=$start end=$end",
                    parcel
                )
            }
        }

        @JvmStatic
        fun validateParcelEnd(parcel: Parcel, end: Int) {
            // Any position other than end, short of it or past it, is rejected.
            if (parcel.dataPosition() != end) {
                throw ErrorResult(
                    "Overread allowed size end=$end",
                    parcel
                )
            }
        }

        @JvmStatic
        fun readString(parcel: Parcel, position: Int): String? {
            val size = readSize(parcel, position)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val result = parcel.readString()
            parcel.setDataPosition(start + size)
            return result
        }

        @JvmStatic
        fun <T> readTypedArray(parcel: Parcel, position: Int, creator: Parcelable.Creator<T>): Array<T>? {
            val size = readSize(parcel, position)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val result = parcel.createTypedArray(creator)
            parcel.setDataPosition(start + size)
            return result
        }

        @JvmStatic
        fun readBundle(parcel: Parcel, position: Int): Bundle? {
            val size = readSize(parcel, position)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val result = parcel.readBundle()
            parcel.setDataPosition(start + size)
            return result
        }

        @JvmStatic
        fun dispatchScrollCommand(viewManager: k_2, view: FrameLayout?, commandId: Int, args: ReadableArray?) {
            // A null view or a missing args array for commands 1 and 2 throws
            // IllegalStateException. Command 3 ignores args.
            val resolvedView = view ?: error("Required value was null.")
            when (commandId) {
                1 -> {
                    val readableArray = args ?: error("Required value was null.")
                    scrollTo(viewManager, resolvedView, readableArray)
                }
                2 -> {
                    val readableArray = args ?: error("Required value was null.")
                    viewManager.scrollToEnd(
                        resolvedView,
                        m_2(readableArray.getBoolean(0))
                    )
                }
                3 -> viewManager.flashScrollIndicators(resolvedView)
                else -> throw IllegalArgumentException(
                    "Unsupported command $commandId received by ${viewManager.javaClass.simpleName}."
                )
            }
        }

        @JvmStatic
        fun dispatchScrollCommandByName(viewManager: k_2, view: FrameLayout?, commandId: String, args: ReadableArray?) {
            val resolvedView = view ?: error("Required value was null.")
            when (commandId) {
                "scrollTo" -> {
                    val readableArray = args ?: error("Required value was null.")
                    scrollTo(viewManager, resolvedView, readableArray)
                }
                "scrollToEnd" -> {
                    val readableArray = args ?: error("Required value was null.")
                    viewManager.scrollToEnd(
                        resolvedView,
                        m_2(readableArray.getBoolean(0))
                    )
                }
                "flashScrollIndicators" -> viewManager.flashScrollIndicators(resolvedView)
                else -> throw IllegalArgumentException(
                    StringConcat.concatAll(
                        "Unsupported command ",
                        commandId,
                        " received by ",
                        viewManager.javaClass.simpleName,
                        "."
                    )
                )
            }
        }

        // args holds x and y in dip at positions 0 and 1 and the animated flag at 2. The
        // coordinates are converted to pixels and rounded.
        @JvmStatic
        fun scrollTo(viewManager: k_2, view: Any?, args: ReadableArray) {
            val destX = Math.round(ExceptionFormatter.dipToPixels(args.getDouble(0).toFloat()))
            val destY = Math.round(ExceptionFormatter.dipToPixels(args.getDouble(1).toFloat()))
            val animated = args.getBoolean(2)
            viewManager.scrollTo(view, l_2(destX, destY, animated))
        }

        // Rounds halves away from zero: 2.5 gives 3, -2.5 gives -3, and -2.4 gives -2.
        @JvmStatic
        fun roundHalfAway(value: Float): Int = (value + if (value < 0.0f) -0.5f else 0.5f).toInt()

        @JvmStatic
        fun shouldFlipStyles(context: Context): Boolean {
            return context
                .getSharedPreferences("com.facebook.react.modules.i18nmanager.I18nUtil", 0)
                .getBoolean("RCTI18nUtil_makeRTLFlipLeftAndRightStyles", true)
        }

        // The caller must already hold a non-null RevealInfo, whose radius becomes the start
        // radius. view must also be a View, or the cast throws. Both animators run together.
        @JvmStatic
        fun createRevealAnimator(view: Callback2, centerX: Float, centerY: Float, endRadius: Float): AnimatorSet {
            val revealAnimator = ObjectAnimator.ofObject(
                view,
                RevealProperties.revealInfo,
                RevealEvaluators.evaluator,
                *arrayOf(RevealInfo(centerX, centerY, endRadius))
            )

            // This check comes after the ObjectAnimator is built, so a missing RevealInfo throws
            // and that animator is simply dropped.
            val info = view.getRevealInfo()
                ?: throw IllegalStateException("Caller must set a non-null RevealInfo before calling this.")
            val radius = info.radius
            val viewAnimator = ViewAnimationUtils.createCircularReveal(
                view as View,
                centerX.toInt(),
                centerY.toInt(),
                radius,
                endRadius
            )
            return AnimatorSet().apply {
                playTogether(revealAnimator, viewAnimator)
            }
        }
    }
}
