package app.ui.portcontrol

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import app.util2.BitmapUtils
import com.bumptech.glide.request.transition.Transition
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4StyleFragment

/**
 * Background of the HTV113FRF_V4 style preview, loaded by Glide (kind 0 a preset background,
 * kind 1 a custom picture): the fragment's alpha is applied, the preview overlay drawn on top,
 * and the result becomes the content layout's background. A failed load keeps the old one.
 */
class StyleImageHandler(val fragment: HTV113FRF_V4StyleFragment, val kind: Int) : BitmapTarget() {
    override fun onLoadFailed(drawable: Drawable?) {
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val tinted = BitmapUtils.withAlpha(resource, fragment.alpha)
        val overlay = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
        val merged = BitmapUtils.overlay(tinted, overlay)
        DeviceViewHelper.setBackgroundAndRecycle(fragment.contentLayout, BitmapDrawable(fragment.resources, merged), overlay, tinted)
    }
}
