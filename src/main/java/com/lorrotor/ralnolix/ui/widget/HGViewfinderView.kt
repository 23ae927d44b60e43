/*
 * View subclass that adds nothing beyond View's own drawing and behaviour.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.view.View

class HGViewfinderView(context: Context) : View(context, null, 0)
