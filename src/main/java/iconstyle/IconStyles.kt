package iconstyle

import android.widget.ImageView
import app.util3.ViewUtils

/** A page's back icon in the theme's important-icon colour. */
fun ImageView.styleBackIcon() = ViewUtils.applyBackIcon(this)
