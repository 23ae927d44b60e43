package app.text2

import android.widget.ImageView
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

/** A row's chevron or hint icon in the theme's auxiliary icon colour. */
fun ImageView.applyIconTint() = UiConfigUtils.applyColorFilter(this, UiConfigHolder.getUiConfig().imageStyle.img_auxiliary_icon)

/** A row's value text in the theme's level 3 title font. */
fun TextView.applyDisplayRegular() = UiConfigUtils.applyFontStyle(this, UiConfigHolder.getUiConfig().fontStyle.level_3_title)

/** The theme's level 4 title font. */
fun TextView.applyLevel4TitleFont() = app.util3.ViewUtils.applyLevel4TitleFont(this)

/** Inflates layout from this context (LayoutInflater.inflate). */
fun android.content.Context.inflateView(layout: Int, parent: android.view.ViewGroup?, attachToRoot: Boolean): android.view.View =
    android.view.LayoutInflater.from(this).inflate(layout, parent, attachToRoot)

/** The theme's level 5 title font. */
fun TextView.applyLevel5TitleFont() = app.util3.ViewUtils.applyLevel5TitleFont(this)

/** An offline status text in the theme's level 1 sub-information font. */
fun TextView.applyOfflineFont() = UiConfigUtils.applyFontStyle(this, UiConfigHolder.getUiConfig().fontStyle.level_1_sub_information)

/** The theme's level 4 sub-information font. */
fun TextView.applyLevel4SubInfoFont() = UiConfigUtils.applyFontStyle(this, UiConfigHolder.getUiConfig().fontStyle.level_4_sub_information)
