/*
 * Shows a verification code as a row of up to ten boxes, each with a text view and an indicator,
 * backed by one EditText whose cursor is hidden. The constructor reads the code length and layout
 * style from attributes, inflates the matching layout and attaches a text watcher. refreshViews
 * applies the length limit and box visibility. setMaxCode, clearCode and showKeyboard act on the
 * view after it is built.
 */
package com.lorrotor.ralnolix.ui.widget.VerifyCodeView

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import callbacks.ProgressAttrs
import com.lorrotor.ralnolix.R
import app.widget.MultiTextWatcher
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider
import app.input.InputCompleteListener
import android.text.InputFilter.LengthFilter

/**
 * 自定义验证码输入界面
 */
class VerifyCodeView : RelativeLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Index 0 is the code length, default 4, which replaces the field's 6, and index 1 is the
        // layout style, default 0. The array is recycled only after both values are read and the
        // views are built.
        val typedArray = context.obtainStyledAttributes(attrs, ProgressAttrs.verifyCodeViewAttrs)
        maxCode = typedArray.getInteger(0, 4)
        layoutStyle = typedArray.getInteger(1, 0)
        if (layoutStyle == 1)
            View.inflate(context, R.layout.view_verify_code_app_layout, this)
        else
            View.inflate(context, R.layout.view_verify_code_layout, this)
        editContent = ""
        editText = findViewById(R.id.edit_text)
        editText.isLongClickable = false
        editText.isCursorVisible = false
        // Both arrays pair text view i with indicator i by position in the two ten-id lists.
        codeViews = Array(10) { i -> findViewById<TextView>(textViewIds[i]) }
        indicatorViews = Array(10) { i ->
            findViewById<View>(intArrayOf(R.id.indicator1, R.id.indicator2, R.id.indicator3, R.id.indicator4, R.id.indicator5, R.id.indicator6, R.id.indicator7, R.id.indicator8, R.id.indicator9, R.id.indicator10)[i])
        }
        codeViews.forEachIndexed { i, textView ->
            val view = indicatorViews[i]
            // Only style 1 applies the themed tint and the number font.
            if (layoutStyle == 1) {
                TextStyleUtils.applySelectedTint(view, ThemeConfigProvider.getUiConfig().imageStyle.img_theme)
                TextStyleUtils.applyFontStyle(textView, ThemeConfigProvider.getUiConfig().fontStyle.numbers_highlighted_t5)
            }
            if (i == 0)
                view.isSelected = true
        }
        refreshViews()
        editText.addTextChangedListener(
            MultiTextWatcher(
                this,
                6
            )
        )
        typedArray.recycle()
    }

    lateinit var editText: EditText
    lateinit var codeViews: Array<TextView>
    lateinit var indicatorViews: Array<View>
    var inputCompleteListener: InputCompleteListener? = null
    private val boxViewIds = intArrayOf(R.id.box_1, R.id.box_2, R.id.box_3, R.id.box_4, R.id.box_5, R.id.box_6, R.id.box_7, R.id.box_8, R.id.box_9, R.id.box_10)
    private val textViewIds = intArrayOf(
        R.id.text_view_1,
        R.id.text_view_2,
        R.id.text_view_3,
        R.id.text_view_4,
        R.id.text_view_5,
        R.id.text_view_6,
        R.id.text_view_7,
        R.id.text_view_8,
        R.id.text_view_9,
        R.id.text_view_10
    )
    var editContent: String = ""

    var maxCode = 6
    private var layoutStyle = 0

    /**
     * 清除验证码
     */
    fun clearCode() {
        editText.setText("")
    }

    /**
     * 刷新验证码UI样式
     */
    fun refreshViews() {
        // The filter caps further typing at maxCode characters. Boxes at index maxCode and above
        // are hidden, so maxCode 4 leaves boxes 0–3 visible. Every indicator except the first is
        // deselected.
        editText.filters = arrayOf<InputFilter>(LengthFilter(maxCode))
        for (i in boxViewIds.indices) {
            if (i >= maxCode)
                findViewById<RelativeLayout>(boxViewIds[i]).visibility = View.GONE
            else
                findViewById<RelativeLayout>(boxViewIds[i]).visibility = View.VISIBLE
            if (i != 0) {
                indicatorViews[i].isSelected = false
            }
        }
    }

    /**
     * 打开键盘
     */
    fun showKeyboard() {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus is requested first because the input method shows for the focused view.
        editText.requestFocus()
        imm.showSoftInput(editText, 0)
    }

    /**
     * 设置验证码个数
     */
    @JvmName("applyMaxCode")
    fun setMaxCode(maxCode: Int) {
        // refreshViews runs first so the new limit and box count are in place. The text is then
        // emptied, because a changed filter does not trim text that was already entered.
        this.maxCode = maxCode
        refreshViews()
        editText.setText("")
    }

}
