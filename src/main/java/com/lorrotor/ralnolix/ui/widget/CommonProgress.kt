/*
 * A circular progress view that draws a background ring and an arc whose sweep is percent × 360
 * degrees, starting at mStartSweepValue. It also draws a two-layer dot near the arc's end and,
 * depending on displayMode, a centered percent label, a small centered square or nothing.
 * Construction reads styled attributes into the fields and then builds the paints. onDraw calls
 * initPaints on every pass, so new values in the four public color properties take effect on the
 * next redraw. onMeasure sizes the view to the ring plus padding, and setPercent caps the value,
 * formats the label and requests a redraw.
 */
package com.lorrotor.ralnolix.ui.widget

import callbacks.ProgressAttrs
import app.text2.ViewUtils
import app.util2.Logger2
import dimen.dpToPx

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

class CommonProgress : View {
    constructor(context: Context?) : super(context, null, 0) {
        // Constructor bodies run after the property initializers, so values read from attributes
        // in parseAttributes overwrite the defaults below.
        parseAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0) {
        parseAttributes(attrs)
    }

    /**
     * Assigning this property directly leaves percentText unchanged and skips the cap at 1; only
     * setPercent updates both.
     */
    var percent = 0.0f
    private lateinit var defaultCirclePaint: Paint
    private lateinit var textPaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var smallCirclePaint: Paint
    private lateinit var smallCircleSolidPaint: Paint
    private lateinit var contentRecPaint: Paint
    private val logTag = CommonProgress::class.java.simpleName

    private var defaultProgressColor: Int = Color.parseColor("#FFFFFF")
    private var defaultCircleColor: Int = Color.parseColor("#AAAAAA")
    private var defaultCircleStrokeWidth: Float = context.dpToPx(5)
    private var radius: Float = context.dpToPx(100)

    var progressColor: Int = ViewUtils.getThemeColor()
    private var progressStrokeWidth: Float = context.dpToPx(5)

    var smallCircleSolidColor: Int = ViewUtils.getThemeColor()
    private var smallCircleColor: Int = ViewUtils.getThemeColor()
    private var smallCircleStrokeWidth: Float = context.dpToPx(2)
    /**
     * The filled dot's radius is smallCircleRadius minus smallCircleStrokeWidth, so the defaults
     * give 6dp - 2dp = 4dp.
     */
    private var smallCircleRadius: Float = context.dpToPx(6)

    var textColor: Int = ViewUtils.getThemeColor()
    private var textSize: Float = context.dpToPx(40)

    private var contentRecSize: Float = context.dpToPx(7)

    /**
     * This copies smallCircleColor's value at construction, so a smallCircleColor attribute read
     * later in parseAttributes does not change it.
     */
    var contentRecColor: Int = smallCircleColor

    /**
     * 绘制时控制开始角度
     */
    var mStartSweepValue = -90

    /**
     * 用来控制实心小圆要绘制到的位置
     */
    var extraDistance = 0.7f

    /**
     * Only setPercent changes this label; it is drawn only when displayMode is neither 1 nor 2.
     */
    private var percentText: String = "0%"

    /**
     * Built in initPaints as a square centered on the circle's center, in padding-translated
     * coordinates.
     */
    private lateinit var contentRectF: RectF

    /**
     * 0 default  1正方；  2 cancle
     */
    private var displayMode = 0

    /**
     * 画笔是否已初始化
     */
    private var initialized = false
    /**
     * Runs once per constructor, then builds the paints, so every paint and contentRectF exists
     * before the first onDraw.
     */
    private fun parseAttributes(attrs: AttributeSet?) {
        Logger2.logError(
            logTag,
            "context: Context?, attrs: AttributeSet?, defStyleAttr: Int"
        )
        val typedArray = context?.obtainStyledAttributes(attrs, ProgressAttrs.styleable)
        if (null != typedArray) {
            val indexCount = typedArray.indexCount
            // getIndex yields only the attributes actually present, so an absent attribute keeps
            // its property default.
            for (i in 0 until indexCount) {
                val attr = typedArray.getIndex(i)
                when (attr) {
                    3 -> defaultProgressColor =
                        typedArray.getColor(attr, defaultProgressColor)

                    4 -> defaultCircleColor =
                        typedArray.getColor(attr, defaultCircleColor)

                    5 -> defaultCircleStrokeWidth =
                        typedArray.getDimension(attr, defaultCircleStrokeWidth)

                    2 -> radius = typedArray.getDimension(attr, radius)
                    6 -> progressColor =
                        typedArray.getColor(attr, progressColor)

                    7 -> progressStrokeWidth =
                        typedArray.getDimension(attr, progressStrokeWidth)

                    9 -> smallCircleSolidColor =
                        typedArray.getColor(attr, smallCircleSolidColor)

                    10 -> smallCircleColor =
                        typedArray.getColor(attr, smallCircleColor)

                    11 -> smallCircleStrokeWidth =
                        typedArray.getDimension(attr, smallCircleStrokeWidth)

                    8 -> smallCircleRadius =
                        typedArray.getDimension(attr, smallCircleRadius)

                    12 -> textColor = typedArray.getColor(attr, textColor)
                    13 -> textSize = typedArray.getDimension(attr, textSize)
                    0 -> displayMode = typedArray.getInteger(attr, 0)
                    1 -> contentRecSize =
                        typedArray.getDimension(attr, contentRecSize)
                }
            }
        }


        // The typed array is recycled only after every value has been copied into fields.
        typedArray?.recycle()

        initPaints()
    }


    private fun initPaints() {
        // Paints are rebuilt only on the first call, or when one of these four public colors has
        // changed since the last build. This lets a color set after construction take effect on
        // the next draw.
        if (initialized && progressPaint.color == progressColor
            && smallCircleSolidPaint.color == smallCircleSolidColor &&
            contentRecPaint.color == contentRecColor && textPaint.color == textColor
        ) {
            return
        }

        defaultCirclePaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeWidth = defaultCircleStrokeWidth
            color = defaultCircleColor
        }

        progressPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeWidth = progressStrokeWidth
            color = progressColor
            strokeCap = Paint.Cap.BUTT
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
            color = smallCircleSolidColor
        }

        textPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = textColor
            textSize = this@CommonProgress.textSize
            typeface = Typeface.MONOSPACE
        }


        contentRecPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = contentRecColor
        }

        // With the default 7dp size, the half side is 3.5dp, so the square spans radius ± 3.5dp on
        // both axes around the ring's center.
        val halfSideLength = contentRecSize / 2
        contentRectF = RectF(
            radius - halfSideLength,
            radius - halfSideLength,
            radius + halfSideLength,
            radius + halfSideLength
        )


        // This flag is set only after all six paints exist, so the early-return check never reads
        // an uninitialized lateinit paint.
        initialized = true

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        initPaints()
        // For example, percent 0.25 gives a 90-degree sweep.
        val absArcs = 360 * percent
        canvas.save()
        // After this translation the ring's center is at (radius, radius); the restore at the end
        // undoes it for later drawing.
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())

        // 画背景圆
        canvas.drawCircle(
            radius,
            radius,
            radius,
            defaultCirclePaint
        )


        // 画圆上的进度条
        canvas.drawArc(
            RectF(0f, 0f, radius * 2, radius * 2),
            mStartSweepValue.toFloat(),
            absArcs,
            false,
            progressPaint
        )


        // 计算外部实心小圆的位置
        val rad = abs((absArcs + extraDistance) * Math.PI / 180)
        // The angle is measured clockwise from the top of the circle, which matches the arc's end
        // when mStartSweepValue is -90. For percent 0.25, sin of about 90.7° is about 1 and cos is
        // about -0.012, so the dot lands near (2·radius, radius).
        val extraCircleXPos =
            abs(Math.sin(rad) * radius + radius).toFloat()
        val extraCircleYPos =
            abs(radius - Math.cos(rad) * radius).toFloat()


        // 外部空心小圆
        canvas.drawCircle(
            extraCircleXPos, extraCircleYPos,
            smallCircleRadius, smallCirclePaint
        )

        // 外部实心小圆
        canvas.drawCircle(
            extraCircleXPos,
            extraCircleYPos,
            (smallCircleRadius - smallCircleStrokeWidth),
            smallCircleSolidPaint
        )

        // Mode 1 draws the filled square, mode 2 draws nothing, and any other value draws the
        // percent text.
        when (displayMode) {
            // 正方形
            1 -> canvas.drawRect(contentRectF, contentRecPaint)
            // 不显示
            2 -> {}

            else -> {
                // 文字
                val textWidth =
                    textPaint.measureText(percentText)
                // ascent is negative, so this is half the glyph height with a negative sign. For
                // ascent -30 and descent 8 it gives -11, which puts the baseline at radius + 11
                // and vertically centers the text.
                val textHeight =
                    (textPaint.descent() + textPaint.ascent()) / 2
                canvas.drawText(
                    percentText,
                    radius - textWidth / 2,
                    radius - textHeight,
                    textPaint
                )
            }

        }


        canvas.restore()
    }


    /**
     * A non-EXACTLY spec is replaced with an exact size of padding plus diameter plus the thicker
     * stroke. For example, radius 100dp, strokes 5dp and no padding give 205dp in pixels,
     * truncated to an integer.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // 取背景圆与进度条中较粗的描边宽度
        val maxStrokeWidth =
            if (defaultCircleStrokeWidth < progressStrokeWidth) progressStrokeWidth else defaultCircleStrokeWidth
        var width = widthMeasureSpec
        var height = heightMeasureSpec
        if (widthMode != MeasureSpec.EXACTLY) width =
            MeasureSpec.makeMeasureSpec(
                (paddingLeft + radius * 2 + maxStrokeWidth + paddingRight).toInt(),
                MeasureSpec.EXACTLY
            )
        if (heightMode != MeasureSpec.EXACTLY) height =
            MeasureSpec.makeMeasureSpec(
                (paddingTop + radius * 2 + maxStrokeWidth + paddingBottom).toInt(),
                MeasureSpec.EXACTLY
            )
        super.onMeasure(width, height)
    }


    /**
     * The property percent already produces a JVM setPercent(float), so this function needs
     * another JVM name to avoid a signature clash.
     */
    @JvmName("applyPercent")
    fun setPercent(fl: Float) {
        // Only the upper bound is capped; values below 0 pass through unchanged.
        this.percent = if (fl >= 1) 1f else fl
        // percent × 10000 / 100 equals percent × 100 and is truncated, so 0.456 gives "45%".
        this.percentText = "${(this.percent * 10000 / 100).toInt()}%"
        // Schedules onDraw so the new arc, dot and label are drawn.
        invalidate()
    }
}
