package com.lorrotor.ralnolix.ui.widget.dialog

import app.home.ColorChangeListener

/** Ties the colour wheel to its dialog: the wheel stores the picked colour in [builder]'s dialog, then calls [onColorChange]. */
class ColorDiyDialogCallback(val builder: ColorDiyDialog.DialogBuilder, val onColorChange: (String) -> Unit) : ColorChangeListener
