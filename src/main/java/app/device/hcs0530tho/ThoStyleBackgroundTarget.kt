/*
 * Receives a bitmap delivered by a Glide request and makes it the background of the style
 * fragment's content layout. The loaded image is given the fragment's current alpha, overlaid with
 * a fixed bitmap decoded from app resources, and wrapped in a drawable. DeviceViewHelper then
 * installs the drawable on llContent and is also handed the two intermediate bitmaps. Both kind
 * values take the same path, and clearing the load changes nothing.
 */
package app.device.hcs0530tho

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import app.hash.DeviceViewHelper
import app.util2.BitmapUtils
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOStyleFragment

/** Applies a loaded background bitmap, with the chosen transparency, to the style preview. */
class ThoStyleBackgroundTarget(
    private val owner: HCS0530THOStyleFragment,
    private val kind: Int,
) : BitmapTarget() {

    /**
     * The alpha is read when the bitmap arrives, so a change to owner.alpha made after the load
     * started still takes effect.
     */
    override fun onResourceReady(p0: Bitmap, transition: Transition<in Bitmap>?) {
        when (kind) {
            0 -> {
                val bmp = p0 as Bitmap
                var bmpObj: Bitmap? = bmp
                val sourceBitmap = bmpObj
                val alpha = owner.alpha
                val adjusted = BitmapUtils.withAlpha(sourceBitmap!!, alpha)
                // The base bitmap is decoded again on every delivery rather than cached.
                val baseBitmap = BitmapFactory.decodeResource(owner.getResources(), 2131689637)
                val merged = BitmapUtils.overlay(adjusted, baseBitmap)
                val drawable = BitmapDrawable(owner.getResources(), merged)
                DeviceViewHelper.setBackgroundAndRecycle(owner.llContent, drawable, baseBitmap, adjusted)
            }
            else -> {
                val bmp = p0 as Bitmap
                var bmpObj: Bitmap? = bmp
                val sourceBitmap = bmpObj
                val alpha = owner.alpha
                val adjusted = BitmapUtils.withAlpha(sourceBitmap!!, alpha)
                val baseBitmap = BitmapFactory.decodeResource(owner.getResources(), 2131689637)
                val merged = BitmapUtils.overlay(adjusted, baseBitmap)
                val drawable = BitmapDrawable(owner.getResources(), merged)
                DeviceViewHelper.setBackgroundAndRecycle(owner.llContent, drawable, baseBitmap, adjusted)
            }
        }
    }

    private fun setErrorDrawable(p0: Drawable?) {
    }

    private fun setPlaceholder(p0: Drawable?) {
    }

    /**
     * Nothing is removed from llContent when the request is cleared, so the last background set
     * stays in place.
     */
    override fun onLoadCleared(p0: Drawable?) {
        when (kind) {
            0 -> { }
            else -> { }
        }
    }
}
