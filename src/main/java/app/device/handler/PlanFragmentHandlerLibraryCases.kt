package app.device.handler

// R8 copy of QMUIPopup's show() (popup builder, frame, border, radius, animation and dimming),
// moved verbatim out of PlanFragmentHandler case 0, which now shows the served QMUIPopup.
// Not compiled (build-excluded.txt).

import com.lorrotor.ralnolix.R
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import com.facebook.react.uimanager.I_2
import compat.ViewCompatStore
import java.lang.ref.WeakReference
import popup.PopupBuilder
import popup.PopupFrame
import popup.PopupPosition
import popup.PopupRoot
import style.ViewStyle
import style.ViewStyler

private fun showPopupInlined(fragment: PlanFragment, anchor: View, contentView: View, padding: Int) {
            val builder = PopupBuilder(fragment.getHostContext())
            builder.direction = 1
            builder.contentView = contentView
            builder.margin = padding
            builder.dimAmount = 0.6f
            builder.animType = 3
            val position = PopupPosition()
            val rootLocation = IntArray(2)
            position.rootLocation = rootLocation
            val anchorLocation = IntArray(2)
            position.anchorLocation = anchorLocation
            val visibleFrame = Rect()
            position.visibleFrame = visibleFrame
            position.direction = builder.direction
            position.topMargin = 0
            position.bottomMargin = 0
            position.anchorView = anchor
            // These are screen coordinates of the root and the anchor. The root's location is
            // later subtracted to get the showAtLocation offsets.
            anchor.getRootView().getLocationOnScreen(rootLocation)
            anchor.getLocationOnScreen(anchorLocation)
            val anchorLeft = anchorLocation[0]
            // Horizontal center of the anchor on screen. For example, left 100 and width 40 give
            // 120.
            val centerX = anchorLeft + (anchor.getWidth() / 2)
            position.centerX = centerX
            anchor.getWindowVisibleDisplayFrame(visibleFrame)
            // a positive size is exact, -1 fills the visible frame, anything else wraps the content
            val contentWidth = builder.contentWidth
            var measureWidth = false
            if (contentWidth > 0) {
                position.width = contentWidth
                position.widthSpec = View.MeasureSpec.makeMeasureSpec(contentWidth, 1073741824)
            } else {
                // The margin only narrows the width. For example, a 1080 px frame with a 45 px
                // margin leaves 1035.
                val availableWidth = visibleFrame.width() - builder.margin
                if (contentWidth != -1) {
                    position.widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, -2147483648)
                    measureWidth = true
                } else {
                    position.width = availableWidth
                    position.widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, 1073741824)
                }
            }

            val contentHeight = builder.contentHeight
            var measureHeight = false
            if (contentHeight > 0) {
                position.height = contentHeight
                position.heightSpec = View.MeasureSpec.makeMeasureSpec(contentHeight, 1073741824)
            } else {
                // Unlike the width, the height has no margin subtracted.
                val availableHeight = visibleFrame.height()
                if (contentHeight != -1) {
                    position.heightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, -2147483648)
                    measureHeight = true
                } else {
                    position.height = availableHeight
                    position.heightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, 1073741824)
                }
            }

            // The content is measured only when a dimension wraps. Both specs are passed, so an
            // exact dimension still bounds the measurement.
            if(measureWidth || measureHeight) {
                builder.contentView.measure(position.widthSpec, position.heightSpec)
                if(measureWidth) {
                    position.width = builder.contentView.getMeasuredWidth()
                }

                if(measureHeight) {
                    position.height = builder.contentView.getMeasuredHeight()
                }
            }

            builder.computePosition(position)
            builder.layoutAt(position)
            val popupContent = builder.contentView
            val frame = PopupFrame(popupContent.getContext())
            // A view can have only one parent, so the content is detached before being added to
            // the new frame.
            if(popupContent.getParent() != null) {
                (popupContent.getParent() as ViewGroup).removeView(popupContent)
            }

            frame.addView(popupContent, FrameLayout.LayoutParams(contentWidth, contentHeight))
            val viewStyle = ViewStyle.obtain()
            val context = builder.context
            val borderColorOverride = builder.borderColorOverride
            // A non -1 override wins. Otherwise a nonzero resource id is resolved. With neither,
            // the border color stays as it was.
            if (borderColorOverride != -1) {
                builder.borderColor = borderColorOverride
            } else {
                val borderColorRes = builder.borderColorRes
                if (borderColorRes != 0) {
                    builder.borderColor = I_2.l(context, borderColorRes)
                    viewStyle.props.put("border", borderColorRes.toString())
                }
            }

            val backgroundColorOverride = builder.backgroundColorOverride
            // The background follows the same precedence: override first, then the resource,
            // otherwise unchanged.
            if (backgroundColorOverride != -1) {
                builder.backgroundColor = backgroundColorOverride
            } else {
                val backgroundColorRes = builder.backgroundColorRes
                if (backgroundColorRes != 0) {
                    builder.backgroundColor = I_2.l(context, backgroundColorRes)
                    viewStyle.setBackgroundRes(backgroundColorRes)
                }
            }

            // -1 means no width was given, so a value is read from the context instead.
            if(builder.borderWidth == -1) {
                builder.borderWidth = I_2.o(context, R.attr.popup_border_width)
            }

            ViewStyler.apply(frame, viewStyle)
            // The style is recycled right after being applied, so it must not be used past this
            // point.
            ViewStyle.recycle(viewStyle)
            frame.setBackgroundColor(builder.backgroundColor)
            frame.setBorderColor(builder.borderColor)
            frame.setBorderWidth(builder.borderWidth)
            frame.setShowBorderOnlyBeforeL(false)
            if(builder.radius == -1) {
                builder.radius = I_2.o(context, R.attr.popup_radius)
            }

            frame.setRadius(builder.radius)
            val root = PopupRoot(builder, context, position)
            // A frame already held by the root is replaced rather than stacked.
            val oldFrame = root.frame
            if(oldFrame != null) {
                root.removeView(oldFrame)
            }

            // As with the content, the frame must be detached before the root can take it.
            if(frame.getParent() != null) {
                (frame.getParent() as ViewGroup).removeView(frame)
            }

            root.frame = frame
            root.addView(frame)
            val popupWindow = builder.popupWindow
            popupWindow.setContentView(root)
            // where the anchor's center lies across the popup, from 0 (left) to 1 (right)
            val anchorRatio = (centerX - position.anchorX).toFloat() / position.width
            // Each animation style pair has one variant for direction 0 and another for any other
            // direction.
            val opensDownward = position.direction == 0
            // Type 0 picks the pair from anchorRatio. Types 1, 3 and 2 fix the pairs used for
            // ratios up to 0.25, between, and 0.75 or above. Type 4 turns animation off, and other
            // types leave the style unchanged.
            when(builder.animType) {
            0 -> {
                when {
                    anchorRatio <= 0.25f -> {
                        var animationStyle = 2131951985
                        if(opensDownward) {
                            animationStyle = 2131951989
                        }

                        popupWindow.setAnimationStyle(animationStyle)
                    }

                    anchorRatio > 0.25f && anchorRatio < 0.75f -> {
                        var animationStyle = 2131951984
                        if(opensDownward) {
                            animationStyle = 2131951988
                        }

                        popupWindow.setAnimationStyle(animationStyle)
                    }

                    else -> {
                        var animationStyle = 2131951986
                        if(opensDownward) {
                            animationStyle = 2131951990
                        }

                        popupWindow.setAnimationStyle(animationStyle)
                    }

                }
            }

            1 -> {
                var animationStyle = 2131951985
                if(opensDownward) {
                    animationStyle = 2131951989
                }

                popupWindow.setAnimationStyle(animationStyle)
            }

            2 -> {
                var animationStyle = 2131951986
                if(opensDownward) {
                    animationStyle = 2131951990
                }

                popupWindow.setAnimationStyle(animationStyle)
            }

            3 -> {
                var animationStyle = 2131951984
                if(opensDownward) {
                    animationStyle = 2131951988
                }

                popupWindow.setAnimationStyle(animationStyle)
            }

            4 -> {
                popupWindow.setAnimationStyle(0)
            }

            }

            popupWindow.setWidth(position.width)
            // The window height spans the top margin, the content and the bottom margin.
            popupWindow.setHeight(position.topMargin + position.height + position.bottomMargin)
            // Offsets are taken relative to the root view's screen position.
            val offsetX = position.anchorX - rootLocation[0]
            val offsetY = position.anchorY - rootLocation[1]
            val attachedViews = ViewCompatStore.views
            // Nothing is shown while the anchor is detached from its window, but the row click
            // handlers below are still set.
            if(anchor.isAttachedToWindow()) {
                val anchorRef = builder.anchorRef
                val attachListener = builder.attachListener
                // The attach listener moves from the previous anchor to this one, so only one
                // anchor holds it. The weak reference does not keep the view alive.
                if(anchorRef != null) {
                    val previousAnchor = anchorRef.get() as View?
                    if(previousAnchor != null) {
                        previousAnchor.removeOnAttachStateChangeListener(attachListener)
                    }

                }

                anchor.addOnAttachStateChangeListener(attachListener)
                builder.anchorRef = WeakReference(anchor)
                popupWindow.showAtLocation(anchor, 0, offsetX, offsetY)
                val dimAmount = builder.dimAmount
                // A dimAmount of -1 skips dimming. This popup sets 0.6.
                if(dimAmount != -1.0f) {
                    var dimView: View? = null
                    // Any failure walking up the parents is ignored and leaves the window
                    // undimmed.
                    try {
                        // the window decor view sits one level higher when the popup has a background
                        dimView = if(popupWindow.getBackground() == null) {
                            popupWindow.getContentView().getParent() as View?
                        } else {
                            popupWindow.getContentView().getParent().getParent() as View?
                        }
                    } catch(ignored: Exception) {
                    }

                    if(dimView != null) {
                        val layoutParams = dimView.getLayoutParams() as WindowManager.LayoutParams
                        // Flag 2 is added without clearing the other flags, and the changed params
                        // are pushed to the window.
                        layoutParams.flags = layoutParams.flags or 2
                        layoutParams.dimAmount = dimAmount
                        builder.windowManager.updateViewLayout(dimView, layoutParams)
                    }

                }

            }

}
