/*
 * Draws a color wheel bitmap inside the largest centered square that fits the view, lets the user
 * pick a point on it by touch, and reports the picked color as six-digit hex text. Touch handling
 * only stores the picked point in square coordinates and requests a redraw. onDraw then samples
 * the wheel bitmap under that point, stores its RGB channels, updates the dialog reached through
 * the listener, and draws a marker on top. onMeasure must run first, because it sets the padding,
 * center and radii that both touch handling and drawing read.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.dialog.ColorDiyDialogCallback
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import app.home.ColorChangeListener

class ColorDiyView : View {
    // 控件的高度
    var viewHeight = 0

    // 控件的宽度
    var viewWidth = 0

    // 标识针的半径
    var markRadius = 0f

    // 直径
    val panelWidth = 536f

    // 直径
    val markWidth = 33f

    // 色轮的半径
    var panelRadius = 0f

    // 用于绘制的时候执行等其他属性
    private lateinit var paint: Paint

    // 正方形视图要用到的
    var viewPaddingTop = 0
    var viewPaddingLeft = 0

    // 中间点坐标
    private var centerX = 0f
    private var centerY = 0f

    // 当前标识针的位置
    var selectedX = 0f
    var selectedY = 0f

    // RGB 对应的值
    private var red = 0
    private var green = 0
    private var blue = 0

    // 颜色选择监听器
    var mListener: ColorChangeListener? = null

    private lateinit var drawFilter: PaintFlagsDrawFilter

    constructor(context: Context) : super(context, null, 0) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        initPaint()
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
        // A zero size on either axis keeps the previous layout values rather than collapsing the
        // radii to zero.
        if (width != 0 && height != 0) {
            // The square side is the smaller dimension, and the leftover space is split evenly as
            // padding; e.g. 1000x800 gives side 800 and viewPaddingLeft 100.
            if (height > width) {
                viewWidth = width
                viewHeight = width
                viewPaddingTop = (height - width) / 2
                viewPaddingLeft = 0
            } else {
                viewHeight = height
                viewWidth = height
                viewPaddingTop = 0
                viewPaddingLeft = (width - height) / 2
            }
            // The center is in raw view coordinates, matching MotionEvent positions in
            // isInsideWheel; since markRadius + panelRadius is half the side, the wheel's drawn
            // center lands exactly here.
            centerX = width / 2.0f
            centerY = height / 2.0f
            // The side is split in the ratio 33:536 between the marker diameter and the wheel
            // diameter; e.g. a side of 569 gives markRadius 16.5 and panelRadius 268.
            markRadius = viewWidth / (markWidth + panelWidth) * markWidth / 2
            panelRadius = viewWidth / (markWidth + panelWidth) * panelWidth / 2
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(viewPaddingLeft.toFloat(), viewPaddingTop.toFloat())
        canvas.drawFilter = drawFilter
        // 获取图像资源
        val bitmap = BitmapFactory.decodeResource(
            resources, R.mipmap.color_wheel
        )
        // 画色轮
        var dst: RectF?
        dst = RectF(
            markRadius,
            markRadius,
            markRadius + panelRadius * 2,
            markRadius + panelRadius * 2
        )
        canvas.drawBitmap(bitmap, null, dst, paint)
        // The selection is in square coordinates, and a zero on either axis counts as no
        // selection, which is also the initial state.
        if (selectedX != 0f && selectedY != 0f) {
            // Converts the touch point to bitmap coordinates and clamps it to the last bitmap
            // column or row.
            var x = ((selectedX - markRadius) * bitmap.width / (panelRadius * 2)).toInt()
            var y = ((selectedY - markRadius) * bitmap.height / (panelRadius * 2)).toInt()
            if (x >= bitmap.width) {
                x = bitmap.width - 1
            }
            if (y >= bitmap.height) {
                y = bitmap.height - 1
            }
            // 透明像素时向色轮中心靠拢，直到取到颜色
            var pixel = bitmap.getPixel(x, y)
            // A transparent pixel (0) steps two pixels toward the bitmap centre on each axis until
            // a non-zero pixel is found. The loop ends only on an opaque pixel.
            while (pixel == 0) {
                // An axis already at exactly the bitmap's midpoint is left unchanged, so only the
                // other axis moves.
                if (x < bitmap.width / 2) {
                    x += 2
                } else if (x > bitmap.width / 2) {
                    x -= 2
                }
                if (y < bitmap.height / 2) {
                    y += 2
                } else if (y > bitmap.height / 2) {
                    y -= 2
                }
                pixel = bitmap.getPixel(x, y)
            }
            // Only the color channels are kept; the pixel's alpha is dropped.
            red = Color.red(pixel)
            green = Color.green(pixel)
            blue = Color.blue(pixel)
            // The listener must actually be a ColorDiyDialogCallback, or the cast throws
            // ClassCastException. This block runs on every draw that has a selection, so any
            // redraw notifies the dialog again. It sets the custom color, clears any checked
            // preset radio button, marks the preset as unselected, and then invokes onColorChange.
            mListener?.let {
                val colorText = colorText
                // 通知对话框更新自定义颜色
                val callback = it as ColorDiyDialogCallback
                val dialog = callback.builder.dialog
                dialog.customColor = colorText
                if (dialog.radioGroup.checkedRadioButtonId != -1) {
                    dialog.radioGroup.clearCheck()
                }
                dialog.setPresetSelected(false)
                callback.onColorChange.invoke(colorText)
            }

            // 画标识针
            val markBitmap = BitmapFactory.decodeResource(
                resources, R.mipmap.color_wheel_2
            ) // 获取图像资源
            // The marker is a square of side 2*markRadius centered on the picked point; the
            // wheel's markRadius inset leaves room for it at the rim.
            dst = RectF(
                selectedX - markRadius,
                selectedY - markRadius,
                selectedX + markRadius,
                selectedY + markRadius
            )
            canvas.drawBitmap(markBitmap, null, dst, paint)
            markBitmap.recycle()
        }
        // The wheel bitmap is decoded again on every draw and released here once drawing is done.
        bitmap.recycle()
        canvas.restore()
    }

    /**
     * Returning true for every event keeps the whole gesture coming to this view, including moves
     * after a touch-down outside the wheel. Raw coordinates are shifted by the padding into square
     * coordinates.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x // 触摸的位置
        val y = event.y
        when (event.action) {
            // A press outside the wheel leaves dragging false, so later moves outside the wheel
            // are ignored until a press lands inside it.
            MotionEvent.ACTION_DOWN -> if (isInsideWheel(x, y)) { // 判断是否点击在图像上
                selectedX = x - viewPaddingLeft
                selectedY = y - viewPaddingTop
                dragging = true
                postInvalidate()
            }

            MotionEvent.ACTION_MOVE -> if (isInsideWheel(x, y)) {
                selectedX = x - viewPaddingLeft
                selectedY = y - viewPaddingTop
                dragging = true
                postInvalidate()
            } else if (dragging) {
                val angle1 = atan2((y - centerY).toDouble(), (x - centerX).toDouble()).toFloat()
                val angle2 = Math.toRadians(angle1 / Math.PI * 180)
                selectedX = (centerX + panelRadius * cos(angle2)).toFloat() - viewPaddingLeft
                selectedY = (centerY + panelRadius * sin(angle2)).toFloat() - viewPaddingTop
                postInvalidate()
                return true
            }

            // A release applies the same inside-or-rim rule as a move, then always ends the drag.
            MotionEvent.ACTION_UP -> {
                if (isInsideWheel(x, y)) {
                    selectedX = x - viewPaddingLeft
                    selectedY = y - viewPaddingTop
                    postInvalidate()
                } else if (dragging) {
                    val angle1 = atan2((y - centerY).toDouble(), (x - centerX).toDouble()).toFloat()
                    val angle2 = Math.toRadians(angle1 / Math.PI * 180)
                    selectedX = (centerX + panelRadius * cos(angle2)).toFloat() - viewPaddingLeft
                    selectedY = (centerY + panelRadius * sin(angle2)).toFloat() - viewPaddingTop
                    postInvalidate()
                }
                dragging = false
            }
        }
        return true
    }

    private var dragging = false
    /**
     * The test uses raw view coordinates, because centerX and centerY are not padding-adjusted.
     */
    private fun isInsideWheel(x: Float, y: Float): Boolean {
        val distance = hypot((x - centerX).toDouble(), (y - centerY).toDouble())
        return distance <= panelRadius
    }

    /**
     * Each channel is formatted as two uppercase hex digits; e.g. red 255, green 8, blue 0 gives
     * "FF0800".
     */
    val colorText: String
        get() {
            var r = Integer.toString(red, 16)
            r = if (r.length == 1) "0$r" else r
            var g = Integer.toString(green, 16)
            g = if (g.length == 1) "0$g" else g
            var b = Integer.toString(blue, 16)
            b = if (b.length == 1) "0$b" else b
            return (r + g + b).uppercase(Locale.ENGLISH)
        }
}
