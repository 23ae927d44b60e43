/*
 * Takes a bitmap delivered by an image load (a Glide Transition comes with it) and turns it into
 * the background of the style fragment's content layout. When a bitmap is ready, it applies the
 * fragment's current alpha, decodes an overlay from resources, merges the two and hands the result
 * to DeviceViewHelper along with the intermediate bitmaps. Clearing the load does nothing for any
 * actionId.
 */
package app.telrovex

import android.graphics.drawable.Drawable
import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXStyleFragment

/**
 * Applies a loaded background bitmap, with the chosen alpha and an overlay layer,
 * to the content layout of the style page.
 */
class StyleBitmapTarget(
    private val fragment: TELROVEXStyleFragment,
    private val actionId: Int
) : BitmapTarget() {

    private fun applyDrawable(drawable: Drawable?) {}

    private fun applyPlaceholder(drawable: Drawable?) {}

    override fun onResourceReady(anyParam: android.graphics.Bitmap, transition: Transition<in android.graphics.Bitmap>?) {
        // Both branches run the same steps, so actionId does not change the result here.
        when (actionId) {
            0 -> {
                val bitmap = anyParam as android.graphics.Bitmap
                // Alpha is read from the fragment when the load finishes; this target shows a
                // later alpha change only when another bitmap is delivered.
                val bmp = app.util2.BitmapUtils.withAlpha(bitmap, fragment.alpha)
                val overlay = android.graphics.BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
                val mergedBmp = app.util2.BitmapUtils.overlay(bmp, overlay)
                // Only the merged bitmap stays referenced by the new BitmapDrawable; the overlay
                // and the alpha-adjusted bitmap are passed as separate arguments.
                app.hash.DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.contentLayout,
                    android.graphics.drawable.BitmapDrawable(fragment.resources, mergedBmp),
                    overlay, bmp
                )
            }
            else -> {
                val bitmap = anyParam as android.graphics.Bitmap
                val bmp = app.util2.BitmapUtils.withAlpha(bitmap, fragment.alpha)
                val overlay = android.graphics.BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
                val mergedBmp = app.util2.BitmapUtils.overlay(bmp, overlay)
                app.hash.DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.contentLayout,
                    android.graphics.drawable.BitmapDrawable(fragment.resources, mergedBmp),
                    overlay, bmp
                )
            }
        }
    }

    /**
     * Nothing is reset here, so the background set earlier stays on the layout as far as this
     * method is concerned.
     */
    override fun onLoadCleared(drawable: Drawable?) {
        when (actionId) {
            0 -> { }
            else -> { }
        }
    }
}
