/*
 * Inflates a fixed layout for a duration row and keeps references to its label, bar, unit, hint
 * and value views, together with a localized zone text looked up once.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey

class ZoneDurationView(context: Context) : LinearLayout(context) {
    val durationLabel: TextView
    val durationBar: LinearLayout
    val durationUnit: TextView
    val durationHint: TextView
    val durationValue: TextView
    val zonePort = LocaleText.getText(StringKey.ZONE_PORT)
    
    init {
        // Passing this as the root attaches the inflated views to this layout.
        LayoutInflater.from(context).inflate(2131493391, this)
        
        val durationInputBar = findViewById<LinearLayout>(2131297253)
        // These lookups must follow the inflate call, because findViewById only searches views
        // already under this layout.
        durationLabel = findViewById(2131298476)
        durationUnit = findViewById(2131298033)
        durationBar = findViewById(2131297254)
        durationHint = findViewById(2131298477)
        durationValue = findViewById(2131298034)
    }

}
