/*
 * Image button that tints its drawable with an optional buttonColor attribute and, when
 * clickEffect is set, fades to half opacity while pressed.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import callbacks.ProgressAttrs
import app.util2.Logger2

class HGImageButton : AppCompatImageButton {

    var buttonColor: Int? = null
    var clickEffect: Boolean = false
    constructor(context: Context) : super(context, null, 0) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val ta: TypedArray? = context?.obtainStyledAttributes(attrs, ProgressAttrs.imageButtonAttrs)
        try {
            // A missing colour attribute throws and is caught just below, so buttonColor stays
            // null, only a log line is written and no filter is set; if ta is null, nothing is
            // logged.
            buttonColor = ta?.run {
                if (hasValue(0)) {
                    getColor(0, 0)
                } else {
                    throw IllegalArgumentException("Attribute not defined in set.")
                }
            }
        } catch (e: IllegalArgumentException) {
            Logger2.e("HGImageButton", "##############未设置buttonColor属性################")
        }

        if (buttonColor != null){
            // SRC_IN keeps the drawable's alpha and replaces its colour with buttonColor.
            colorFilter = PorterDuffColorFilter(buttonColor!!, PorterDuff.Mode.SRC_IN)
        }

        clickEffect = ta?.getBoolean(1, false) == true
        ta?.recycle()
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (clickEffect) {
            // Alpha is reset to 1 whenever clickEffect is off, so a pressed state never leaves the
            // button faded.
            alpha = if (pressed) 0.5f else 1.0f
        }else{
            alpha = 1.0f
        }
        super.dispatchSetPressed(pressed)
    }

}
