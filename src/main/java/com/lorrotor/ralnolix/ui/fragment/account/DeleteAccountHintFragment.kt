/*
 * Shows a screen with a title, three account-deletion hints, a Next button, a Cancel button and a
 * back icon. initData looks up every view, applies the configured fonts, colours and button
 * styles, and fills in localized text. initView then attaches one DeleteAccountHintClickListener
 * per button. onResume reassigns the title, hints and labels from LocaleText each time the screen
 * returns. The lateinit view fields are assigned only in initData, so it must run before initView
 * or onResume read them, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.lorrotor.ralnolix.ui.fragment.account

import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import display.DensityUtils
import app.listener.DeleteAccountHintClickListener
import app.util3.ViewUtils
import app.util2.TextStyleUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

class DeleteAccountHintFragment : BaseFragment() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var tvHint1: TextView
    lateinit var tvHint2: TextView
    lateinit var tvHint3: TextView
    lateinit var btnNext: Button
    lateinit var btnCancel: Button
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView

    override fun getLayoutId(): Int {
        return 2131493016
    }

    override fun initView() {
        // Each button gets its own listener instance bound to this fragment, with a distinct
        // index: 0 for next, 1 for cancel, 2 for back.
        ClickUtils.setClickListener(btnNext, DeleteAccountHintClickListener(this, 0))
        ClickUtils.setClickListener(btnCancel, DeleteAccountHintClickListener(this, 1))
        ClickUtils.setClickListener(btnBack, DeleteAccountHintClickListener(this, 2))
    }

    /**
     * Titles and button labels are reassigned from LocaleText on every resume. The hint views get
     * the same indented spanned text as built in initData.
     */
    override fun onResume() {
        super.onResume()
        tvTitle.text = LocaleText.getText(StringKey.ACCOUNT_DELETE_ACCOUNT)
        // Each hint gets a fresh builder and span here. The span range 0 to 1 covers only the
        // prepended character, so the localized text after it keeps its normal colour.
        tvHint1.text = SpannableStringBuilder("\u7f29" + LocaleText.getText(StringKey.DELETE_ACCOUNT_HINT1)).apply { setSpan(ForegroundColorSpan(0), 0, 1, 17) }
        tvHint2.text = SpannableStringBuilder("\u7f29" + LocaleText.getText(StringKey.DELETE_ACCOUNT_HINT2)).apply { setSpan(ForegroundColorSpan(0), 0, 1, 17) }
        tvHint3.text = SpannableStringBuilder("\u7f29" + LocaleText.getText(StringKey.DELETE_ACCOUNT_HINT3)).apply { setSpan(ForegroundColorSpan(0), 0, 1, 17) }
        btnCancel.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
    }

    override fun initData() {
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvHint1 = requireView().findViewById(R.id.sub_title_tv1)
        tvHint2 = requireView().findViewById(R.id.sub_title_tv2)
        tvHint3 = requireView().findViewById(R.id.sub_title_tv3)
        btnNext = requireView().findViewById(R.id.next_btn)
        btnCancel = requireView().findViewById(R.id.cancel_btn)
        btnBack = requireView().findViewById(R.id.iv_back)
        ViewUtils.applyNavigationTitleFont(tvTitle)
        ViewUtils.applyImportantIcon(btnBack)
        // Next starts out with the disabled button style, coloured from ViewUtils.imageTheme.
        ViewUtils.applyDisabledButtonStyle(btnNext, ViewUtils.imageTheme)
        TextStyleUtils.applyContentFontStyle(tvHint1)
        TextStyleUtils.applyContentFontStyle(tvHint2)
        TextStyleUtils.applyContentFontStyle(tvHint3)
        (btnCancel.background.mutate() as GradientDrawable).setStroke(DensityUtils.dp2px(1), UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        UiConfigUtils.applyFontStyle(btnCancel, UiConfigHolder.uiConfig.fontStyle.text_information_t3)
        btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
        btnCancel.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        // The leading character is drawn transparent so it only acts as an indent
        val span = ForegroundColorSpan(0)
        // A single span object is attached to all three builders, each time over index 0 to 1
        // only.
        val hint1Builder = SpannableStringBuilder("\u7f29" + LocaleText.getText(StringKey.DELETE_ACCOUNT_HINT1))
        hint1Builder.setSpan(span, 0, 1, 17)
        tvHint1.text = hint1Builder
        val hint2Builder = SpannableStringBuilder("\u7f29" + LocaleText.getText(StringKey.DELETE_ACCOUNT_HINT2))
        hint2Builder.setSpan(span, 0, 1, 17)
        tvHint2.text = hint2Builder
        val hint3Builder = SpannableStringBuilder("\u7f29" + LocaleText.getText(StringKey.DELETE_ACCOUNT_HINT3))
        hint3Builder.setSpan(span, 0, 1, 17)
        tvHint3.text = hint3Builder
    }
}
