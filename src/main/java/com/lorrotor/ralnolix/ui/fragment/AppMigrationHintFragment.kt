/*
 * Builds a screen that shows either an upgrade hint or an out-of-service hint, chosen by whether
 * an upgrade config string is non-empty. onCreate reads the back-button flag from the arguments.
 * initData binds the views, turns <b>…</b> markers in the body text into bold dark spans, fills in
 * all texts and applies the shared UI styles. initView reads the lateinit button fields, so it
 * must run after initData has bound them, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.lorrotor.ralnolix.ui.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.base.BaseFragment
import app.util2.StringKey
import app.util2.StringResolver
import app.util2.UiConfigHolder
import app.util2.applyTextStyle
import display.DensityUtils
import ext.setClick
import app.feedback.web.AppMigrationHintClickHandler
import app.util3.ViewUtils

class AppMigrationHintFragment : BaseFragment() {

    lateinit var tvTitle: TextView
    lateinit var tvContent: TextView
    lateinit var btnBack: ImageButton
    lateinit var btnCancel: Button
    lateinit var btnInstall: Button
    var showBackButton: Boolean = false

    /**
     * Resolved once, when the fragment object is constructed. A non-empty value selects the
     * upgrade title and body in initData; an empty one selects the out-of-service texts.
     */
    val upgradeConfig = StringResolver.getText(StringKey.LORROTOR_UPGRADE_CONFIG)

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_app_migration_hint
    }

    override fun initView() {
        btnBack.setClick(AppMigrationHintClickHandler(this, 0))
        btnCancel.setClick(AppMigrationHintClickHandler(this, 1))
        btnInstall.setClick(AppMigrationHintClickHandler(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments. A missing key
        // yields false, which hides the back button in initData.
        showBackButton = requireArguments().getBoolean("show_back_button")
    }

    override fun initData() {
        tvTitle = requireView().findViewById(R.id.tv_title)
        btnBack = requireView().findViewById<ImageButton>(R.id.btnBack)
        tvContent = requireView().findViewById<TextView>(R.id.tv_content)
        btnCancel = requireView().findViewById<Button>(R.id.btn_cancel)
        btnInstall = requireView().findViewById<Button>(R.id.btnInstall)

        val contentText =
            if (upgradeConfig != "") StringResolver.getText(StringKey.LORROTOR_UPGRADE_HINT)
            else StringResolver.getText(StringKey.LORROTOR_OUT_SERVICE_HINT)

        // 保存被<b>包起来的部分，设置加粗和一部分颜色
        val styledText = SpannableStringBuilder(contentText)
        // TextAppearanceSpan takes its text size in pixels, so 16dp is converted first.
        val textSize = DensityUtils.dip2px(context, 16)

        // Each pass styles and strips one tag pair, then searches again. For example,
        // "ab<b>cd</b>e" gets a span over "cd" at 5..7, loses "</b>" to give "ab<b>cde", and then
        // loses "<b>" to give "abcde". The span then sits at 2..4.
        var startIndex = styledText.indexOf("<b>")
        while (startIndex >= 0) {
            val color = Color.parseColor("#17181A")
            val endIndex = styledText.indexOf("</b>")
            if (endIndex >= 0) {
                val span = TextAppearanceSpan(
                    null,
                    Typeface.BOLD,
                    textSize,
                    ColorStateList.valueOf(color),
                    null
                )
                styledText.setSpan(span, startIndex + "<b>".length, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The closing tag is removed before the opening one so that endIndex still points
                // at it. Deleting the opening tag afterwards shifts the span left by three
                // characters.
                styledText.replace(endIndex, endIndex + "</b>".length, "")
                styledText.replace(startIndex, startIndex + "<b>".length, "")
                startIndex = styledText.indexOf("<b>")
            } else {
                // A <b> with no closing tag left ends the loop and stays in the text unchanged.
                startIndex = -1
            }
        }

        tvContent.text = styledText

        //根据是否存在配置，显示不同的文案
        if (upgradeConfig != "") {
            tvTitle.text = StringResolver.getText(StringKey.TITLE_LORROTOR_UPGRADE)
        } else {
            tvTitle.text = StringResolver.getText(StringKey.TITLE_LORROTOR_OUT_SERVICE)
        }

        btnCancel.text = StringResolver.getText(StringKey.BUTTON_CLOSE_TEXT)
        btnInstall.text = StringResolver.getText(StringKey.BUTTON_LORROTOR_INSTALL_TEXT)
        if (showBackButton) btnBack.visibility = View.VISIBLE else btnBack.visibility = View.GONE

        //设置文字与背景色
        ViewUtils.applyTitleStyle(tvTitle)
        ViewUtils.applyBackButtonStyle(btnBack)
        ViewUtils.applyButtonStyle(btnInstall, ViewUtils.buttonTheme)
        //取消按钮边框颜色单独处理
        val btnBg = btnCancel.background.mutate()
        (btnBg as GradientDrawable).setStroke(DensityUtils.dp2px(1),
            UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        btnCancel.applyTextStyle(UiConfigHolder.uiConfig.fontStyle.text_information_t3)

    }
}
