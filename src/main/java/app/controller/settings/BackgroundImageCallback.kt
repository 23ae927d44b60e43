/*
 * A bitmap load target, using Glide's Transition type in its callback, that turns a loaded image
 * into the background of the style fragment's content view. When the image is ready, it is faded
 * to the fragment's current alpha. A frame drawable from resources is then laid over it, and the
 * merged result goes onto llContent through DeviceViewHelper. Clearing the load runs no code.
 */
package app.controller.settings

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import app.util2.BitmapUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerStyleFragment

class BackgroundImageCallback(
    private val fragment: ControllerStyleFragment,
    private val mode: Int
) : BitmapTarget() {

    private fun applyPlaceholder(placeholder: Drawable) {}

    private fun resetPlaceholder(placeholder: Drawable) {}

    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
        when (mode) {
            0 -> {
                val sourceBitmap = bitmap as Bitmap
                BitmapUtils.defaultValue
                // Alpha is read from the fragment when the image arrives, not when the load
                // started, so the latest transparency setting is used.
                val adjustedBitmap = BitmapUtils.withAlpha(sourceBitmap, fragment.alpha)
                // The frame is decoded again on each delivery. The !! makes a resource that cannot
                // be decoded throw here, because decodeResource returns null in that case.
                val frameBitmap = BitmapFactory.decodeResource(
                    fragment.resources,
                    R.drawable.lr_controller_style_default_frame_big
                )!!
                val mergedBitmap = BitmapUtils.overlay(adjustedBitmap, frameBitmap)

                // The merged bitmap backs the new drawable. The frame and the faded bitmap go to
                // the helper with it and are not used again here.
                DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.llContent,
                    BitmapDrawable(fragment.resources, mergedBitmap),
                    frameBitmap,
                    adjustedBitmap
                )
            }

            else -> {
                val sourceBitmap = bitmap as Bitmap
                BitmapUtils.defaultValue
                val adjustedBitmap = BitmapUtils.withAlpha(sourceBitmap, fragment.alpha)
                val frameBitmap = BitmapFactory.decodeResource(
                    fragment.resources,
                    R.drawable.lr_controller_style_default_frame_big
                )!!
                val mergedBitmap = BitmapUtils.overlay(adjustedBitmap, frameBitmap)

                DeviceViewHelper.setBackgroundAndRecycle(
                    fragment.llContent,
                    BitmapDrawable(fragment.resources, mergedBitmap),
                    frameBitmap,
                    adjustedBitmap
                )
            }
        }
    }

    /**
     * The background set earlier is left on llContent, because neither branch does anything.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        when (mode) {
            0 -> Unit
            else -> Unit
        }
    }
}
