package ui

import app.text2.ViewUtils

/** The theme colour of the UI config (its theme image style). */
fun getThemeColor(): Int = ViewUtils.getThemeColor()
