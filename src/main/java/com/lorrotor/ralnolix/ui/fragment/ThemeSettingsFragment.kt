/*
 * Lists five themes and marks the one stored in the "theme_flag" preference with a check image.
 * initView finds the views, sets the screen title, builds each row's localized label with
 * setPlanTitle and calls refreshSelection. initListener attaches a ThemeSettingsClickHandler to
 * the back button with index 0 and to the rows with indices 1 to 5. All views are lateinit and
 * assigned in initView, so initListener throws if it runs first.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.feedback.web.ThemeSettingsClickHandler
import app.plan.PlanTextSpan
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment

class ThemeSettingsFragment : BaseFragment() {
    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView
    lateinit var tlTheme1: RelativeLayout
    lateinit var tlTheme2: RelativeLayout
    lateinit var tlTheme3: RelativeLayout
    lateinit var tlTheme4: RelativeLayout
    lateinit var tlTheme5: RelativeLayout
    lateinit var tvTitle1: TextView
    lateinit var tvTitle2: TextView
    lateinit var tvTitle3: TextView
    lateinit var tvTitle4: TextView
    lateinit var tvTitle5: TextView
    lateinit var divider: View
    lateinit var ivSelected1: ImageView
    lateinit var ivSelected2: ImageView
    lateinit var ivSelected3: ImageView
    lateinit var ivSelected4: ImageView
    lateinit var ivSelected5: ImageView
    /**
     * Backed by the Preference delegate with default 0. Values 0 to 4 select rows 1 to 5, and any
     * other value leaves every check hidden.
     */
    var themeFlag: Int by Preference("theme_flag", 0)

    override fun getLayoutId(): Int {
        return R.layout.fragment_theme_settings
    }

    override fun initListener() {
        ViewUtils.setClickListener(btnBack, ThemeSettingsClickHandler(this, 0))
        ViewUtils.setClickListener(
            tlTheme1,
            ThemeSettingsClickHandler(
                this,
                1
            )
        )
        ViewUtils.setClickListener(
            tlTheme2,
            ThemeSettingsClickHandler(
                this,
                2
            )
        )
        ViewUtils.setClickListener(
            tlTheme3,
            ThemeSettingsClickHandler(
                this,
                3
            )
        )
        ViewUtils.setClickListener(
            tlTheme4,
            ThemeSettingsClickHandler(
                this,
                4
            )
        )
        ViewUtils.setClickListener(
            tlTheme5,
            ThemeSettingsClickHandler(
                this,
                5
            )
        )
    }

    override fun initView() {
        btnBack = requireView().findViewById(R.id.btn_back)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tlTheme1 = requireView().findViewById(R.id.theme_layout_1)
        tlTheme2 = requireView().findViewById(R.id.theme_layout_2)
        tlTheme3 = requireView().findViewById(R.id.theme_layout_3)
        tlTheme4 = requireView().findViewById(R.id.theme_layout_4)
        tlTheme5 = requireView().findViewById(R.id.theme_layout_5)
        tvTitle1 = requireView().findViewById(R.id.tv_title_1)
        tvTitle2 = requireView().findViewById(R.id.tv_title_2)
        tvTitle3 = requireView().findViewById(R.id.tv_title_3)
        tvTitle4 = requireView().findViewById(R.id.tv_title_4)
        tvTitle5 = requireView().findViewById(R.id.tv_title_5)
        divider = requireView().findViewById(R.id.view_divider)
        ivSelected1 = requireView().findViewById(R.id.iv_selected_1)
        ivSelected2 = requireView().findViewById(R.id.iv_selected_2)
        ivSelected3 = requireView().findViewById(R.id.iv_selected_3)
        ivSelected4 = requireView().findViewById(R.id.iv_selected_4)
        ivSelected5 = requireView().findViewById(R.id.iv_selected_5)
        tvTitle.setText(LocaleText.getText(StringKey.SETTINGS_THEME_SETTINGS))
        setPlanTitle(tvTitle1, 1)
        setPlanTitle(tvTitle2, 2)
        setPlanTitle(tvTitle3, 3)
        setPlanTitle(tvTitle4, 4)
        setPlanTitle(tvTitle5, 5)
        refreshSelection()
    }

    /**
     * Builds "theme label" plus an optional space plus a plan index label. Only the part after the
     * theme label is styled. For number 3 the text is SETTINGS_THEME, then a space if the language
     * needs one, then PLAN_INDEX_3. Numbers outside 1 to 6 add nothing after the optional space.
     */
    fun setPlanTitle(textView: TextView, number: Int) {
        val start: String
        val planTitle3: String
        val spannableTitle = SpannableStringBuilder()
        start = LocaleText.getText(StringKey.SETTINGS_THEME)
        spannableTitle.append(start)
        when (number) {
            1 -> {
                planTitle3 = LocaleText.getText(StringKey.PLAN_INDEX_1)
            }

            2 -> {
                planTitle3 = LocaleText.getText(StringKey.PLAN_INDEX_2)
            }

            3 -> {
                planTitle3 = LocaleText.getText(StringKey.PLAN_INDEX_3)
            }

            4 -> {
                planTitle3 = LocaleText.getText(StringKey.PLAN_INDEX_4)
            }

            5 -> {
                planTitle3 = LocaleText.getText(StringKey.PLAN_INDEX_5)
            }

            6 -> {
                planTitle3 = LocaleText.getText(StringKey.PLAN_INDEX_6)
            }

            else -> {
                planTitle3 = ""
            }
        }
        // Whether a space separates the two words depends on the current language setting.
        if (Business.languageBean.needSpace) {
            spannableTitle.append(" ")
        }
        spannableTitle.append(planTitle3)
        // The span begins at start.length, so any space that was added falls inside the styled
        // range. It runs to the end of the text and uses flags 0.
        spannableTitle.setSpan(
            PlanTextSpan(
                hostContext,
                R.style.Plan_Manage_Span_Planning_Title_Style
            ),
            start.length,
            spannableTitle.length,
            0
        )
        // The SPANNABLE buffer type keeps the text as a spannable, so the span stays attached.
        textView.setText(spannableTitle, TextView.BufferType.SPANNABLE)
    }

    /**
     * themeFlag is read on every call, so calling this again after the preference changes moves
     * the check. INVISIBLE rather than GONE keeps the row layout from shifting.
     */
    fun refreshSelection() {
        ivSelected1.setVisibility(if (themeFlag == 0) View.VISIBLE else View.INVISIBLE)
        ivSelected2.setVisibility(if (themeFlag == 1) View.VISIBLE else View.INVISIBLE)
        ivSelected3.setVisibility(if (themeFlag == 2) View.VISIBLE else View.INVISIBLE)
        ivSelected4.setVisibility(if (themeFlag == 3) View.VISIBLE else View.INVISIBLE)
        ivSelected5.setVisibility(if (themeFlag == 4) View.VISIBLE else View.INVISIBLE)
    }

    companion object
}
