package app.view

import android.view.View
import click.ClickUtils

/** view.setOnClick(listener): the filtered click of [ClickUtils.setOnClick]. */
fun View.setOnClick(listener: (View) -> Any?) = ClickUtils.setOnClick(this, listener)
