package utils

import checks.Preconditions

import app.base.DeviceSettingsView
import compat.WeatherCache
import app.util2.BitmapUtils

import touch.TouchEventData
import touch.TouchType

import app.device3.AccountUpdateCallback

import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import swipe.SwipeHolder

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Rational
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView

import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.uimanager.z_2
import com.facebook.react.views.view.ReactViewGroup

import text.TextStyle
import text.TextTransform

import app.bundle.BundleUtils

import androidx.recyclerview.widget.RecyclerView.ViewHolder

import results.ErrorValue
import results.UnitValue

import gb.ArrayUtils

import dispatch.CoroutineRunner
import intrinsics.CoroutineIntrinsics
import coroutines.Resumable

import events.CoalescingKeys
import textdirection.WritingDirections
import logging.Logger2
import units.PixelConversions
import helpers.ComparisonUtils

import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

import kotlin.math.abs

// R8 leftover of library internals moved verbatim out of utils/ViewUtils.kt: nothing in the app calls
// these members. Not built (build-excluded.txt).
abstract class ViewUtilsLibraryCases {

    companion object {
        @JvmStatic
        fun clearView(viewHolder: ViewHolder) {
            val itemView = viewHolder.itemView
            itemView.translationX = 0.0f
            itemView.translationY = 0.0f
            if (viewHolder is SwipeHolder) {
                viewHolder.touchedItem = null
                viewHolder.touchDownY = -1.0f
                viewHolder.touchDownX = -1.0f
            }
        }

        @JvmStatic
        fun onDrawItemSwipe(canvas: Canvas, recyclerView: RecyclerView, viewHolder: ViewHolder, dX: Float, dY: Float, actionState: Int) {
            val itemView = viewHolder.itemView
            // Translation is set before the early return, so every holder follows the swipe even
            // without swipe items.
            itemView.translationX = dX
            itemView.translationY = dY

            if (viewHolder !is SwipeHolder || actionState == 0) {
                return
            }

            // Determine if swipe has met threshold
            val actionTriggered: Boolean = if (actionState == 1 || actionState == 2) {
                abs(dX) >= recyclerView.width * 0.5f
            } else {
                abs(dY) >= recyclerView.height * 0.5f
            }

            val holderItemView = viewHolder.itemView
            val items = viewHolder.swipeItems

            if (items.isNullOrEmpty()) return

            // A threshold of zero or less turns off movement on that axis and puts the items back
            // at rest.
            if (viewHolder.thresholdX > 0) {
                val absDX = abs(dX)
                val threshX = viewHolder.thresholdX.toFloat()
                if (absDX <= threshX) {
                    // Before the threshold: interpolate the horizontal position
                    val t = absDX / threshX
                    for (item in items) {
                        item.drawWidth = item.width
                        item.drawX = BundleUtils.lerp(item.x, item.restX, t, item.restX)
                    }
                } else {
                    // Past the threshold: share the overflow between the items
                    val overflow = absDX - threshX
                    val progress = overflow / items.size

                    // Lay items out side by side from the swiped edge
                    var currentX = if (dX > 0) {
                        holderItemView.left.toFloat()
                    } else {
                        holderItemView.right + dX
                    }

                    for (item in items) {
                        item.drawWidth = item.width + progress
                        item.drawX = currentX
                        currentX += item.drawWidth
                    }
                }
            } else {
                // Reset to resting width and horizontal position
                for (item in items) {
                    item.drawWidth = item.width
                    item.drawX = item.restX
                }
            }

            if (viewHolder.thresholdY > 0) {
                val absDY = abs(dY)
                val threshY = viewHolder.thresholdY.toFloat()
                if (absDY <= threshY) {
                    // Before the threshold: interpolate the vertical position
                    val t = absDY / threshY
                    for (item in items) {
                        item.drawHeight = item.height
                        item.drawY = BundleUtils.lerp(item.y, item.restY, t, item.restY)
                    }
                } else {
                    // Past the threshold: share the overflow between the items
                    val overflow = absDY - threshY
                    val progress = overflow / items.size

                    // Stack items from the swiped edge
                    var currentY = if (dY > 0) {
                        holderItemView.top.toFloat()
                    } else {
                        holderItemView.bottom + dY
                    }

                    for (item in items) {
                        item.drawHeight = item.height + progress + 0.5f
                        item.drawY = currentY
                        currentY += item.drawHeight
                    }
                }
            } else {
                // Reset to resting height and vertical position
                for (item in items) {
                    item.drawHeight = item.height
                    item.drawY = item.restY
                }
            }

            for (item in items) {
                val swipeDir = viewHolder.swipeDirection
                // save and restore bracket each item, so its translations do not carry over to the
                // next one.
                canvas.save()
                canvas.translate(item.drawX, item.drawY)
                val action = item.action
                val paint = action.paint
                val iconHeight = action.iconHeight
                val iconWidth = action.iconWidth
                paint.style = Paint.Style.FILL
                paint.color = action.backgroundColor
                canvas.drawRect(0.0f, 0.0f, item.drawWidth, item.drawHeight, paint)
                if (!item.iconFollowsSwipe) {
                    canvas.translate((item.drawWidth - iconWidth) / 2.0f, (item.drawHeight - iconHeight) / 2.0f)
                } else {
                    // Icon position centered in the item, or pinned once the item has moved past its slot
                    var targetX: Float
                    if (swipeDir == 1) {
                        targetX = if (item.drawX > item.x) {
                            item.pinnedIconX(swipeDir)
                        } else {
                            item.x + (item.width - iconWidth) / 2.0f
                        }
                    } else if (swipeDir == 2 && item.drawX < item.x) {
                        targetX = item.pinnedIconX(swipeDir)
                    } else {
                        targetX = item.x + (item.width - iconWidth) / 2.0f
                    }
                    var targetY: Float
                    if (swipeDir == 3) {
                        targetY = if (item.drawY > item.y) {
                            item.pinnedIconY(swipeDir)
                        } else {
                            item.y + (item.height - iconHeight) / 2.0f
                        }
                    } else if (swipeDir == 4 && item.drawY < item.y) {
                        targetY = item.pinnedIconY(swipeDir)
                    } else {
                        targetY = item.y + (item.height - iconHeight) / 2.0f
                    }
                    var pinnedX = item.pinnedIconX(swipeDir)
                    var pinnedY = item.pinnedIconY(swipeDir)
                    // Icon states: 0 rests centered, 1 moves toward the pinned spot, 3 stays
                    // pinned and 2 moves back to center. When triggered, 0 and 2 start a move to
                    // pinned (2 from its current spot), and 1 follows iconProgress and becomes 3
                    // at 1.0. When not triggered, 3 and 1 start a move back (1 from its current
                    // spot), and 2 follows iconProgress and becomes 0 at 1.0.
                    if (!actionTriggered) {
                        // Animate the icon back towards its centered position
                        val state = item.iconState
                        if (state != 0) {
                            if (state != 3) {
                                var centeredY = targetY
                                val centeredX = targetX
                                if (state == 1) {
                                    item.iconState = 2
                                    targetX = item.iconX
                                    targetY = item.iconY
                                    item.startIconAnimation(targetX, targetY, centeredX, centeredY, swipeDir)
                                } else {
                                    // Only one axis is interpolated. Swipe directions 3 and 4 move
                                    // the icon vertically, and all others move it horizontally.
                                    if (swipeDir != 4 && swipeDir != 3) {
                                        val startX = item.iconStartX
                                        targetX = startX + (centeredX - startX) * item.iconProgress
                                    } else {
                                        val startY = item.iconStartY
                                        centeredY = (centeredY - startY) * item.iconProgress + startY
                                        targetX = centeredX
                                    }
                                    if (item.iconProgress >= 1.0f) {
                                        item.iconState = 0
                                    }
                                    targetY = centeredY
                                }
                            } else {
                                item.iconState = 2
                                item.startIconAnimation(pinnedX, pinnedY, targetX, targetY, swipeDir)
                                targetX = pinnedX
                                targetY = pinnedY
                            }
                        }
                    } else {
                        // Animate the icon towards its pinned position
                        val state = item.iconState
                        if (state != 3) {
                            if (state == 2) {
                                item.iconState = 1
                                targetX = item.iconX
                                targetY = item.iconY
                                item.startIconAnimation(targetX, targetY, pinnedX, pinnedY, swipeDir)
                            } else if (state == 0) {
                                item.iconState = 1
                                item.startIconAnimation(targetX, targetY, pinnedX, pinnedY, swipeDir)
                            } else {
                                if (swipeDir != 4 && swipeDir != 3) {
                                    val startX = item.iconStartX
                                    pinnedX = (pinnedX - startX) * item.iconProgress + startX
                                } else {
                                    val startY = item.iconStartY
                                    pinnedY = (pinnedY - startY) * item.iconProgress + startY
                                }
                                targetX = pinnedX
                                if (item.iconProgress >= 1.0f) {
                                    item.iconState = 3
                                }
                                targetY = pinnedY
                            }
                        } else {
                            targetX = pinnedX
                            targetY = pinnedY
                        }
                    }
                    // The canvas already sits at drawX, drawY, so only the offset from there is
                    // applied.
                    canvas.translate(targetX - item.drawX, targetY - item.drawY)
                    item.iconX = targetX
                    item.iconY = targetY
                }
                paint.color = 0
                val icon = action.icon
                if (icon != null) {
                    icon.draw(canvas)
                }
                canvas.restore()
            }
        }


        @JvmField
        var context: Context? = null

        // Reflection caches for key event dispatch
        @JvmField
        var sIsMenuKeyEventAvailable: Boolean? = null
        @JvmField
        var menuKeyEventChecked = false
        @JvmField
        var onMenuKeyEventMethod: Method? = null

        @JvmField
        var onKeyListenerChecked = false
        @JvmField
        var onKeyListenerField: Field? = null

        // Builds text attributes from a map buffer of props
        @JvmStatic
        fun createTextStyle(props: AccountUpdateCallback): TextStyle {
            // NaN marks an unset float and -1 an unset int or size. Only keys present in props
            // change these, and unlisted keys are ignored.
            val style = TextStyle()
            style.lineHeight = Float.NaN
            style.allowFontScaling = true
            style.letterSpacing = Float.NaN
            style.fontSize = Float.NaN
            style.numberOfLines = -1
            style.minFontSize = -1f
            style.maxFontSize = -1f
            style.lineSpacing = Float.NaN
            style.textTransform = TextTransform.NONE
            style.fontStyle = -1
            style.fontWeight = -1
            style.backgroundColor = 0
            style.textShadowColor = 0x55000000

            for (entry in props) {
                when (entry.key) {
                    0 -> { // color
                        style.hasColor = true
                        style.color = entry.intValue()
                    }
                    1 -> { // backgroundColor
                        style.hasBackgroundColor = true
                        style.backgroundColor = entry.intValue()
                    }
                    2 -> { // fontSize
                        style.fontSize = entry.doubleValue().toFloat()
                    }
                    3 -> { // fontFamily
                        style.fontFamily = entry.stringValue()
                    }
                    4 -> { // fontSizeMin
                        style.applyMinFontSize(entry.doubleValue().toFloat())
                    }
                    6 -> { // fontWeight
                        style.fontWeight = ComparisonUtils.parseFontWeight(entry.stringValue())
                    }
                    7 -> { // fontStyle
                        style.fontStyle = ComparisonUtils.parseFontStyle(entry.stringValue())
                    }
                    8 -> { // fontFeatureSettings
                        val settings = entry.mapValue()
                        // An empty list clears the settings. Unknown names are dropped, so a list
                        // of only unknown names yields an empty string, not null.
                        if (settings.count == 0) {
                            style.fontFeatureSettings = null
                        } else {
                            val features = ArrayList<String>()
                            for (setting in settings) {
                                when (setting.stringValue()) {
                                    "oldstyle-nums" -> features.add("'onum'")
                                    "small-caps" -> features.add("'smcp'")
                                    "lining-nums" -> features.add("'lnum'")
                                    "stylistic-one" -> features.add("'ss01'")
                                    "stylistic-two" -> features.add("'ss02'")
                                    "stylistic-three" -> features.add("'ss03'")
                                    "stylistic-four" -> features.add("'ss04'")
                                    "stylistic-five" -> features.add("'ss05'")
                                    "stylistic-six" -> features.add("'ss06'")
                                    "stylistic-seven" -> features.add("'ss07'")
                                    "stylistic-eight" -> features.add("'ss08'")
                                    "stylistic-nine" -> features.add("'ss09'")
                                    "stylistic-ten" -> features.add("'ss10'")
                                    "stylistic-eleven" -> features.add("'ss11'")
                                    "stylistic-twelve" -> features.add("'ss12'")
                                    "stylistic-thirteen" -> features.add("'ss13'")
                                    "stylistic-fourteen" -> features.add("'ss14'")
                                    "stylistic-fifteen" -> features.add("'ss15'")
                                    "stylistic-sixteen" -> features.add("'ss16'")
                                    "stylistic-seventeen" -> features.add("'ss17'")
                                    "stylistic-eighteen" -> features.add("'ss18'")
                                    "stylistic-nineteen" -> features.add("'ss19'")
                                    "stylistic-twenty" -> features.add("'ss20'")
                                    "tabular-nums" -> features.add("'tnum'")
                                    "proportional-nums" -> features.add("'pnum'")
                                }
                            }
                            // For example, small-caps and tabular-nums give "'smcp', 'tnum'".
                            style.fontFeatureSettings = TextUtils.join(", ", features)
                        }
                    }
                    9 -> { // allowFontScaling
                        val newValue = entry.booleanValue()
                        // The new value is stored before min and max are re-applied, so
                        // applyMinFontSize and applyMaxFontSize run with it in place. Nothing is
                        // redone if the value did not change.
                        if (newValue != style.allowFontScaling) {
                            style.allowFontScaling = newValue
                            style.applyMinFontSize(style.minFontSize)
                            style.applyMaxFontSize(style.maxFontSize)
                        }
                    }
                    10 -> { // lineHeight
                        style.lineHeight = entry.doubleValue().toFloat()
                    }
                    11 -> { // fontSizeMax
                        style.applyMaxFontSize(entry.doubleValue().toFloat())
                    }
                    15 -> { // textDecorationLine
                        // Both flags reset first, and each dash-separated part may turn one on.
                        // "underline-strikethrough" sets both, and any other word sets neither.
                        style.underline = false
                        style.strikethrough = false
                        val parts = entry.stringValue().split("-").toTypedArray()
                        for (part in parts) {
                            if ("underline" == part) {
                                style.underline = true
                            } else if ("strikethrough" == part) {
                                style.strikethrough = true
                            }
                        }
                    }
                    18 -> { // textShadowRadius
                        val newRadius = entry.doubleValue().toFloat()
                        if (newRadius != style.textShadowRadius) {
                            style.textShadowRadius = newRadius
                        }
                    }
                    19 -> { // textShadowColor
                        val newShadowColor = entry.intValue()
                        if (newShadowColor != style.textShadowColor) {
                            style.textShadowColor = newShadowColor
                        }
                    }
                    20 -> { // textShadowOffset.width
                        // Shadow offsets are converted from dips to pixels, while the shadow
                        // radius is kept as given.
                        style.textShadowOffsetX = PixelConversions.dipToPixels(entry.doubleValue().toFloat())
                    }
                    21 -> { // textShadowOffset.height
                        style.textShadowOffsetY = PixelConversions.dipToPixels(entry.doubleValue().toFloat())
                    }
                    23 -> { // layoutDirection
                        // The value is only checked and logged, never stored on the style.
                        val layoutDir = entry.stringValue()
                        when (layoutDir) {
                            "rtl", "ltr", "undefined" -> {}
                            else -> {
                                Logger2.warn("ReactNative", "Invalid layoutDirection: $layoutDir")
                            }
                        }
                    }
                    24 -> { // writingDirection
                        style.writingDirection = WritingDirections.parse(entry.stringValue())
                    }
                    26 -> { // textAlign
                        style.textAlign = z_2.d.get(entry.intValue()) as z_2
                    }
                    27 -> { // textTransform
                        val tt = entry.stringValue()
                        when (tt) {
                            "capitalize" -> style.textTransform = TextTransform.CAPITALIZE
                            "lowercase" -> style.textTransform = TextTransform.LOWERCASE
                            "none" -> style.textTransform = TextTransform.NONE
                            "uppercase" -> style.textTransform = TextTransform.UPPERCASE
                            else -> {
                                Logger2.warn("ReactNative", "Invalid textTransform: $tt")
                                style.textTransform = TextTransform.NONE
                            }
                        }
                    }
                    29 -> { // letterSpacing
                        val newSpacing = entry.doubleValue().toFloat()
                        if (newSpacing != style.letterSpacing) {
                            style.letterSpacing = newSpacing
                            // Same order as for allowFontScaling: store first, then re-apply min
                            // and max.
                            style.applyMinFontSize(style.minFontSize)
                            style.applyMaxFontSize(style.maxFontSize)
                        }
                    }
                }
            }
            return style
        }

        // Unhandled key event tracking for devices below API 28
        @JvmStatic
        fun handleKeyEventForView(view: View, event: KeyEvent): Boolean {
            val viewRegistry = WeatherCache.viewRegistry
            if (Build.VERSION.SDK_INT >= 28) {
                return false
            }

            val viewsWithListeners = DeviceSettingsView.viewsWithListeners
            // Per-view state is created on first use and kept in the view's tag.
            var deviceSettings = view.getTag(2131297828) as DeviceSettingsView?
            if (deviceSettings == null) {
                deviceSettings = DeviceSettingsView()
                deviceSettings.trackedViews = null
                deviceSettings.pendingViews = null
                deviceSettings.lastEvent = null
                view.setTag(2131297828, deviceSettings)
            }
            // The event is held weakly and compared by identity. A second call with the same event
            // returns false without keeping the event alive.
            val lastEvent = deviceSettings.lastEvent
            if (lastEvent != null && lastEvent.get() === event) {
                // Already processed this event
                return false
            }

            // New event: remember it and look up the view that captured its key
            deviceSettings.lastEvent = WeakReference(event)
            if (deviceSettings.pendingViews == null) {
                deviceSettings.pendingViews = SparseArray()
            }
            val pendingViews = deviceSettings.pendingViews!!

            // On ACTION_UP the captured view is released
            var receiver: WeakReference<*>? = null
            // On ACTION_UP the entry for the key code is removed, so a key's captured view is
            // released once the key goes up.
            if (event.action == KeyEvent.ACTION_UP) {
                val index = pendingViews.indexOfKey(event.keyCode)
                if (index >= 0) {
                    receiver = pendingViews.valueAt(index) as WeakReference<*>
                    pendingViews.removeAt(index)
                }
            }

            // No pending view found, look up by key code
            if (receiver == null) {
                receiver = pendingViews[event.keyCode] as WeakReference<*>?
            }

            // Found a pending view - notify it
            if (receiver != null) {
                val target = receiver.get() as View?
                if (target != null && target.isAttachedToWindow) {
                    val listeners = target.getTag(2131297829) as ArrayList<*>?
                    if (listeners != null) {
                        val innerSize = listeners.size - 1
                        if (innerSize >= 0) {
                            throw BundleUtils.errorAt(innerSize, listeners)
                        }
                    }
                }
                // This returns true whenever an entry exists for the key code, even if its view is
                // gone or detached.
                return true
            }
            return false
        }

        /** Dispatches a key event through the window callback, following the platform path below API 28. */
        @JvmStatic
        fun dispatchKeyEventCompat(listener: BitmapUtils?, windowView: View?, cb: Window.Callback?, event: KeyEvent): Boolean {
            // Without a listener nothing is dispatched on any API level.
            if (listener == null) return false
            if (Build.VERSION.SDK_INT >= 28) {
                return listener.superDispatchKeyEvent(event)
            }
            if (cb is Activity) {
                // The order is user interaction, action bar menu key, window, unhandled-key
                // pre-dispatch, then KeyEvent.dispatch with the activity as receiver.
                cb.onUserInteraction()
                val window = cb.window
                if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar: ActionBar? = cb.actionBar
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        // Delegate menu key to action bar
                        if (!menuKeyEventChecked) {
                            try {
                                onMenuKeyEventMethod = actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                            } catch (e: NoSuchMethodException) {
                                // Ignore
                            }
                            menuKeyEventChecked = true
                        }
                        var handled = false
                        if (onMenuKeyEventMethod != null) {
                            try {
                                val result = onMenuKeyEventMethod!!.invoke(actionBar, event)
                                // A null result counts as not handled.
                                if (result != null) {
                                    handled = result as Boolean
                                }
                            } catch (e: IllegalAccessException) {
                                // Ignore
                            } catch (e: InvocationTargetException) {
                                // Ignore
                            }
                        }
                        if (handled) return true
                    }
                }
                if (window.superDispatchKeyEvent(event)) return true
                val decorView = window.decorView
                return if (WeatherCache.dispatchUnhandledKeyEventPre(decorView, event)) true
                else event.dispatch(cb,
                    decorView?.keyDispatcherState, cb)
            }
            if (cb is Dialog) {
                // The dialog's private key listener field is looked up only once. If it is absent,
                // the listener step is skipped and dispatch goes to the window.
                if (!onKeyListenerChecked) {
                    try {
                        onKeyListenerField = Dialog::class.java.getDeclaredField("mOnKeyListener")
                        onKeyListenerField!!.setAccessible(true)
                    } catch (e: NoSuchFieldException) {
                        // Ignore
                    }
                    onKeyListenerChecked = true
                }
                var mOnKeyListener: DialogInterface.OnKeyListener? = null
                if (onKeyListenerField != null) {
                    try {
                        mOnKeyListener = onKeyListenerField!!.get(cb) as DialogInterface.OnKeyListener?
                    } catch (e: IllegalAccessException) {
                        // Ignore
                    }
                }
                // The dialog's own key listener sees the event before the window does.
                if (mOnKeyListener != null && mOnKeyListener.onKey(cb,
                        event.keyCode, event)) {
                    return true
                }
                val window = cb.window
                if (window.superDispatchKeyEvent(event)) return true
                val decorView = window.decorView
                return if (WeatherCache.dispatchUnhandledKeyEventPre(decorView, event)) true
                else event.dispatch(cb,
                    decorView?.keyDispatcherState, cb)
            }
            // For a callback that is neither an activity nor a dialog, the unhandled-key check
            // runs only when a window view is given; otherwise the listener's super dispatch
            // decides.
            return windowView != null && WeatherCache.dispatchUnhandledKeyEventPre(windowView, event) ||
                listener.superDispatchKeyEvent(event)
        }

        @JvmStatic
        fun startCoroutine(
            startCoroutine: Function2<Any?, Any?, Any?>,
            x: Resumable,
            completion: Resumable
        ) {
            try {
                CoroutineRunner.resumeCancellable(
                    UnitValue.INSTANCE,
                    CoroutineIntrinsics.intercepted(
                        CoroutineIntrinsics.createUnintercepted(
                            x, completion,
                            startCoroutine
                        )
                    )
                )
            } catch (e: Throwable) {
                // If starting throws, completion is resumed with the failure and the exception is
                // still rethrown, so both the caller and the continuation see it.
                completion.resumeWith(ViewUtils.toFailure(e))
                throw e
            }
        }

        @JvmStatic
        fun cbrt(x: Float): Float {
            // A bit-level first guess is refined by two Newton steps, y -= (y - x / y²) / 3.
            // cbrt(8f) comes out at about 2.
            var result = java.lang.Float.intBitsToFloat(
                ((java.lang.Float.floatToRawIntBits(x).toLong() and 0x1ffffffffL) / 3).toInt() + 709952852
            )
            // Newton-Raphson step 1
            result -= 0.33333334f * (result - x / (result * result))
            // Newton-Raphson step 2
            result -= 0.33333334f * (result - x / (result * result))
            return result
        }

        @JvmStatic
        fun isNan(value: Float): Boolean {
            // Float.compareTo treats NaN as equal to NaN, unlike ==, so this is true only for NaN.
            return value.compareTo(Float.NaN) == 0
        }

        @JvmStatic
        fun rethrowFailure(value: Any?) {
            // Any value other than an ErrorValue passes through without effect.
            if (value is ErrorValue) throw value.exception
        }

        @JvmStatic
        fun toFailure(exception: Throwable): ErrorValue {
            return ErrorValue(exception)
        }

        @JvmStatic
        fun <T> insertTwo(array: Array<T>, index: Int, sub: T, value: T): Array<T?> {
            // The result is two longer, with sub at index and value at index + 1.
            val result = arrayOfNulls<Any>(array.size + 2)
            ArrayUtils.copyInto(array, result, 0, index, 6)
            ArrayUtils.copyRange(array, result, index + 2, index, array.size)
            result[index] = sub
            result[index + 1] = value
            return result as Array<T?>
        }

        @JvmStatic
        fun <T> removeTwo(index: Int, array: Array<T>): Array<T?> {
            // The result is two shorter, with the entries after index + 1 moved down to index.
            val result = arrayOfNulls<Any>(array.size - 2)
            ArrayUtils.copyInto(array, result, 0, index, 6)
            ArrayUtils.copyRange(array, result, index, index + 2, array.size)
            return result as Array<T?>
        }

        @JvmStatic
        fun <T> removeOne(index: Int, array: Array<T>): Array<T?> {
            // The result is one shorter, with the entry at index dropped.
            val result = arrayOfNulls<Any>(array.size - 1)
            ArrayUtils.copyInto(array, result, 0, index, 6)
            ArrayUtils.copyRange(array, result, index, index + 1, array.size)
            return result as Array<T?>
        }

        // Records the views whose order tag is in axOrderList and marks every view with its group
        @JvmStatic
        fun collectAxOrderViews(view: View, group: ReactViewGroup?, axOrderList: List<*>, views: Array<View?>) {
            // Every view in the subtree gets the group tag, listed or not. views is indexed by
            // position in axOrderList, so it needs at least that many slots. If two views share an
            // order tag, the one visited last in depth-first order wins.
            val tag = view.getTag(2131298549)
            view.setTag(2131296319, group)
            if (axOrderList.contains(tag)) {
                val index = axOrderList.indexOf(tag)
                if (index != -1) {
                    views[index] = view
                }
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    collectAxOrderViews(view.getChildAt(i), group, axOrderList, views)
                }
            }
        }

        // Restores saved focusability and clears the group tag across the subtree
        @JvmStatic
        fun cleanUpAxOrder(view: View) {
            // The saved tag is read but left in place, so a later disableFocusOutsideAxOrder keeps
            // the first saved state.
            val focusable = view.getTag(2131297419) as Boolean?
            if (focusable != null) {
                view.isFocusable = focusable
            }
            if (view.getTag(2131296319) as View? != null) {
                view.setTag(2131296319, null)
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    cleanUpAxOrder(view.getChildAt(i))
                }
            }
        }

        // Makes views whose order tag is not in the list unfocusable, saving their previous state
        @JvmStatic
        fun disableFocusOutsideAxOrder(axOrderList: List<*>, view: View) {
            if (!axOrderList.contains(view.getTag(2131298549))) {
                // The earlier state is saved only the first time, so repeated calls never
                // overwrite it with false.
                if (view.getTag(2131297419) == null) {
                    view.setTag(2131297419, view.isFocusable)
                }
                view.isFocusable = false
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    disableFocusOutsideAxOrder(axOrderList, view.getChildAt(i))
                }
            }
        }

        @JvmStatic
        fun restoreFocusability(view: View) {
            // As in cleanUpAxOrder, the saved tag stays on the view after it is restored.
            val focusable = view.getTag(2131297419) as Boolean?
            if (focusable != null) {
                view.isFocusable = focusable
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    restoreFocusability(view.getChildAt(i))
                }
            }
        }

        @JvmStatic
        fun logDebug(arg: Any?, tag: String, format: String) {
            // The tag gets a fixed prefix. The format takes only the one argument, so a second
            // placeholder throws MissingFormatArgumentException.
            Log.d("TransportRuntime." + tag, String.format(format, arg))
        }

        // Swaps numerator and denominator for 90 and 270 degree rotations
        @JvmStatic
        fun rotateAspectRatio(rotationDegrees: Int, rational: Rational?): Rational? {
            // Only exactly 90 and 270 swap, so 16:9 becomes 9:16. Other angles, such as 180 or
            // -90, return an equal copy.
            if (rotationDegrees != 90 && rotationDegrees != 270) {
                return Rational(rational!!.numerator, rational.denominator)
            }
            if (rational == null) {
                return rational
            }
            return Rational(rational.denominator, rational.numerator)
        }

        @JvmStatic
        fun extractBits(value: Int, shift: Int): Int {
            // This returns a 5-bit field, so value 672 with shift 5 gives 21.
            return (value shr shift) and 0x1F
        }

        @JvmStatic
        fun obtainTouchEvent(
            surfaceId: Int,
            viewTag: Int,
            touchType: TouchType,
            motionEventToCopy: MotionEvent,
            gestureStartTime: Long,
            viewX: Float,
            viewY: Float,
            touchEventCoalescingKeyHelper: CoalescingKeys
        ): TouchEventData {
            // Cookies are keyed by the low 32 bits of the gesture start time. DOWN stores 0, each
            // pointer down or up adds 1, and UP and CANCEL remove the entry. A MOVE, pointer down
            // or pointer up with no stored cookie throws.
            val cookies = touchEventCoalescingKeyHelper.cookies as SparseIntArray
            // The pool may be empty, in which case a fresh event is built.
            var event = TouchEventData.EVENTS_POOL.acquire() as TouchEventData?
            if (event == null) {
                event = TouchEventData()
            }
            Preconditions.checkNotNull(motionEventToCopy)
            event.init(surfaceId, viewTag, motionEventToCopy.eventTime)
            var coalescingKey: Short = 0
            SoftAssertions.assertCondition(gestureStartTime != Long.MIN_VALUE, "Gesture start time must be initialized")
            // The 0xff mask drops the pointer index bits, so ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP match whichever pointer changed.
            when (motionEventToCopy.action and 0xff) {
                MotionEvent.ACTION_DOWN -> cookies.put(gestureStartTime.toInt(), 0)
                MotionEvent.ACTION_UP -> cookies.delete(gestureStartTime.toInt())
                MotionEvent.ACTION_MOVE -> {
                    val current = cookies.get(gestureStartTime.toInt(), -1)
                    if (current == -1) {
                        throw RuntimeException("Tried to get non-existent cookie")
                    }
                    // Moves take the current count as their coalescing key, so moves between the
                    // same pointer changes share a key. For example, DOWN then two POINTER_DOWNs
                    // gives key 2. Only the low 16 bits are kept, and every other action keeps key
                    // 0.
                    coalescingKey = (current and 0xffff).toShort()
                }
                MotionEvent.ACTION_CANCEL -> cookies.delete(gestureStartTime.toInt())
                MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                    val key = gestureStartTime.toInt()
                    val current = cookies.get(key, -1)
                    if (current == -1) {
                        throw RuntimeException("Tried to increment non-existent cookie")
                    }
                    cookies.put(key, current + 1)
                }
            }
            // A copy is stored, so the caller may recycle its own event once this returns.
            event.motionEvent = MotionEvent.obtain(motionEventToCopy)
            event.touchType = touchType
            event.coalescingKey = coalescingKey
            event.viewX = viewX
            event.viewY = viewY
            return event
        }

        @JvmStatic
        fun roundToInt(x: Double): Int {
            require(!java.lang.Double.isNaN(x)) { "Cannot round NaN value." }
            return when {
                // Values past the Int range clamp instead of wrapping, so 3e9 gives Int.MAX_VALUE.
                // NaN throws IllegalArgumentException from require.
                x > Int.MAX_VALUE.toDouble() -> Int.MAX_VALUE
                x < Int.MIN_VALUE.toDouble() -> Int.MIN_VALUE
                else -> Math.round(x).toInt()
            }
        }

        @JvmStatic
        fun roundFloatToInt(value: Float): Int {
            require(!java.lang.Float.isNaN(value)) { "Cannot round NaN value." }
            // Math.round on a Float already saturates at the Int bounds, so no clamp is needed.
            // Halves round up, so 2.5f gives 3 and -2.5f gives -2.
            return Math.round(value)
        }

    }

    abstract fun onSwipeEnabledChanged(enabled: Boolean)

    abstract fun getSwipeBounds(motionLayout: MotionLayout, ex: RectF): RectF

}
