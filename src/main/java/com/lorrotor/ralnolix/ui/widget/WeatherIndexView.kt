/*
 * Draws a comfort gauge made of three parts: a 260° arc with a four-stop sweep gradient, a
 * background-colored arc that covers the part beyond the current progress, and a ringed dot at the
 * progress point. A comfort index is rounded and mapped by indexToProgress to a progress from 0 to
 * 1. setComfortIndex jumps straight there, while setComfortIndexSmooth lets run() step
 * currentProgress by 0.01 every 10ms toward targetProgress. state is guarded by lock: 0 before any
 * smooth update, 1 while stepping, and 2 once stepping has finished or stopSmoothing was called.
 */
package com.lorrotor.ralnolix.ui.widget

import com.lorrotor.ralnolix.R

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import display.DensityUtils
import theme.ThemeResolver
import app.util2.Logger2
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class WeatherIndexView : View ,Runnable{
    private val logTag = "WeatherIndexView"
    private val whiteColor: Int = Color.parseColor("#FFFFFF")
    private val grayColor: Int = Color.parseColor("#D1D1D1")
    /**
     * Drawn progress from 0 to 1; run() moves it toward targetProgress.
     */
    private var currentProgress: Float = 0.0f
    private var targetProgress: Float = 0.0f
    /**
     * 0 means no smooth update yet, 1 means run() is stepping, and 2 means idle after stepping or
     * stopSmoothing; read and written under lock.
     */
    private var state: Int = 0
    private lateinit var defaultCirclePaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var smallCirclePaint: Paint
    private lateinit var smallCircleSolidPaint: Paint
    private val basePadding: Float = DensityUtils.dpToPx(context,9).toFloat()
    private val radius: Float = DensityUtils.dpToPx(context,120).toFloat()
    private val backgroundColor: Int = Color.parseColor("#F4F4F4")
    private val strokeWidth: Float = DensityUtils.dpToPx(context,9).toFloat()

    @ColorInt
    private val dotColor: Int = TypedValue().let { value ->
        ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true).getColor(value.resourceId)
    }
    private val smallCircleColor: Int = Color.parseColor("#FFFFFF")
    private val smallCircleStrokeWidth: Float = DensityUtils.dpToPx(context,2).toFloat()
    private val smallCircleRadius: Float = DensityUtils.dpToPx(context,8).toFloat()
    /**
     * Degrees added to the dot's angle, moving it clockwise along the arc.
     */
    var extraDistance: Float = 0.7f

    private val lock = Any()
    constructor(context: Context?) : super(context,null,0) {
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs,0) {
        initPaints()
    }

    companion object {
        @JvmStatic
        fun indexToProgress(index: Int): Float {
            return if(index<=25) {
                0.0f
            } else if(26<=index && index<39) {
                //0-1/9
                (index-26)/12.0f/9.0f
            } else if(39<=index && index<51){
                ((index-39)/11.0f)/9.0f +1/9.0f
            } else if(51<=index && index<59){
                ((index-51)/7.0f)/9.0f +2/9.0f
            } else if(59<=index && index<71){
                ((index-59)/11.0f)/3.0f +3/9.0f
            } else if(71<=index && index <76){
                ((index-71)/4.0f)/9.0f +6/9.0f
            } else if(76<=index && index <80){
                ((index-76)/3.0f)/9.0f +7/9.0f
            } else if(80<=index && index <86){
                ((index-80)/5.0f)/9.0f +8/9.0f
            } else if(86<=index){
                1.0f
            }else{
                0.0f
            }
        }
    }

    /**
     * The next run() only redraws and does not repost, so currentProgress stays where it stopped.
     * A later setComfortIndexSmooth then jumps instead of animating.
     */
    fun stopSmoothing() {
        synchronized(lock){
            state = 2
        }
    }

    /**
     * Called from both constructors; the lateinit paints cannot be used until it has run.
     */
    fun initPaints() {
        defaultCirclePaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeWidth = this@WeatherIndexView.strokeWidth
            color = backgroundColor
            strokeCap = Paint.Cap.ROUND
        }
        // Same color as the track background, so the arc drawn with it hides the gradient beyond
        // the progress point.
        progressPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeWidth = this@WeatherIndexView.strokeWidth
            color = backgroundColor
            strokeCap = Paint.Cap.ROUND

        }
        smallCirclePaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeWidth = smallCircleStrokeWidth
            color = smallCircleColor
        }

        smallCircleSolidPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = dotColor
        }

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.apply {
            save()

            // Canvas angles run clockwise from 3 o'clock. The track starts at 140° (lower left)
            // and sweeps 260° to 400°, i.e. 40° (lower right), leaving a 100° gap at the bottom.
            val startAngle = 140.0f
            val endAngle = 400.0F
            val totalAngle = endAngle - startAngle
            // The stroke is centered on the arc path, so half its width extends outside the oval;
            // insetting by at least the stroke width keeps it from being clipped.
            val padding = if (basePadding < strokeWidth) {
                strokeWidth
            } else {
                basePadding
            }
            translate(padding,padding)

            val rectF = RectF(0F,0F, radius*2, radius*2)

            val color = arrayOf(
                    Color.parseColor("#0d7fd3"),
                    Color.parseColor("#6cd3ce"),
                    Color.parseColor("#6cd3ce"),
                    Color.parseColor("#f98410"))
            var colors = color.toIntArray()
            var position = arrayOf(0.3f, 0.36f, 0.63f, 0.69f)
            var positions = position.toFloatArray()

            //新建一个扫描渐变
            var linearGradient = SweepGradient(radius,radius, colors, positions)
            //矩阵，这里主要是用来解决扫描渐变中开始角度和结束角度不重合的问题
            val gradientMatrix = Matrix()
            //以圆心为中心将渐变旋转-270度
            gradientMatrix.setRotate(-270f,radius,radius)
            // Rotating by -270° (the same as +90°) puts gradient position 0 at 6 o'clock, inside
            // the bottom gap, so the seam is never drawn. Stop 0.3 then lies at 90 + 108 = 198°
            // and stop 0.69 at about 338°.
            linearGradient.setLocalMatrix(gradientMatrix);
            defaultCirclePaint.shader =linearGradient

            drawArc(rectF, startAngle, totalAngle, false, defaultCirclePaint)

            // Covers the track counterclockwise (negative sweep) from its end at 40° by the
            // unreached share. E.g. progress 0.5 sweeps -130° back to 270°, the top, which is the
            // track midpoint 140 + 130.
            drawArc(rectF, 40.0F, (1.0f - currentProgress) * (startAngle - endAngle) , false, progressPaint)

            // 小圆点所在角度，小于0时加360度
            val positionAngle = 130.0f - (1.0f - currentProgress) * totalAngle
            // positionAngle is measured clockwise from 12 o'clock, hence x uses sin and y uses r -
            // r·cos. The point at canvas angle 140 + p·260 is 230 + p·260 in that frame, minus
            // 360, and a negative result takes the 490 form, i.e. +360. E.g. p = 0.5 gives 0°, the
            // top (x = r, y = 0), and p = 0 gives 230°, the lower-left start.
            val angleRad = abs(((if (positionAngle < 0.0f) 490.0f - (1.0f - currentProgress) * totalAngle else positionAngle) + extraDistance) * Math.PI / 180)

            val x = abs(radius + radius * sin(angleRad))
            val y = abs(radius - radius * cos(angleRad))

            drawCircle(x.toFloat(), y. toFloat(), smallCircleRadius, smallCirclePaint)
            // Filled center in the theme color, inset inside the stroked ring.
            drawCircle(x.toFloat(), y. toFloat(), smallCircleRadius - smallCircleStrokeWidth/3, smallCircleSolidPaint)

            restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val padding = if (basePadding < strokeWidth) {
            strokeWidth
        } else {
            basePadding
        }
        var childWidthMeasureSpec = widthMeasureSpec
        var childHeightMeasureSpec = heightMeasureSpec

        // A non-exact width becomes the full circle plus the gauge padding and view padding on
        // both sides.
        if (widthMode != MeasureSpec.EXACTLY) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec((2 * radius + 2 * padding + paddingLeft + paddingRight).toInt(), MeasureSpec.EXACTLY)
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // Height uses 1.65r because the arc's lowest points, at 40° and 140°, sit at r + r·sin
            // 40° ≈ 1.64r, so the rest of the circle below them is not reserved. With radius 120dp
            // this is about 198dp plus the paddings.
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((1.65*radius + 2 * padding + paddingTop + paddingBottom).toInt(), MeasureSpec.EXACTLY)
        }


        super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    /**
     * One step under lock: currentProgress moves by at most 0.01 toward the target and snaps to it
     * when within 0.01, so it never overshoots. It then redraws and reposts after 10ms until
     * equal, and sets state 2. E.g. going from 0 to 0.515 takes 52 steps, roughly 0.5s.
     */
    override fun run() {
        synchronized(lock) {

            if (state == 2) {
                postInvalidate()
            } else {
                if (targetProgress != currentProgress) {
                    if (targetProgress > currentProgress) {
                        if (currentProgress + 0.01 < targetProgress)
                            currentProgress += 0.01.toFloat()
                        else
                            currentProgress = targetProgress
                    } else {
                        if (currentProgress - 0.01 > targetProgress)
                            currentProgress -= 0.01.toFloat()
                        else
                            currentProgress = targetProgress
                    }
                }
                postInvalidate()
                if (targetProgress == currentProgress) {
                    state = 2
                } else {
                    postDelayed(this, 10)
                }
            }
        }
    }

    fun setComfortIndex(index:Double){
        // Rounds half up, e.g. 38.5 becomes 39; NaN or infinite input makes BigDecimal throw
        // NumberFormatException. When no animation runs, currentProgress takes the target as well.
        val indexInt = BigDecimal(index).setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
        targetProgress = indexToProgress(indexInt)
        while (targetProgress>1.0f){
            targetProgress -= 1.0f
        }
        synchronized(lock) {
            if (state != 1) {
                currentProgress = targetProgress
            }
        }
        postInvalidate()
    }

    fun setComfortIndexSmooth(index :Double){
        val indexStr = "setComfortIndexSmooth index:"+index
        Logger2.logError(logTag,indexStr)
        val indexInt = BigDecimal(index).setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
        synchronized(lock) {
            // Only the first smooth update (state 0) animates, after a 500ms delay. While stepping
            // (state 1), only the target moves and the running loop follows it. Once idle (state
            // 2), the value jumps and the 1ms post only triggers a redraw through run().
            when (state) {
                2 -> {
                    targetProgress = indexToProgress(indexInt)
                    currentProgress = targetProgress
                    postDelayed(this, 1)
                }
                1 -> {
                    targetProgress = indexToProgress(indexInt)
                }
                0 -> {
                    targetProgress = indexToProgress(indexInt)
                    state = 1
                    postDelayed(this, 500)
                }
            }
        }
    }
}
