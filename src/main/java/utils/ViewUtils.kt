package utils

import swipe.RecyclerHost
import app.swipe.ActionState
import swipe.SwipeHolder
import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView
import app.bundle.BundleUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import kotlin.math.abs

abstract class ViewUtils {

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
    }

    abstract fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: ViewHolder): Int

    abstract fun onDrawItem(view: RecyclerHost, viewHolder: ViewHolder, state: ActionState)
}
