/*
 * Builds a guest-mode hint bar from the view_guest_hint layout. Both constructors inflate it into
 * this RelativeLayout, bind its five children and style them from UiConfigHolder and ViewUtils.
 * They then fill both texts from LocaleText and send taps on the complete row to a
 * FragmentActionCallback. updateTexts re-reads the same two strings, for use after a language
 * change.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.callback.FragmentActionCallback
import click.ClickUtils
import com.lorrotor.ralnolix.R
import app.text2.ViewUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

class GuestHintView : RelativeLayout {

    private lateinit var ivWarning: ImageView
    private lateinit var llComplete: LinearLayout
    private lateinit var tvComplete: TextView
    private lateinit var ivChevron: ImageView
    private lateinit var tvHint: TextView

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // attachToRoot is true, so the returned view is this layout and the lookups below search
        // its inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.view_guest_hint, this, true)
        ivWarning = view.findViewById(R.id.iv_warning)
        llComplete = view.findViewById(R.id.ll_complete)
        tvComplete = view.findViewById(R.id.tv_complete)
        ivChevron = view.findViewById(R.id.iv_chevron)
        tvHint = view.findViewById(R.id.tv_hint)

        UiConfigUtils.applyColorFilter(ivWarning, UiConfigHolder.uiConfig.imageStyle.img_indicative_icon)
        ViewUtils.applyLevel5TitleFont(tvHint)
        UiConfigUtils.applyFontStyle(tvComplete, UiConfigHolder.uiConfig.fontStyle.text_information_t4)
        ViewUtils.applyThemeIcon(ivChevron)

        // 设置文本
        tvHint.text = LocaleText.getText(StringKey.HOME_GUEST_HINT)
        tvComplete.text = LocaleText.getText(StringKey.BUTTON_GO_COMPLETE_TEXT)


        // The whole row, not only its label, takes the click; the callback is built once here with
        // this view's context.
        ClickUtils.setOnClickListener(llComplete, FragmentActionCallback(context, 12))
    }

    /**
     * 多语言更新方法
     */
    fun updateTexts() {
        tvHint.text = LocaleText.getText(StringKey.HOME_GUEST_HINT)
        tvComplete.text = LocaleText.getText(StringKey.BUTTON_GO_COMPLETE_TEXT)
    }
}
