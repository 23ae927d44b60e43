/*
 * Lays out a guide card: an inflated add image, a localized hint and an OK button. Both
 * constructors run setupViews, so the child views are ready as soon as the view exists. The image
 * is a tinted copy of img_add_background, and the OK button's click goes to a
 * FragmentActionCallback built from this view.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorrotor.ralnolix.R
import app.home.DismissCallback
import app.ui.callback.FragmentActionCallback
import app.util2.AppUtils
import app.util2.ColorKey
import app.util2.LocaleText
import app.util2.StringKey
import click.ClickUtils

class AddGuideView : ConstraintLayout {

    private lateinit var imgAdd: ImageView
    private lateinit var tvHint: TextView
    private lateinit var btnOK: Button

    var okClickListener: DismissCallback? = null

    constructor(context: Context) : super(context, null, 0) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        setupViews()
    }

    private fun setupViews() {
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children just added to it.
        val inflate: View = LayoutInflater.from(context).inflate(R.layout.layout_add_guide, this, true)
        imgAdd = inflate.findViewById<View>(R.id.imgAdd) as ImageView
        tvHint = inflate.findViewById<View>(R.id.tvHint) as TextView
        btnOK = inflate.findViewById<View>(R.id.btnOK) as Button
        val app_background_color = ColorKey.APP_BACKGROUND_COLOR
        val drawable: Drawable? = AppUtils.tintDrawable(context, R.drawable.img_add_background)
        imgAdd.setImageDrawable(drawable)
        tvHint.setText(LocaleText.getText(StringKey.GUIDE_CLICK_ADD_HINT))
        ClickUtils.setClickListener(btnOK, FragmentActionCallback(this, 11))
    }
}
