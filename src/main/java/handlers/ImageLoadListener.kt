package handlers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import app.util2.BitmapUtils
import com.bumptech.glide.request.transition.Transition
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFStyleFragment

/**
 * Background of the HWG004WRF style preview, loaded by Glide (kind 0 a preset background, kind 1
 * a picked picture): the screen's alpha is applied, the preview overlay drawn on top, and the
 * result becomes the content background. A failed load keeps the old one.
 */
class ImageLoadListener(val fragment: HWG004WRFStyleFragment, val kind: Int) : BitmapTarget() {
    override fun onLoadFailed(drawable: Drawable?) {
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val tinted = BitmapUtils.withAlpha(resource, fragment.alpha)
        val overlay = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
        val merged = BitmapUtils.overlay(tinted, overlay)
        DeviceViewHelper.setBackgroundAndRecycle(fragment.llContent, BitmapDrawable(fragment.resources, merged), overlay, tinted)
    }
}
