/*
 * Shows the active environment warnings one at a time, each as an icon plus a line of text. Each
 * warning slides up into view, scrolls sideways if it is too wide, then slides up and out before
 * the next one comes in. The on/off flags live in a WarningHintBean: run() asks its getNextWarning
 * for the next warning and hides the view on a null result. run() is a self-posting state machine
 * over MarqueeState that moves yOffset and scrollOffset and requests redraws, while onDraw only
 * paints from those two offsets. Turning a warning on while the view is GONE makes the view
 * visible and starts the cycle through startMarquee().
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.device2.EventTypes
import app.home.MarqueeState
import callbacks.ProgressAttrs
import app.util2.StringResolver
import app.util2.UiConfigHolder
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.WarningHintBean

/*
* 显示warning信息的view
* */
class WarningTextView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0), Runnable {

    /**
     * Gap between the end of one text copy and the icon of the next copy while scrolling; e.g.
     * 60dp at density 1.5 gives 90.5, truncated to 90px.
     */
    private val spacing: Int = dpToPx(context, 60f).toInt()
    /**
     * Fallback texts are resolved once at construction; getTextForType uses them whenever the
     * matching DEVICE_TEXT_* override is empty.
     */
    private val defaultHighTempText: String = StringResolver.getWarningCodeText(EventTypes.highTemperatureWarning.code)
    private val defaultLowTempText: String = StringResolver.getWarningCodeText(EventTypes.lowTemperatureWarning.code)
    private val defaultFreezeTempText: String = StringResolver.getWarningCodeText(EventTypes.freeze.code)
    private val defaultHighHumidityText: String = StringResolver.getWarningCodeText(EventTypes.highHumidity.code)
    private val defaultLowHumidityText: String = StringResolver.getWarningCodeText(EventTypes.lowHumidity.code)
    private val defaultHighCo2Text: String = StringResolver.getWarningCodeText(EventTypes.co2Excessive.code)
    /**
     * Per-device overrides for the warning texts, where an empty string selects the default.
     * Changing the one for the shown warning makes run() restart the slide-in with the new text.
     */
    var DEVICE_TEXT_HIGH_TEMP: String = ""
    var DEVICE_TEXT_LOW_TEMP: String = ""
    var DEVICE_TEXT_FREEZE_TEMP: String = ""
    var DEVICE_TEXT_HIGH_HUMIDITY: String = ""
    var DEVICE_TEXT_LOW_HUMIDITY: String = ""
    var DEVICE_TEXT_HIGH_CO2: String = ""
    private var mHintBean: WarningHintBean = WarningHintBean()
    /**
     * Phase of the run() state machine: MARQUEE_INTO slides up, MARQUEE holds or scrolls sideways,
     * MARQUEE_OUT slides out, and NO_MARQUEE picks the next warning.
     */
    private var marqueeState = MarqueeState.NO_MARQUEE
    private var mText: String = ""
    var textSize: Int = 0//hint的文字大小，单位像素
    var textPaint: Paint
    private var availableWidth: Int = 0
    var textColor: Int = UiConfigHolder.get().imageStyle.img_alarm_icon.colorBean.argb//hint的颜色
    private var textWidth: Float = 0f //文字占用的长度，单位像素
    /**
     * Grows only while text plus icon is wider than availableWidth, and goes back to 0 after one
     * full copy has passed.
     */
    private var scrollOffset: Int = 0 //字体滚动的距离，单位像素
    var marqueeVelocity = 2 // 速动跑动速度的默认值，像素
    /**
     * Baseline y of the text inside the padded area. It starts at twice the measured height, below
     * the visible area, and decreases to the centered row and later past the top.
     */
    private var yOffset: Int = 0
    /**
     * availableWidth and the starting yOffset are captured on the first measure only; later size
     * changes do not update them.
     */
    private var layoutDone: Boolean = false
    /**
     * Set under lock; when true, a pending run() returns without reposting, which ends the
     * callback chain until startMarquee() posts again.
     */
    private var paused: Boolean = false
    private val lock = Any()
    private val mAlarmIcon = BitmapFactory.decodeResource(resources,R.mipmap.temp_warning)
    private val mFreezeIcon = BitmapFactory.decodeResource(resources,R.mipmap.alarm_freeze)
    /**
     * Icon drawn in front of the text: the freeze icon for FREEZE, the alarm icon for every other
     * type.
     */
    private var mCurrenIcon = mAlarmIcon

    /**
     * Warning being shown, or null when none; run() asks getNextWarning relative to it.
     */
    private var mCurrentWarning: WarningHintBean.WarningType? = null
    var bitmapPaint: Paint

    /**
     * 根据预警类型显示hint文字
     *
     * @param type
     * @return
     */
        fun getTextForType(type: WarningHintBean.WarningType?):String {
            // Null or any type not listed gives empty text.
            return when (type) {
                WarningHintBean.WarningType.HIGH_TEMP -> DEVICE_TEXT_HIGH_TEMP.ifEmpty { defaultHighTempText }

                WarningHintBean.WarningType.LOW_TEMP -> DEVICE_TEXT_LOW_TEMP.ifEmpty { defaultLowTempText }

                WarningHintBean.WarningType.FREEZE -> DEVICE_TEXT_FREEZE_TEMP.ifEmpty { defaultFreezeTempText }

                WarningHintBean.WarningType.HIGH_HUMIDITY -> DEVICE_TEXT_HIGH_HUMIDITY.ifEmpty { defaultHighHumidityText }

                WarningHintBean.WarningType.LOW_HUMIDITY -> DEVICE_TEXT_LOW_HUMIDITY.ifEmpty { defaultLowHumidityText }

                WarningHintBean.WarningType.HIGH_CO2 -> DEVICE_TEXT_HIGH_CO2.ifEmpty { defaultHighCo2Text }

                else -> ""
            }
        }

        /**
         * 重置所有hint
         */
        fun resetHints() {
            // Only resets the flags in the bean; visibility and the running cycle are left as they
            // are, and run() sees the new flags on its next getNextWarning call.
            mHintBean.reset()
        }

        /**
         * 开始跑马灯效果
         *
         */
        fun startMarquee() {
            // Prepares a fresh slide-in for mCurrentWarning: text and icon are chosen, the
            // baseline goes below the visible area and the first step runs after 1s. The lock
            // covers paused together with this reset.
            synchronized(lock) {
                paused = false
                setText(getTextForType(mCurrentWarning))
                mCurrenIcon = if (mCurrentWarning == WarningHintBean.WarningType.FREEZE){
                    mFreezeIcon
                }else{
                    mAlarmIcon
                }
                scrollOffset = 0
                yOffset = measuredHeight * 2
                marqueeState = MarqueeState.MARQUEE_INTO
                postDelayed(this, 1000L)
            }
        }

        /**
         * 使跑马灯效果暂停
         */
        fun pauseMarquee() {
            // Posted callbacks are not removed; the next run() sees paused and stops reposting.
            synchronized(lock) { paused = true }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.save()
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            // Static branch when icon plus text fits. The icon rectangle ends 13px below the text
            // baseline (yOffset) and is as tall as the bitmap, so the icon moves up with the text;
            // the text starts 4dp right of the icon.
            if (this.textWidth + mCurrenIcon.width < availableWidth) {
                // 静止绘制
                val swRect = RectF(
                    0F ,13f + yOffset - mCurrenIcon.height.toFloat(),
                    0F + mCurrenIcon.width.toFloat() - scrollOffset,
                    13f + yOffset + 0.toFloat(),
                )
                canvas.drawBitmap(mCurrenIcon,null,swRect,bitmapPaint)
                canvas.drawText(mText, 0F + mCurrenIcon.width + dpToPx(context,4f), yOffset.toFloat(), textPaint)
            } else {
            // 横向滚动绘制
                val swRect = RectF(
                    -scrollOffset.toFloat() ,13f + yOffset - mCurrenIcon.height.toFloat(),
                    -scrollOffset.toFloat() + mCurrenIcon.width.toFloat() ,
                    13f + yOffset + 0.toFloat(),
                )
                // In the scrolling branch, both the first icon and its text are shifted left by
                // scrollOffset.
                canvas.drawBitmap(mCurrenIcon,null,swRect,bitmapPaint)
                canvas.drawText(mText, -scrollOffset.toFloat() + mCurrenIcon.width+ dpToPx(context,4f), yOffset.toFloat(), textPaint)
                // 第二份文字
                if (textWidth + mCurrenIcon.width > availableWidth) {
                    // The second copy begins textWidth + icon width + spacing to the right, which
                    // is about the scrollOffset at which run() stops scrolling, so the second copy
                    // lands where the first began. When text plus icon exactly equals
                    // availableWidth, the check above fails and only one copy is drawn.
                    val swRect2 = RectF(
                        -scrollOffset.toFloat() + textWidth + mCurrenIcon.width + spacing ,13f + yOffset - mCurrenIcon.height.toFloat(),
                        -scrollOffset.toFloat() + mCurrenIcon.width.toFloat() + textWidth + mCurrenIcon.width + spacing,
                        13f + yOffset + 0.toFloat(),
                    )
                    canvas.drawBitmap(mCurrenIcon,null,swRect2,bitmapPaint)
                    canvas.drawText(
                        mText,
                        -scrollOffset.toFloat() + mCurrenIcon.width.toFloat() + textWidth +  mCurrenIcon.width + spacing + dpToPx(context,4f),
                        yOffset.toFloat(),
                        textPaint
                    )
                }
            }
            canvas.restore()
        }

        /**
         * 更新显示文字
         *
         * @param newText
         */
        private fun setText(newText: String) {
            mText = newText
            // Caches the pixel width so onDraw and run() can compare it against availableWidth
            // without measuring on every frame.
            textWidth = textPaint.measureText(newText)
        }

        /**
         * 测量
         *
         * @param widthMeasureSpec Int
         * @param heightMeasureSpec Int
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var heightMeasureSpec = heightMeasureSpec
            // Any non-exact height is replaced by textSize plus 22dp; e.g. textSize 28px at
            // density 2 gives 28 + 44.5, truncated to 72px.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec((textSize + dpToPx(context,22f)).toInt(), MeasureSpec.EXACTLY)
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            if (!layoutDone) {
                layoutDone = true
                availableWidth = this.measuredWidth - paddingLeft - paddingRight
                yOffset = measuredHeight * 2
            }
        }

        /**
         * 使用Handler.post循环实现跑马灯效果
         */
        override fun run() {
            synchronized(lock) {
                if (paused) return
            }
            //这里是指用户可能在动态更新hint，所以如果列表改变我们应当重新开始跑马
            if (mText != getTextForType(mCurrentWarning)) {
                // Restarts the slide-in with the new text; mCurrentWarning stays the same.
                synchronized(lock) {
                    paused = false
                    setText(getTextForType(mCurrentWarning))
                    scrollOffset = 0
                    yOffset = measuredHeight * 2
                    marqueeState = MarqueeState.MARQUEE_INTO
                    postDelayed(this, 1000L)
                }
            } else {
                when (marqueeState) {
                    MarqueeState.NO_MARQUEE -> {
                        // Reached after the previous warning has slid out. Pausing first means no
                        // further callbacks run if no warning is left; startMarquee clears paused
                        // again and posts the next slide-in after 1s.
                        pauseMarquee()
                        mCurrentWarning = mHintBean.getNextWarning(mCurrentWarning)
                        if (mCurrentWarning == null) {
                            //都关掉了
                            this.visibility = GONE
                        } else {
                            //还有别的警告，切换到别的警告开始滚动效果
                            startMarquee()
                        }
                    }

                    // Each 10ms step raises the baseline by marqueeVelocity until it is at or
                    // above measuredHeight - 11dp, then holds 2.5s before MARQUEE. E.g. height 72,
                    // velocity 2, density 2 (11dp = 22.5): start 144, stop once yOffset ≤ 49.5,
                    // i.e. at 48 after 48 steps.
                    MarqueeState.MARQUEE_INTO -> {
                        //向上移动文字到第二行（居中）
                        yOffset -= marqueeVelocity
                        if (yOffset > measuredHeight - dpToPx(context,11f)) {
                            postDelayed(this, 10L)
                        } else {
                            //scrolled into
                            marqueeState = MarqueeState.MARQUEE
                            postDelayed(this, 2500L)
                        }
                        postInvalidate()
                    }

                    // Text that fits never scrolls and goes straight to the else branch. E.g.
                    // textWidth 300, icon 40, spacing 90 and availableWidth 250: scrollOffset
                    // grows by 2 every 10ms until it reaches 430, about 2.15s.
                    MarqueeState.MARQUEE -> {
                        if (availableWidth < textWidth + mCurrenIcon.width) {
                            scrollOffset += marqueeVelocity
                        }

                        when{
                            // 滚动至少一份
                            availableWidth < textWidth + mCurrenIcon.width && scrollOffset < textWidth.toInt() + mCurrenIcon.width + spacing -> {
                                //字太长了还没有滚动到下一份字的时候
                                postDelayed(this, 10L)
                                postInvalidate()
                            }
                            //已滚完一份或文字无需滚动，静止后开始上滚下一内容
                            else -> {
                                // A next warning equal to the current one is treated as the only
                                // one left. A long text then scrolls again from 0 after a 2.5s
                                // hold, and a short one stays put and is re-checked every 2.5s.
                                // Any other result, including null, slides the current one out.
                                val nextWarning = mHintBean.getNextWarning(mCurrentWarning)
                                if (nextWarning != null && nextWarning == mCurrentWarning) {
                                    //字太长了时要重新滚动当前内容。
                                    scrollOffset = 0
                                } else {
                                    //开始滑动到另一条内容
                                    marqueeState = MarqueeState.MARQUEE_OUT
                                }
                                //scrolled past
                                postDelayed(this, 2500L)
                                postInvalidate()
                            }
                        }
                    }

                    // Keeps posting every 10ms. Once the baseline is above -11dp, the state
                    // switches to NO_MARQUEE and the step already posted handles the change of
                    // warning.
                    MarqueeState.MARQUEE_OUT -> {
                        //向上滑出
                        yOffset -= marqueeVelocity

                        //scrolled out, switch to next warning
                        postDelayed(this, 10L)
                        postInvalidate()

                        if (yOffset < -dpToPx(context,11f)) {
                            //滚出屏幕了，切到下一个警告，不在这里处理，在上面被重置状态的地方做处理
                            marqueeState = MarqueeState.NO_MARQUEE
                        }
                    }
                }
            }
        }

        /**
         * Each setter stores its flag. Only when the view is GONE (no cycle running) does it start
         * from the first warning that getNextWarning(null) returns. While visible, the running
         * cycle picks up the flag on its next getNextWarning call.
         */
        fun setLowTempWarningOn(warningOn: Boolean) {
            mHintBean.isLowTempWarning = warningOn
            if (visibility == GONE) {
                mCurrentWarning = mHintBean.getNextWarning(null)
                if (mCurrentWarning != null) {
                    this.visibility = VISIBLE
                    startMarquee()
                }
            }
        }
        fun setHighTempWarningOn(warningOn: Boolean) {
            mHintBean.isHighTempWarning = warningOn
            if (visibility == GONE) {
                mCurrentWarning = mHintBean.getNextWarning(null)
                if (mCurrentWarning != null) {
                    this.visibility = VISIBLE
                    startMarquee()
                }
            }
        }
        fun setFreezeWarningOn(warningOn: Boolean) {
            mHintBean.isFreezeWarning = warningOn
            if (visibility == GONE) {
                mCurrentWarning = mHintBean.getNextWarning(null)
                if (mCurrentWarning != null) {
                    this.visibility = VISIBLE
                    startMarquee()
                }
            }
        }
        fun setHighHumidityWarningOn(warningOn: Boolean) {
            mHintBean.isHighHumidityWarning = warningOn
            if (visibility == GONE) {
                mCurrentWarning = mHintBean.getNextWarning(null)
                if (mCurrentWarning != null) {
                    this.visibility = VISIBLE
                    startMarquee()
                }
            }
        }
        fun setLowHumidityWarningOn(warningOn: Boolean) {
            mHintBean.isLowHumidityWarning = warningOn
            if (visibility == GONE) {
                mCurrentWarning = mHintBean.getNextWarning(null)
                if (mCurrentWarning != null) {
                    this.visibility = VISIBLE
                    startMarquee()
                }
            }
        }
        fun setHighCo2WarningOn(warningOn: Boolean) {
            mHintBean.isHighCo2Warning = warningOn
            if (visibility == GONE) {
                mCurrentWarning = mHintBean.getNextWarning(null)
                if (mCurrentWarning != null) {
                    this.visibility = VISIBLE
                    startMarquee()
                }
            }
        }
        companion object {

            @JvmStatic
            fun dpToPx(context: Context,dp: Float): Float {
                val scale: Float = context.resources.displayMetrics.density
                return dp * scale + 0.5f
            }
        }

        /**
         * Swaps in a whole bean and, like the per-warning setters, starts the cycle only when the
         * view is GONE.
         */
        private fun setWarningHintBean(warningHintBean: WarningHintBean) {
            mHintBean = warningHintBean
            if (visibility == GONE) {
                mCurrentWarning = mHintBean.getNextWarning(null)
                if (mCurrentWarning != null) {
                    this.visibility = VISIBLE
                    startMarquee()
                }
            }
        }

        /**
         * 构造函数
         *
         * @param context Context
         * @param attrs AttributeSet
         */
        init {
            // Attribute index 1 is the text size in pixels (default 14) and index 0 the per-step
            // speed (default 2). Both are read before recycle(), and textPaint is built here
            // because it needs the final textSize.
            val typedArray = context.obtainStyledAttributes(attrs, ProgressAttrs.warningTextViewAttrs, 0, 0)
            // 文字大小属性
            textSize = typedArray.getDimensionPixelSize(
                1,
                14
            )
            textPaint = Paint().also {
                it.textSize = textSize.toFloat()
                it.color = textColor
                it.isAntiAlias = true
            }
            // 跑马灯速度属性
            marqueeVelocity = typedArray.getInt(0, 2)
            typedArray.recycle()
            bitmapPaint = Paint().also {
                it.isAntiAlias = true
                it.isDither = true
                it.isFilterBitmap = true
                it.style = Paint.Style.FILL
                // SRC_IN keeps each icon pixel's alpha and replaces its color with the alarm
                // color, so both bitmaps are drawn in that one tint.
                it.colorFilter = PorterDuffColorFilter(UiConfigHolder.get().imageStyle.img_alarm_icon.colorBean.argb, 
                        PorterDuff.Mode.SRC_IN)
            }
            // Starts hidden; going from GONE to VISIBLE through a setter is what starts the first
            // cycle.
            visibility = GONE
        }
}
