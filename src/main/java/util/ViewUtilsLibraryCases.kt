package util

import handler.HandlerFactory

import insets.InsetsCompat

import viewnode.ViewNode
import viewnode.ViewNodeChain

import node.LayoutNode
import node.SemanticsElementNode

import semantics.SemanticsTreeNode

import app.filter.Node

import app.ui.SwipeBackCallback
import app.ui.ValueSink

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Path
import android.media.ExifInterface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.I_2
import com.facebook.react.uimanager.o_2
import com.facebook.react.uimanager.p_2
import com.swmansion.rnscreens.CustomToolbar

import adapter.InfoAdapter
import app.threading.ExifCoordinateParser
import app.screens.orientation.OrientationHelper

import app.util2.GlobalModelCache
import app.util2.Logger2

import carousel.snap.RecyclerState
import carousel.snap.ScrollLayoutManager

import app.device3.AccountUpdateCallback

import java.util.regex.Pattern

import m6.LogUtil

import transition.TransitionHelper

import errors.ExceptionFormatter

import pathdata.PathDataParser

import text.TextSlices

import graphics.Insets
import graphics.PathSegment

// R8 leftover of library internals moved verbatim out of util/ViewUtils.kt: nothing in the app calls
// these members. Not built (build-excluded.txt).
abstract class ViewUtilsLibraryCases {

    open fun applyWindow(window: Window) {}

    abstract fun applyOverlayBounds(
        overlayBounds: ValueSink,
        progress: Float,
        interpolation: Float
    )

    abstract fun applyTransition(
        sourceInfo: InfoAdapter,
        destInfo: InfoAdapter,
        window: Window,
        sourceView: View,
        enabled: Boolean,
        reverse: Boolean
    )

    companion object {
        @JvmField
        @Volatile
        var sharedHelper: SwipeBackCallback? = null

        // Cleared once the hidden suppressLayout call turns out to be missing
        @JvmField
        var tryHiddenSuppressLayout: Boolean = true

        @JvmStatic
        fun packFloatPair(high: Float, low: Float): Long {
            val highBits = high.toRawBits().toLong()
            val lowBits = low.toRawBits().toLong()
            // toLong() sign-extends, so without the mask a negative low float would fill the high
            // half with ones. Example: high = 1.0f, low = -1.0f gives 0x3F800000BF800000.
            return (highBits shl 32) or (lowBits and 0xFFFFFFFFL)
        }

        @JvmStatic
        fun createNodeCoordinator(node: LayoutNode, reverse: Boolean): SemanticsTreeNode {
            // This throws if no matching element is found or the layout state is null.
            val element = findNodeCoordinatorElement(node)!!.node
            val layoutState = node.layoutState!!
            return SemanticsTreeNode(element, reverse, node, layoutState)
        }

        // This walks down the child chain only while some node at or below still carries kind bit
        // 8 in its aggregate set. It stops as soon as none remain. The head node must be non-null.
        private fun findNodeCoordinatorElement(node: LayoutNode): SemanticsElementNode? {
            var current: Node? = node.nodes.head as Node?
            if ((current!!.aggregateChildKindSet and 8) != 0) {
                while (current != null) {
                    if ((current.kindSet and 8) != 0) {
                        var element: Node? = current
                        while (element != null) {
                            if (element is SemanticsElementNode) {
                                return element
                            }
                            element = null
                        }
                    }
                    if ((current.aggregateChildKindSet and 8) == 0) {
                        break
                    }
                    current = current.child
                }
            }
            return null
        }

        @JvmStatic
        fun appendValue(
            sb: StringBuilder,
            value: Any?,
            transform: ((Any?) -> CharSequence?)?
        ) {
            // A transform takes precedence even for null values. A Char is appended as a
            // character, not as its numeric code.
            if (transform != null) {
                sb.append(transform(value))
            } else if (value == null || value is CharSequence) {
                sb.append(value as? CharSequence)
            } else if (value is Char) {
                sb.append(value)
            } else {
                sb.append(value.toString())
            }
        }

        @JvmStatic
        fun clampInt(value: Int, min: Int, max: Int): Int {
            // The lower bound is tested first, so with min > max a value below min returns min.
            return when {
                value < min -> min
                value > max -> max
                else -> value
            }
        }

        @JvmStatic
        fun clampFloat(value: Float, min: Float, max: Float): Float {
            return when {
                value < min -> min
                value > max -> max
                else -> value
            }
        }

        @JvmStatic
        fun getItemCountBetween(
            state: RecyclerState,
            orientationHelper: OrientationHelper,
            startView: View?,
            endView: View?,
            layoutManager: ScrollLayoutManager,
            ignoreMargins: Boolean
        ): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 ||
                startView == null || endView == null
            ) return 0

            if (!ignoreMargins) {
                // This is the inclusive count of adapter positions. Example: positions 3 and 7
                // give 5.
                return Math.abs(
                    ScrollLayoutManager.getPosition(startView) -
                            ScrollLayoutManager.getPosition(endView)
                ) + 1
            }

            // With margins, this returns the smaller of the start padding and the gap between the
            // two views.
            val margin = orientationHelper.getDecoratedStart(endView) -
                         orientationHelper.getDecoratedEndWithMargin(startView)
            return Math.min(orientationHelper.startPadding, margin)
        }

        @JvmStatic
        fun getItemOffsetBetween(
            state: RecyclerState,
            orientationHelper: OrientationHelper,
            startView: View?,
            endView: View?,
            layoutManager: ScrollLayoutManager,
            ignoreMargins: Boolean,
            reverseLayout: Boolean
        ): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 ||
                startView == null || endView == null
            ) return 0

            val minPos = Math.min(
                ScrollLayoutManager.getPosition(startView),
                ScrollLayoutManager.getPosition(endView)
            )
            val maxPos = Math.max(
                ScrollLayoutManager.getPosition(startView),
                ScrollLayoutManager.getPosition(endView)
            )
            // This counts the items outside the visible span: those after maxPos when reversed,
            // those before minPos otherwise. Example: with 20 items and positions 5..9, reversed
            // gives 20 - 9 - 1 = 10, otherwise 5.
            val itemCount = if (reverseLayout) {
                Math.max(0, state.itemCount - maxPos - 1)
            } else {
                Math.max(0, minPos)
            }

            if (!ignoreMargins) {
                return itemCount
            } else {
                val startEdge = orientationHelper.getDecoratedEndWithMargin(startView)
                val endEdge = orientationHelper.getDecoratedStart(endView)
                val gapSize = Math.abs(endEdge - startEdge)
                val startPaddingOnEnd = orientationHelper.endPadding -
                                       orientationHelper.getDecoratedEndWithMargin(startView)
                // This is the average extent of one item in the visible span. Example: a gap of
                // 400 across positions 5..9 gives 400 / 5 = 80. The 5 items before them then give
                // an offset of 400, plus startPaddingOnEnd.
                val segmentCount = gapSize.toFloat() / (Math.abs(minPos - maxPos) + 1)
                val offset = itemCount * segmentCount
                return Math.round(startPaddingOnEnd + offset)
            }
        }

        @JvmStatic
        fun getScrollRangeBetween(
            state: RecyclerState,
            orientationHelper: OrientationHelper,
            startView: View?,
            endView: View?,
            layoutManager: ScrollLayoutManager,
            ignoreMargins: Boolean
        ): Int {
            if (layoutManager.childCount == 0 || state.itemCount == 0 ||
                startView == null || endView == null
            ) return 0

            if (!ignoreMargins) {
                return state.itemCount
            }

            val startEdge = orientationHelper.getDecoratedEndWithMargin(startView)
            val endEdge = orientationHelper.getDecoratedStart(endView)
            val gapSize = endEdge - startEdge
            val segmentCount = Math.abs(
                ScrollLayoutManager.getPosition(startView) -
                ScrollLayoutManager.getPosition(endView)
            ) + 1
            // The per-item extent of the visible span is scaled to the whole list. Example: a gap
            // of 400 over 5 items with 20 items gives 1600. The result is truncated, not rounded.
            return (gapSize.toFloat() / segmentCount * state.itemCount).toInt()
        }

        @JvmStatic
        fun createHandler(looper: Looper): Handler {
            return if (android.os.Build.VERSION.SDK_INT >= 28) {
                HandlerFactory.createAsync(looper)
            } else {
                try {
                    // Below API 28 the asynchronous Handler constructor is reached by reflection.
                    // If it cannot be found or invoked, a plain Handler on the same looper is used
                    // instead.
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    ).newInstance(looper, null, true) as Handler
                } catch (e: IllegalAccessException) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                    Handler(looper)
                } catch (e: InstantiationException) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                    Handler(looper)
                } catch (e: NoSuchMethodException) {
                    Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                    Handler(looper)
                } catch (e: java.lang.reflect.InvocationTargetException) {
                    // The constructor's own exception is unwrapped so callers see the original
                    // failure rather than the reflection wrapper.
                    when (val cause = e.cause) {
                        is RuntimeException -> throw cause
                        is Error -> throw cause
                        else -> throw RuntimeException(cause)
                    }
                }
            }
        }

        @JvmStatic
        fun readExifAttributes(path: String): WritableNativeMap {
            val result = WritableNativeMap()
            val exifTags = ArrayList<String>(
                listOf(
                    "FNumber",
                    "DateTime",
                    "ExposureTime",
                    "Flash",
                    "FocalLength",
                    "GPSAltitude",
                    "GPSAltitudeRef",
                    "GPSDateStamp",
                    "GPSLatitude",
                    "GPSLatitudeRef",
                    "GPSLongitude",
                    "GPSLongitudeRef",
                    "GPSProcessingMethod",
                    "GPSTimeStamp",
                    "ImageLength",
                    "ImageWidth",
                    "ISOSpeedRatings",
                    "Make",
                    "Model",
                    "Orientation",
                    "WhiteBalance"
                )
            )

            exifTags.addAll(
                listOf(
                    "DateTimeDigitized",
                    "SubSecTime",
                    "SubSecTimeDigitized",
                    "SubSecTimeOriginal"
                )
            )

            // The constructor is outside the try, so a failure to open the file propagates to the
            // caller. Coordinate parsing errors are only printed, and the plain tags are still
            // read.
            val exif = ExifInterface(path)
            try {
                val latString = exif.getAttribute("GPSLatitude")
                val latRef = exif.getAttribute("GPSLatitudeRef")
                val lonString = exif.getAttribute("GPSLongitude")
                val lonRef = exif.getAttribute("GPSLongitudeRef")

                var lat: Float? = null
                var lon: Float? = null
                // Coordinates are reported only when all four GPS attributes are present. Any
                // reference other than "N" or "E" is treated as negative.
                if (latString != null && latRef != null && lonString != null && lonRef != null) {
                    lat = if (latRef == "N") {
                        ExifCoordinateParser.parseCoordinate(latString)
                    } else {
                        0.0f - ExifCoordinateParser.parseCoordinate(latString)
                    }
                    lon = if (lonRef == "E") {
                        ExifCoordinateParser.parseCoordinate(lonString)
                    } else {
                        0.0f - ExifCoordinateParser.parseCoordinate(lonString)
                    }
                }

                if (lat != null && lon != null) {
                    result.putDouble("Latitude", lat.toDouble())
                    result.putDouble("Longitude", lon.toDouble())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            for (tag in exifTags) {
                result.putString(tag, exif.getAttribute(tag))
            }
            return result
        }

        @JvmStatic
        fun findContext(viewInfo: ViewNodeChain): Context? {
            val parents = viewInfo.parents ?: return null
            // Only the first parent is inspected
            for (parentNode in parents) {
                if (parentNode is ViewNode) {
                    // A failure to resolve the view gives a null context instead of throwing.
                    val view = runCatching {
                        parentNode.uiManager?.resolveView(parentNode.viewTag)
                    }.getOrNull()
                    return (view as View?)?.context
                } else {
                    // Non-view parents are searched recursively through their own parents.
                    return findContext(parentNode)
                }
            }
            return null
        }

        @JvmStatic
        fun getTextHighlightColor(context: Context): Int {
            val attrs = context.theme.obtainStyledAttributes(
                intArrayOf(android.R.attr.textColorHighlight)
            )
            val color = attrs.getColorStateList(0)?.defaultColor ?: 0
            attrs.recycle()
            return color
        }
        @JvmStatic
        fun parseControlPoint(index: Int, values: Array<String>): Float {
            // Both bounds are inclusive. A non-numeric value throws NumberFormatException from
            // toFloat.
            val parsed = values[index].toFloat()
            if (parsed < 0.0f || parsed > 1.0f) {
                throw IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: $parsed"
                )
            }
            return parsed
        }

        @JvmStatic
        fun visitSemanticsElementNodes(node: LayoutNode) {
            var current: Node? = node.nodes.head as Node?
            if ((current!!.aggregateChildKindSet and 8) != 0) {
                // This is the same walk as findNodeCoordinatorElement, ending once no remaining
                // descendant carries kind bit 8.
                while (current != null) {
                    if ((current.kindSet and 8) != 0) {
                        var element: Node? = current
                        while (element != null) {
                            if (element is SemanticsElementNode) {
                                // matching nodes need no further handling
                            }
                            element = null
                        }
                    }
                    if ((current.aggregateChildKindSet and 8) == 0) {
                        return
                    }
                    current = current.child
                }
            }
        }

        @JvmStatic
        fun isFunctionCall(value: String, name: String): Boolean {
            // Example: "path(M 0,0 L 1,1)" matches the name "path".
            return value.startsWith("$name(") && value.endsWith(")")
        }

        @JvmStatic
        fun ensureSharedHelper() {
            if (sharedHelper == null) {
                synchronized(ViewUtils::class.java) {
                    if (sharedHelper == null) {
                        sharedHelper = SwipeBackCallback()
                    }
                }
            }
        }

        // True when both packed halves hold the unspecified NaN pattern
        @JvmStatic
        fun isUnspecified(packed: Long): Boolean {
            // The mask drops the sign bit of each 32-bit half, so a half with its sign bit set
            // still matches.
            return (packed and 0x7fffffff7fffffffL) == 9205357640488583168L
        }

        @JvmStatic
        fun getToolbarInsets(
            toolbar: CustomToolbar,
            type: Int,
            insets: WindowInsets?,
            ignoreVisibility: Boolean
        ): Insets {
            // Null insets mean no insets. Otherwise the inset value is asserted non-null.
            if (insets == null) {
                return Insets.NONE
            }
            val impl = InsetsCompat.toInsetsCompat(toolbar, insets).impl
            if (!ignoreVisibility) {
                return impl.getInsets(type)!!
            }
            return impl.getInsetsIgnoringVisibility(type)!!
        }

        @JvmStatic
        fun resolveInteger(context: Context, attr: Int, defaultValue: Int): Int {
            val value = I_2.G(context, attr)
            // Only a decimal integer value (TypedValue.TYPE_INT_DEC) is used. Null or any other
            // type returns defaultValue.
            if (value != null && value.type == 16) {
                return value.data
            }
            return defaultValue
        }

        @JvmStatic
        fun resolveInterpolator(
            context: Context,
            attr: Int,
            defaultInterpolator: TimeInterpolator
        ): TimeInterpolator {
            val value = TypedValue()
            if (!context.theme.resolveAttribute(attr, value, true)) {
                return defaultInterpolator
            }
            // Only TypedValue.TYPE_STRING is accepted. A missing attribute returns the default,
            // but any other type throws.
            if (value.type != 3) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            }
            val easing = java.lang.String.valueOf(value.string)
            if (!isFunctionCall(easing, "cubic-bezier") && !isFunctionCall(easing, "path")) {
                // A string that is neither form is loaded as an interpolator resource by its
                // resource id.
                return AnimationUtils.loadInterpolator(context, value.resourceId)
            }
            if (isFunctionCall(easing, "cubic-bezier")) {
                // "cubic-bezier(" is 13 characters, so this keeps only the argument list. Example:
                // "cubic-bezier(0.4,0,0.2,1)" gives "0.4,0,0.2,1".
                val points = Pattern.compile(",").split(easing.substring(13, easing.length - 1))
                if (points.size != 4) {
                    throw IllegalArgumentException(
                        "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " +
                                points.size
                    )
                }
                val x1 = parseControlPoint(0, points)
                val y1 = parseControlPoint(1, points)
                val x2 = parseControlPoint(2, points)
                val y2 = parseControlPoint(3, points)
                return PathInterpolator(x1, y1, x2, y2)
            }
            if (!isFunctionCall(easing, "path")) {
                throw IllegalArgumentException("Invalid motion easing type: $easing")
            }
            val pathData = TextSlices.slice(1, 5, easing)
            val path = Path()
            val segments = PathDataParser.parse(pathData)
            try {
                PathSegment.applyToPath(segments, path)
            } catch (e: RuntimeException) {
                throw RuntimeException("Error in parsing $pathData", e)
            }
            return PathInterpolator(path)
        }

        @JvmStatic
        fun parseLengthPercentage(dynamic: Dynamic): o_2? {
            when (dynamic.type) {
                ReadableType.Number -> {
                    val asDouble = dynamic.asDouble()
                    // Negative numbers are rejected without a warning and end at the final null.
                    if (asDouble >= 0.0) {
                        return o_2(asDouble.toFloat(), p_2.POINT)
                    }
                }
                ReadableType.String -> {
                    val s = dynamic.asString()
                    if (s != null && s.endsWith("%")) {
                        try {
                            // "50%" gives 50 percent. A negative percentage returns null without a
                            // warning.
                            val parsed = s.substring(0, s.length - 1).toFloat()
                            if (parsed >= 0.0f) {
                                return o_2(parsed, p_2.PERCENT)
                            }
                        } catch (e: NumberFormatException) {
                            LogUtil.warn("ReactNative", "Invalid percentage format: $s")
                            return null
                        }
                        return null
                    }
                    LogUtil.warn("ReactNative", "Invalid string value: $s")
                    return null
                }
                else -> {
                    LogUtil.warn("ReactNative", "Unsupported type for radius property: " + dynamic.type)
                    return null
                }
            }
            return null
        }

        @JvmStatic
        fun suppressLayoutCompat(group: ViewGroup, suppress: Boolean) {
            // From API 29 the call is made directly. Below that, the first NoSuchMethodError
            // clears the flag, and every later call in the process does nothing.
            if (Build.VERSION.SDK_INT >= 29) {
                TransitionHelper.setEnabled(group, suppress)
                return
            }
            if (tryHiddenSuppressLayout) {
                try {
                    TransitionHelper.setEnabled(group, suppress)
                } catch (e: NoSuchMethodError) {
                    tryHiddenSuppressLayout = false
                }
            }
        }
    }
}
