package app.anim

import android.view.View
import app.util3.ViewUtils

/** Sets [listener] as the view's click handler (the call form the smart-scene screens use). */
fun View.setClickDispatcher(listener: (View) -> Any?) = ViewUtils.setOnClick(this, listener)
