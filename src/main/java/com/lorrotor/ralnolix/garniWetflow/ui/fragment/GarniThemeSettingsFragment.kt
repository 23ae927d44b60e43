/*
 * Shows a settings page with six theme rows, lets the user pick one, and marks the chosen row with
 * an icon. initData binds every view, writes the localized page title and row labels, and shows
 * the current selection, while initView attaches the click handlers. A click on row N stores N-1
 * in themeFlag and redraws the icons, so themeFlag is the only state the handlers and
 * updateSelectedIcons share. Within this fragment the choice is only stored and shown.
 */
package com.lorrotor.ralnolix.garniWetflow.ui.fragment

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.text.style.TextAppearanceSpan
import app.util2.LocaleText
import app.util2.Preference
import app.util2.StringKey
import views.setClickListener
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment

class GarniThemeSettingsFragment : BaseFragment() {

    /**
     * Layout resource whose ids initData looks up through requireView().
     */
    override fun getLayoutId() = R.layout.fragment_garni_theme_settings

    lateinit var btnBack: ImageButton
    lateinit var tvTitle: TextView

    lateinit var tlTheme1: RelativeLayout
    lateinit var tlTheme2: RelativeLayout
    lateinit var tlTheme3: RelativeLayout
    lateinit var tlTheme4: RelativeLayout
    lateinit var tlTheme5: RelativeLayout
    lateinit var tlTheme6: RelativeLayout

    lateinit var tvTitle1: TextView
    lateinit var tvTitle2: TextView
    lateinit var tvTitle3: TextView
    lateinit var tvTitle4: TextView
    lateinit var tvTitle5: TextView
    lateinit var tvTitle6: TextView
    lateinit var divider: View

    lateinit var ivSelected1: ImageView
    lateinit var ivSelected2: ImageView
    lateinit var ivSelected3: ImageView
    lateinit var ivSelected4: ImageView
    lateinit var ivSelected5: ImageView
    lateinit var ivSelected6: ImageView

    /**
     * Selected theme as a zero-based index, read and written through the Preference delegate under
     * key "theme_flag" with default 0.
     */
    var themeFlag by Preference("theme_flag", 0)

    /**
     * Touches the lateinit views assigned in initData, so initData must have run first or the
     * first access throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        btnBack.setClickListener {
            // activity is null once the fragment is detached, and then the tap does nothing.
            activity?.finish()
        }

        // Each row writes its flag before refreshing, so updateSelectedIcons reads the new value;
        // tapping the row already selected rewrites the same value and leaves the icons as they
        // were.
        tlTheme1.setClickListener {
            themeFlag = 0
            updateSelectedIcons()
        }
        tlTheme2.setClickListener {
            themeFlag = 1
            updateSelectedIcons()
        }
        tlTheme3.setClickListener {
            themeFlag = 2
            updateSelectedIcons()
        }

        tlTheme4.setClickListener {
            themeFlag = 3
            updateSelectedIcons()
        }

        tlTheme5.setClickListener {
            themeFlag = 4
            updateSelectedIcons()
        }

        tlTheme6.setClickListener {
            themeFlag = 5
            updateSelectedIcons()
        }
    }

    /**
     * The label and icon updates come last because both read the fields assigned above.
     */
    override fun initData() {
        tvTitle = requireView().findViewById(R.id.tv_page_title_app_settings)
        btnBack = requireView().findViewById(R.id.btn_back)
        tlTheme1 = requireView().findViewById(R.id.layout1)
        tlTheme2 = requireView().findViewById(R.id.layout2)
        tlTheme3 = requireView().findViewById(R.id.layout3)
        tlTheme4 = requireView().findViewById(R.id.layout4)
        tlTheme5 = requireView().findViewById(R.id.layout5)
        tlTheme6 = requireView().findViewById(R.id.layout6)
        tvTitle1 = requireView().findViewById(R.id.tv_plan_title_1)
        tvTitle2 = requireView().findViewById(R.id.tv_plan_title_2)
        tvTitle3 = requireView().findViewById(R.id.tv_plan_title_3)
        tvTitle4 = requireView().findViewById(R.id.tv_plan_title_4)
        tvTitle5 = requireView().findViewById(R.id.tv_plan_title_5)
        tvTitle6 = requireView().findViewById(R.id.tv_plan_title_6)
        divider = requireView().findViewById(R.id.divider1)
        ivSelected1 = requireView().findViewById(R.id.selected_icon1)
        ivSelected2 = requireView().findViewById(R.id.selected_icon2)
        ivSelected3 = requireView().findViewById(R.id.selected_icon3)
        ivSelected4 = requireView().findViewById(R.id.selected_icon4)
        ivSelected5 = requireView().findViewById(R.id.selected_icon5)
        ivSelected6 = requireView().findViewById(R.id.selected_icon6)

        tvTitle.text = LocaleText.getText(StringKey.SETTINGS_THEME_SETTINGS)
        // Labels use one-based indexes while the click handlers store zero-based flags: row 1
        // shows PLAN_INDEX_1 and stores flag 0.
        updatePlanText(tvTitle1, 1);
        updatePlanText(tvTitle2, 2);
        updatePlanText(tvTitle3, 3);
        updatePlanText(tvTitle4, 4);
        updatePlanText(tvTitle5, 5);
        updatePlanText(tvTitle6, 6);
        // Shows the stored selection as soon as the page opens, before any click.
        updateSelectedIcons()
    }

    /**
     * Builds the row label as the SETTINGS_THEME text, an optional space, then the localized index
     * text, with the bold appearance covering everything after the label.
     */
    fun updatePlanText(planTitleView: TextView, themeIndex: Int) {
        val spannableText = SpannableStringBuilder()

        val planText = LocaleText.getText(StringKey.SETTINGS_THEME)
        spannableText.append(planText)

        // Indexes 1 to 8 have texts though only 1 to 6 are passed here; any other index gives an
        // empty suffix, leaving the label and possibly the space.
        val dynamicStyleText =
        when(themeIndex){
            1 -> LocaleText.getText(StringKey.PLAN_INDEX_1)
            2 -> LocaleText.getText(StringKey.PLAN_INDEX_2)
            3 -> LocaleText.getText(StringKey.PLAN_INDEX_3)
            4 -> LocaleText.getText(StringKey.PLAN_INDEX_4)
            5 -> LocaleText.getText(StringKey.PLAN_INDEX_5)
            6 -> LocaleText.getText(StringKey.PLAN_INDEX_6)
            7 -> LocaleText.getText(StringKey.PLAN_INDEX_7)
            8 -> LocaleText.getText(StringKey.PLAN_INDEX_8)
            else -> ""
        }
        // The space depends on the current language setting, and because the span starts at the
        // label's end it covers this space too: a 5-character label, a space and a 1-character
        // suffix give a span from 5 to 7.
        if (Business.languageBean.needSpace)
        {
            spannableText.append(" ")
        }
        spannableText.append(dynamicStyleText)

        val context = hostContext
        // Bold appearance built from the style resource and the context returned by hostContext.
        val staticStyle = TextAppearanceSpan(context, R.style.TextAppierance_Bold)

        // Style only the part after the leading "theme" label
        spannableText.setSpan(staticStyle, planText.length, spannableText.length, 0)
        // The SPANNABLE buffer type keeps the span attached to the text set on the view.
        planTitleView.setText(spannableText, TextView.BufferType.SPANNABLE)
    }

    // Theme flags are zero-based: flag 0 marks the first theme
    fun updateSelectedIcons() {
        // INVISIBLE rather than GONE keeps each icon's space so the rows don't shift; a flag
        // outside 0 to 5 hides all six icons.
        ivSelected1.visibility = if (themeFlag == 0) View.VISIBLE else View.INVISIBLE
        ivSelected2.visibility = if (themeFlag == 1) View.VISIBLE else View.INVISIBLE
        ivSelected3.visibility = if (themeFlag == 2) View.VISIBLE else View.INVISIBLE
        ivSelected4.visibility = if (themeFlag == 3) View.VISIBLE else View.INVISIBLE
        ivSelected5.visibility = if (themeFlag == 4) View.VISIBLE else View.INVISIBLE
        ivSelected6.visibility = if (themeFlag == 5) View.VISIBLE else View.INVISIBLE
    }

}
