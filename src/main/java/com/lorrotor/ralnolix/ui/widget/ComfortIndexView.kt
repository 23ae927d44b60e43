/*
 * Draws a horizontal comfort gauge inside the largest centered box with a 492:72 aspect ratio. A
 * color bar bitmap sits along the bottom of the box, and when showIndex is set, a face icon sits
 * above it. setComfortIndex clamps the value to 25..86 and triggers a redraw. onDraw picks the
 * face image by value range and places it by mapping the value piecewise onto seven equal bar
 * segments. onMeasure has to run first, because the bar and face sizes used in drawing come from
 * it.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.lorrotor.ralnolix.R

class ComfortIndexView : View {
    // 控件的高度
    private var viewHeight = 0

    // 控件的宽度
    private var viewWidth = 0

    // 正方形视图要用到的
    var viewPaddingTop = 0
    var viewPaddingLeft = 0

    //控件中的色条宽度
    var colorBarWidth = 0

    //控件中的色条高度
    var colorBarHeight = 0

    //控件中表情的高度
    var faceHeight = 0

    //控件中表情的宽度
    var faceWidth = 0

    /**
     * 体感指数
     * 值范围(25-86)
     */
    private var comfortIndex = 65

    var showIndex = true

    /**
     * 用于绘制的时候执行等其他属性
     */
    private lateinit var paint: Paint
    private lateinit var drawFilter: PaintFlagsDrawFilter

    constructor(context: Context) : super(context, null, 0) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        initPaint()
    }

    /**
     * Out-of-range input is clamped rather than rejected; e.g. 90 becomes 86 and 10 becomes 25.
     * Calling this also turns the face back on.
     */
    fun setComfortIndex(comfortIndex: Int) {
        this.comfortIndex = comfortIndex
        if (comfortIndex < 25) {
            this.comfortIndex = 25
        } else if (comfortIndex > 86) {
            this.comfortIndex = 86
        }
        showIndex = true
        postInvalidate()
    }

    private fun initPaint() {
        drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        paint = Paint()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.isFilterBitmap = true
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.strokeWidth = 2f
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (width != 0 && height != 0) {
            // 按 492:72 的宽高比居中
            if (height.toFloat() / width > 24.0f / 164.0f) {
                viewWidth = width
                viewHeight = width * 72 / 492
                viewPaddingTop = (height - viewHeight) / 2
                viewPaddingLeft = 0
            } else {
                viewHeight = height
                viewWidth = height * 492 / 72
                viewPaddingTop = 0
                viewPaddingLeft = (width - viewWidth) / 2
            }
            // The bar takes about 87.4% of the box width, and the bar height and face height scale
            // from the bar width; e.g. a box 984 wide gives a bar 860 wide and a face about 92
            // high. faceWidth is set later in onDraw from the face image's aspect ratio.
            colorBarWidth = (viewWidth * 0.87398374f).toInt()
            colorBarHeight = (colorBarWidth * 0.034883723f).toInt()
            faceHeight = (colorBarWidth * 0.10697675f).toInt()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(
            viewPaddingLeft.toFloat(),
            viewPaddingTop.toFloat()
        )
        canvas.drawFilter = drawFilter
        // 获取图像资源
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.class_index)
        // 色条左边距
        val barLeft = (viewWidth - colorBarWidth) / 2.0f
        // The bar is centered horizontally and rests on the bottom edge of the box.
        val dst = RectF(
            barLeft,
            (viewHeight - colorBarHeight).toFloat(),
            viewWidth - barLeft,
            viewHeight.toFloat()
        )
        canvas.drawBitmap(bitmap, null, dst, paint)
        if (showIndex) {
            // Values 25 to 50 use weather1, 51 to 58 and 71 to 75 use weather2, 59 to 70 use
            // weather4, and 76 to 86 use weather3. The final else is reachable only by values
            // outside 25..86, which the setter excludes.
            val faceBitmap: Bitmap
            if (comfortIndex == 25) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather1)!!
            } else if (26 <= comfortIndex && comfortIndex < 39) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather1)!!
            } else if (39 <= comfortIndex && comfortIndex < 51) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather1)!!
            } else if (51 <= comfortIndex && comfortIndex < 59) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather2)!!
            } else if (59 <= comfortIndex && comfortIndex < 71) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather4)!!
            } else if (71 <= comfortIndex && comfortIndex < 76) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather2)!!
            } else if (76 <= comfortIndex && comfortIndex < 80) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather3)!!
            } else if (80 <= comfortIndex && comfortIndex < 86) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather3)!!
            } else if (comfortIndex == 86) {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather3)!!
            } else {
                faceBitmap = BitmapFactory.decodeResource(resources, R.mipmap.weather4)!!
            }
            faceWidth =
                (faceBitmap.width.toFloat() / faceBitmap.height * faceHeight).toInt()

            val temp = faceWidth

            // 表情在色条上的水平偏移，色条分为 7 段
            var ready = 0f
            if (comfortIndex == 25) {
                ready = 0f
            } else if (26 <= comfortIndex && comfortIndex < 39) {
                ready = (comfortIndex - 26) / 12.0f * colorBarWidth / 7
            } else if (39 <= comfortIndex && comfortIndex < 51) {
                ready = ((comfortIndex - 39) / 11.0f + 1) * colorBarWidth / 7
            } else if (51 <= comfortIndex && comfortIndex < 59) {
                ready = ((comfortIndex - 51) / 7.0f + 2) * colorBarWidth / 7
            } else if (59 <= comfortIndex && comfortIndex < 71) {
                ready = ((comfortIndex - 59) / 11.0f + 3) * colorBarWidth / 7
            } else if (71 <= comfortIndex && comfortIndex < 76) {
                ready = ((comfortIndex - 71) / 4.0f + 4) * colorBarWidth / 7
            } else if (76 <= comfortIndex && comfortIndex < 80) {
                ready = ((comfortIndex - 76) / 3.0f + 5) * colorBarWidth / 7
            } else if (80 <= comfortIndex && comfortIndex < 86) {
                ready = ((comfortIndex - 80) / 5.0f + 6) * colorBarWidth / 7
            } else if (comfortIndex == 86) {
                ready = colorBarWidth.toFloat()
            }

            // The face is centered on the computed offset, so at 25 or 86 half of it extends past
            // the ends of the bar. The top gap is a fixed fraction of the face height.
            val left = barLeft + ready - temp / 2.0f
            val top = 0.06521739f * faceHeight
            val faceDst = RectF(
                left,
                top,
                temp + left,
                faceHeight + top
            )
            canvas.drawBitmap(faceBitmap, null, faceDst, paint)
            // Both bitmaps are decoded on every draw and released right after use.
            faceBitmap.recycle()
        }
        bitmap.recycle()
        canvas.restore()
    }
}
