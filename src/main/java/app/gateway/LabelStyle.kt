package app.gateway

import android.widget.TextView

/** The row label style of the settings lists (ViewHelpers.styleLabelText). */
fun styleLabel(view: TextView) = ViewHelpers.styleLabelText(view)
