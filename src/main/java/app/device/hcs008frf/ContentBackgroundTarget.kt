/*
 * Installs a Glide-loaded bitmap as the background of the fragment's llContent view. The bitmap is
 * passed with the fragment's transparency to BitmapUtils.withAlpha, then combined by
 * BitmapUtils.overlay with a bitmap decoded from a packaged resource, and the result is wrapped in
 * a BitmapDrawable. The failure and clear callbacks leave the background untouched.
 */
package app.device.hcs008frf

import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.util2.BitmapUtils
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFStyleFragment

class ContentBackgroundTarget(
    private val fragment: HCS008FRFStyleFragment,
    private val mode: Int
) : BitmapTarget() {

    private fun handlePlaceholder(drawable: Drawable?) {}

    private fun handleErrorPlaceholder(drawable: Drawable?) {}

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        if (mode == 0) {

            val originalBitmap = resource as Bitmap
            val modifiedBitmap = BitmapUtils.withAlpha(originalBitmap, fragment.transparency)
            // The !! makes a null decode result throw NullPointerException instead of reaching
            // overlay.
            val gradientBitmap = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
            val finalBitmap = BitmapUtils.overlay(modifiedBitmap, gradientBitmap)
            fragment.llContent.background = BitmapDrawable(fragment.resources, finalBitmap)
            // Recycling comes only after the background is assigned, so both inputs are still
            // usable while overlay reads them; finalBitmap is not recycled because the new
            // drawable wraps it.
            gradientBitmap.recycle()
            modifiedBitmap.recycle()
        } else {
            val originalBitmap = resource as Bitmap
            val modifiedBitmap = BitmapUtils.withAlpha(originalBitmap, fragment.transparency)
            val gradientBitmap = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
            val finalBitmap = BitmapUtils.overlay(modifiedBitmap, gradientBitmap)
            fragment.llContent.background = BitmapDrawable(fragment.resources, finalBitmap)
            gradientBitmap.recycle()
            modifiedBitmap.recycle()
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
