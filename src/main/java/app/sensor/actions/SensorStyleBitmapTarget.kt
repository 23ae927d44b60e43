/*
 * Receives a loaded background bitmap through a Glide target and, once it arrives, applies the
 * fragment's transparency, lays the bg_mask_sensor drawable over it and sets the result as the
 * content layout's background. The kind number only chooses which of two clear callbacks runs.
 */
package app.sensor.actions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import app.util2.BitmapUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorStyleFragment

class SensorStyleBitmapTarget(private val fragment: SensorStyleFragment, private val kind: Int) : BitmapTarget() {
    private fun onClearedPrimary(placeholder: Drawable?) {}

    private fun onClearedSecondary(placeholder: Drawable?) {}

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Only the loaded image gets the transparency; the mask bitmap is decoded afterwards and
        // combined as it is.
        val alphaBitmap = BitmapUtils.withAlpha(resource as Bitmap, fragment.transparency)
        val overlayBitmap = BitmapFactory.decodeResource(fragment.resources, R.drawable.bg_mask_sensor)!!
        val mergedBitmap = BitmapUtils.overlay(alphaBitmap, overlayBitmap)
        val linearLayout = fragment.llContent
        val drawable = BitmapDrawable(fragment.resources, mergedBitmap)
        // Both intermediate bitmaps go to the helper together with the drawable and are not
        // touched here afterwards.
        DeviceViewHelper.setBackgroundAndRecycle(linearLayout, drawable, overlayBitmap, alphaBitmap)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        when (kind) {
            0 -> onClearedPrimary(placeholder)
            else -> onClearedSecondary(placeholder)
        }
    }
}
