/*
 * Clips an image view to a rounded rectangle whose four corner radii are set one by one or through
 * one shared radius. Attributes are read into the radius fields at construction, onLayout stores
 * the view's size, and onDraw builds a path from that size and the radii and clips the canvas
 * before the image is drawn. If the view is too small for its corners, the image is drawn
 * unclipped.
 */
package com.lorrotor.ralnolix.ui.widget

import callbacks.ProgressAttrs
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.max

class RadiusImageView : AppCompatImageView {

    // 控件的宽度
    var viewWidth = 0f

    // 控件的高度
    var viewHeight = 0f

    /**
     * Shared radius, used by any corner whose own radius reads as 0.
     */
    var radius = 0

    // 右上角圆角半径
    var topRightRadius = 0

    // 左上角圆角半径
    var topLeftRadius = 0

    // 右下角圆角半径
    var bottomRightRadius = 0

    // 左下角圆角半径
    var bottomLeftRadius = 0

    constructor(context: Context) : this(context, null) {
        parseAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        // 解析设置的属性
        parseAttributes(context, attrs)
        parseAttributes(context, attrs)
    }

    /**
     * 解析属性
     *
     * @param context
     * @param attrs
     */
    fun parseAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, ProgressAttrs.RadiusImageView)

        // 默认四角的圆角半径
        this.radius = typedArray.getDimensionPixelOffset(
            2,
            0
        )

        // 每个角单独的圆角半径
        this.topLeftRadius = typedArray.getDimensionPixelOffset(
            1,
            0
        )
        this.topRightRadius = typedArray.getDimensionPixelOffset(
            4,
            0
        )
        this.bottomRightRadius = typedArray.getDimensionPixelOffset(
            3,
            0
        )
        this.bottomLeftRadius = typedArray.getDimensionPixelOffset(
            0,
            0
        )
        // A corner left at 0 takes the shared radius, so one corner cannot be made square while
        // radius is non-zero.
        if (topLeftRadius == 0) {
            topLeftRadius = radius
        }
        if (topRightRadius == 0) {
            topRightRadius = radius
        }
        if (bottomRightRadius == 0) {
            bottomRightRadius = radius
        }
        if (bottomLeftRadius == 0) {
            bottomLeftRadius = radius
        }
        typedArray.recycle()
    }

    /**
     * 在需要的时候裁剪
     *
     * @param canvas
     */
    override fun onDraw(canvas: Canvas) {
        // 上边两个角落半径的和,左边两个角落半径的和，下边两个角落半径的和，右边两个角落半径的和,目的是为了
        // 比较控件是否足够放下边角
        val width = max(topLeftRadius, bottomLeftRadius) + max(topRightRadius, bottomRightRadius)
        val height =
            max(topLeftRadius, topRightRadius) + max(bottomLeftRadius, bottomRightRadius)
        // Example: top-left 20, top-right 30, bottom-left 10 and bottom-right 0 need a width of 50
        // and a height of 40. A 100 by 40 view is not clipped, because the height must be strictly
        // greater, while the width may be equal.
        if (viewWidth >= width && viewHeight > height) {
            // 裁剪路径
            val path = Path()
            // The path runs clockwise from the end of the top-left corner. Each quadratic curve
            // uses the view's corner as its control point, which gives a rounded corner that only
            // approximates a circular arc.
            path.moveTo(topLeftRadius.toFloat(), 0f)
            path.lineTo(viewWidth - topRightRadius, 0f)
            // 先画右边圆角 注意参数，因为贝塞尔二次曲线以(控制点x,控制点y,结束x,结束y)
            path.quadTo(viewWidth, 0f, viewWidth, topRightRadius.toFloat())
            path.lineTo(viewWidth, viewHeight - bottomRightRadius)
            // 再画右下角圆角
            path.quadTo(
                viewWidth, viewHeight, viewWidth - bottomRightRadius,
                viewHeight
            )
            path.lineTo(bottomLeftRadius.toFloat(), viewHeight)
            // 左下角
            path.quadTo(
                0f, viewHeight, 0f,
                viewHeight - bottomLeftRadius
            )
            path.lineTo(0f, topLeftRadius.toFloat())
            // 左上角
            path.quadTo(
                0f, 0f, topLeftRadius.toFloat(),
                0f
            )
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // These stay 0 until the first layout, and 0 never exceeds the needed height, so no draw
        // before that is clipped.
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()
    }
}
