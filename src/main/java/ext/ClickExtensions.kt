package ext

import android.view.View
import android.widget.AdapterView
import app.util3.ViewUtils
import click.ClickUtils

/** Extension forms of the shared filtered click (ClickUtils.setOnClick) and list item click. */
fun View.setClick(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)

fun View.onSingleClick(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)

fun View.setThrottledClickListener(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)

fun AdapterView<*>.setItemClick(listener: Any) = ViewUtils.setItemClickListener(this, listener)
