package views

import android.view.View
import click.ClickUtils

/** view.setClickListener(listener): the filtered click of [ClickUtils.setOnClick]. */
fun View.setClickListener(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)
