package app.ext

import android.view.View
import android.widget.AdapterView
import app.util3.ViewUtils
import click.ClickUtils

/** Extension forms of the shared click helpers: filtered clicks (ClickUtils.setOnClick) and list item clicks. */
fun View.setClickAction(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)

fun View.bind(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)

fun AdapterView<*>.onItemClick(listener: Any) = ViewUtils.setItemClickListener(this, listener)
