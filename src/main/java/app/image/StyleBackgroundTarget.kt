package app.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import app.hash.DeviceViewHelper
import app.util2.BitmapUtils
import com.bumptech.glide.request.transition.Transition

/**
 * Background of a device style preview, loaded by Glide: [alpha] is applied, the preview overlay
 * drawn on top, and the result becomes [content]'s background. A failed load keeps the old one.
 */
class StyleBackgroundTarget(val content: LinearLayout, val alpha: Int) : BitmapTarget() {
    override fun onLoadFailed(drawable: Drawable?) {
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val tinted = BitmapUtils.withAlpha(resource, alpha)
        val overlay = BitmapFactory.decodeResource(content.resources, 2131689637)!!
        val merged = BitmapUtils.overlay(tinted, overlay)
        DeviceViewHelper.setBackgroundAndRecycle(content, BitmapDrawable(content.resources, merged), overlay, tinted)
    }
}
