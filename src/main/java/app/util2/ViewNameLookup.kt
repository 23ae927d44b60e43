package app.util2

import android.view.View

/** The view under this one whose id has the given resource name (AppUtils.findViewByName). */
fun View.findViewByName(name: String): View = AppUtils.findViewByName(this, name)!!
