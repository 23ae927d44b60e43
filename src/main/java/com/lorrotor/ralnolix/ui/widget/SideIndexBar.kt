/*
 * Draws a vertical strip of index letters and turns touches on it into letter choices. A touch's y
 * position is mapped to a letter slot. A changed choice notifies the listener and shows the letter
 * in an optional text view, which ACTION_UP hides again. onSizeChanged sets the content height
 * that both the slot mapping and the letter positions depend on. chosenIndex is shared by the
 * touch handling, setChoose and onDraw, which highlights it with a themed circle.
 */
package com.lorrotor.ralnolix.ui.widget

import callbacks.ProgressAttrs
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R
import app.dispatch9.Helper
import app.util2.UiConfigHolder
import display.DensityUtils

class SideIndexBar : View {
    private lateinit var mPaint: Paint
    var textDialog: TextView? = null
    private var listener: Helper? = null
    var mLetterColor: Int = -0x99999a
    var mLetterSize: Float = 30f
    var mIsLetterCenter = true
    val letterLength: Int
        get() = this.letters.length

    /**
     * Content height, set in onSizeChanged. Inside this class, height means this field, not the
     * view's full height.
     */
    @JvmField
    var height: Int = 0

    var mIsBoldface = false
    private var letters: String
    var mBackground: Drawable? = null

    /**
     * -1 means no letter is chosen; any other value indexes into letters.
     */
    private var chosenIndex: Int = -1

    @JvmField
    var width: Int = 0

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        letters = "★ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
        init(context, attrs)
    }

    constructor(context: Context?) : super(context) {
        letters = "★ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
        init(context, null)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        if (context != null && attrs != null) {
            val obtainStyledAttributes = context.obtainStyledAttributes(
                attrs, ProgressAttrs.SideIndexBar, 0, 0
            )
            mLetterSize = obtainStyledAttributes.getDimension(
                3,
                mLetterSize
            )
            mLetterColor = obtainStyledAttributes.getColor(
                2,
                mLetterColor
            )
            mIsBoldface = obtainStyledAttributes.getBoolean(
                0,
                mIsBoldface
            )
            mIsLetterCenter = obtainStyledAttributes.getBoolean(
                1,
                mIsLetterCenter
            )
            obtainStyledAttributes.recycle()
        }
        this.mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        this.mPaint.setTypeface(if (mIsBoldface) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        this.mPaint.setTextSize(mLetterSize)
        this.mPaint.setAntiAlias(true)
        this.setClickable(true)
        // Keeps the background from inflation so that ACTION_UP can restore it.
        this.mBackground = this.background
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val originY = event.getY()
        val tempIndex = chosenIndex
        // Example: a height of 560 and 28 letters give 20 px slots, so a touch 100 px below the
        // top padding maps to index 5, "E". A touch above or below the content maps to -1.
        val index: Int = if ((originY < this.getPaddingTop())
            || (originY > this.getPaddingTop() + this.height)
        ) {
            -1
        } else {
            ((originY - this.getPaddingTop()) / height * letters.length).toInt()
        }
        chosenIndex = index
        // A touch exactly on the bottom edge yields letters.length, which has no letter, so the
        // event is passed on with no dialog update and no redraw.
        if (chosenIndex + 1 > letters.length) {
            return super.dispatchTouchEvent(event)
        }
        // On release, the dialog is hidden and the background restored. chosenIndex is kept, so
        // the last letter stays highlighted.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (textDialog != null) {
                textDialog!!.visibility = INVISIBLE
            }
            this.setBackground(mBackground)
            if (tempIndex != chosenIndex && chosenIndex != -1) {
                if (this.listener != null) {
                    val s = letters.substring(chosenIndex, chosenIndex + 1)
                    (this.listener as Helper).onLetterChanged(s)
                }
                if (textDialog != null) {
                    textDialog!!.text = letters.substring(
                        chosenIndex,
                        chosenIndex + 1
                    )
                }
                if (textDialog != null) {
                    textDialog!!.visibility = INVISIBLE
                }
            }
        } else if (tempIndex != chosenIndex && chosenIndex != -1) {
            val s = letters.substring(chosenIndex, chosenIndex + 1)
            if (!s.equals("★") && (!s.equals("#"))) {
                if (this.listener != null) {
                    (this.listener as Helper).onLetterChanged(s)
                }
                if (textDialog != null) {
                    textDialog!!.text = letters.substring(
                        chosenIndex,
                        chosenIndex + 1
                    )
                }
                if (textDialog != null) {
                    textDialog!!.visibility = VISIBLE
                }
            }
        }
        this.invalidate()
        return super.dispatchTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        val textLength = letters.length
        for (i in 0 until textLength) {
            val drawLetter = letters.substring(i, i + 1) // 绘制的字母
            // When the letters are not centred, mLetterSize serves as a column width, starting at
            // the left padding, that each letter is centred in.
            val letterWidth = this.mPaint.measureText(drawLetter)
            // 绘制的x坐标为view的宽度减去字母的宽度/2
            val x: Float =
                if (this.mIsLetterCenter) ((width - letterWidth) / 2) else (this.paddingLeft + (mLetterSize - letterWidth) / 2)
            // This uses integer division: 570 px over 28 letters gives 20 px slots, and the 10 px
            // left over at the bottom stays empty.
            val y = (height / letters.length * (i + 1)).toFloat() + this.paddingTop

            // 选中字母的背景
            if (i == chosenIndex) {
                // A circle with a 10 dp radius, centred across the width and raised above the
                // baseline by textSize/(√2+2), which is about 8.8 px for 30 px text.
                val padding = DensityUtils.dpToPx(10)
                this.mPaint.setColor(UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb)
                canvas.drawCircle(
                    width / 2.0f,
                    (y - mPaint.getTextSize() / (Math.sqrt(2.0) + 2)).toFloat(),
                    padding.toFloat(),
                    this.mPaint
                )
            }
            // The colour is reset for each letter because the circle changed the shared paint's
            // colour. The chosen letter is drawn white.
            this.mPaint.setColor(if (i == chosenIndex) resources.getColor(R.color.app_color_white) else this.mLetterColor)
            canvas.drawText(drawLetter, x, y, this.mPaint)
        }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        this.height =
            newHeight - this.getPaddingTop() - this.getPaddingBottom() // 控件的高度等于控件可使用高度减去上下padding
        this.width = newWidth
    }

    fun setChoose(index: Int) {
        this.chosenIndex = index
        // postInvalidate allows this to be called off the UI thread.
        this.postInvalidate()
    }

    fun setLetters(letters: String) {
        // No redraw is requested here, and chosenIndex is not reset.
        this.letters = letters
    }

    fun setOnLetterChangedListener(listener: Helper?) {
        this.listener = listener
    }

    @JvmName("applyTextDialog")
    fun setTextDialog(textDialog: TextView?) {
        this.textDialog = textDialog
    }
}
