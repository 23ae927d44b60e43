/*
 * Takes a loaded bitmap, applies the fragment's alpha to it, overlays it with a bitmap decoded
 * from a fixed resource, and sets the result as the background of the fragment's llContent. All of
 * this work happens in onResourceReady, using the fragment held by the target.
 */
package app.dispatch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import app.util2.BitmapUtils
import com.bumptech.glide.request.transition.Transition
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFStyleFragment

/**
 * Uses a loaded image as the background of the fragment's llContent; kind selects the branch in
 * onResourceReady.
 */
class FragmentBitmapTarget(
    val fragment: HCS003FRFStyleFragment,
    val kind: Int,
) : BitmapTarget() {
    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        // Kind 0 and every other kind run the same steps in the same order: apply alpha, decode,
        // overlay, then set the background.
        when (kind) {
            0 -> {
                val processedBitmap = BitmapUtils.withAlpha(bitmap as Bitmap, fragment.alpha)
                // decodeResource returns null when the resource cannot be decoded, and the !! then
                // throws NullPointerException before llContent is touched.
                val destBitmap = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
                val overlayedBitmap = BitmapUtils.overlay(processedBitmap, destBitmap)
                // The BitmapDrawable is built with the fragment's resources so it takes their
                // display density, and the two intermediate bitmaps are handed over with it.
                DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.llContent,
                    BitmapDrawable(fragment.resources, overlayedBitmap),
                    destBitmap,
                    processedBitmap
                )
            }

            else -> {
                val processedBitmap = BitmapUtils.withAlpha(bitmap as Bitmap, fragment.alpha)
                val destBitmap = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
                val overlayedBitmap = BitmapUtils.overlay(processedBitmap, destBitmap)
                DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.llContent,
                    BitmapDrawable(fragment.resources, overlayedBitmap),
                    destBitmap,
                    processedBitmap
                )
            }
        }
    }

    override fun onLoadCleared(errorDrawable: Drawable?) {
    }

    private fun applyBackground(drawable: Drawable) {
    }

    private fun applyForeground(drawable: Drawable) {
    }
}
