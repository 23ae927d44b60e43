/*
 * Builds the style screen's background from a loaded bitmap. The loaded image gets the fragment's
 * current opacity, a bundled resource bitmap is drawn over it, and the result becomes the content
 * layout's background. The two intermediate bitmaps are passed to DeviceViewHelper alongside it.
 * The variant field selects a branch, but both branches run the same steps.
 */
package app.controller.callbacks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerStyleFragment

import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition

import app.hash.DeviceViewHelper

import app.util2.BitmapUtils

class BackgroundBitmapCallback(
    private val fragment: TiCoreControllerStyleFragment,
    private val variant: Int
) : BitmapTarget() {

    override fun onResourceReady(result: Bitmap, transition: Transition<in Bitmap>?) {
        when (variant) {
            0 -> {
                val bitmap = result as Bitmap

                // The opacity is read when the load finishes, not when it was requested.
                val bitmapWithAlpha = BitmapUtils.withAlpha(bitmap, fragment.opacity)

                // Overlay with additional bitmap
                val overlayBitmap = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
                val finalBitmap = BitmapUtils.overlay(bitmapWithAlpha, overlayBitmap)

                // Only the wrapped finalBitmap is shown; overlayBitmap and bitmapWithAlpha are the
                // intermediates passed alongside it.
                DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.contentLayout,
                    BitmapDrawable(fragment.resources, finalBitmap),
                    overlayBitmap,
                    bitmapWithAlpha
                )
            }
            else -> {
                val bitmap = result as Bitmap

                val bitmapWithAlpha = BitmapUtils.withAlpha(bitmap, fragment.opacity)

                // Overlay with additional bitmap
                val overlayBitmap = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
                val finalBitmap = BitmapUtils.overlay(bitmapWithAlpha, overlayBitmap)

                DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.contentLayout,
                    BitmapDrawable(fragment.resources, finalBitmap),
                    overlayBitmap,
                    bitmapWithAlpha
                )
            }
        }
    }

    /**
     * Left empty, so a cleared request keeps whatever background was last set.
     */
    override fun onLoadCleared(drawable: Drawable?) {
    }

    private fun setPlaceholder(placeHolderDrawable: Drawable?) {
    }

    private fun setErrorDrawable(errorDrawable: Drawable?) {
    }
}
