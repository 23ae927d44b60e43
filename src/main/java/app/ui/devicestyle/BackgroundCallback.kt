/*
 * A Glide bitmap target that handles a loaded bitmap in three steps. It applies the fragment's
 * alpha to the bitmap, combines the result with a bitmap decoded from an app resource, and sets
 * that as the background of the fragment's llContent view. Failed and cleared loads leave the
 * background as it was.
 */
package app.ui.devicestyle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import app.util2.BitmapUtils
import com.bumptech.glide.request.transition.Transition
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7StyleFragment

class BackgroundCallback(
    private val fragment: HWS388WRF_V7StyleFragment,
    private val mode: Int
) : BitmapTarget() {
    /**
     * These callbacks do nothing, so a failed or cleared load keeps whatever background llContent
     * already had.
     */
    private fun applyErrorImage(drawable: Drawable?) { }
    override fun onLoadCleared(drawable: Drawable?) { }
    override fun onLoadFailed(drawable: Drawable?) {
    }

    override fun onResourceReady(obj: Bitmap, transition: Transition<in Bitmap>?) {
        if ((this.mode == 0)) {
            val input = obj as Bitmap
            val result = BitmapUtils.defaultValue
            // The fragment's alpha is read when the bitmap arrives, so a later alpha change does
            // not affect this bitmap.
            val result2 = BitmapUtils.withAlpha(input, this.fragment.alpha)
            val decodedResource = BitmapFactory.decodeResource(this.fragment.getResources(), 2131689637)
            val result4 = BitmapUtils.overlay(result2, decodedResource)
            // The decoded resource and the alpha-adjusted bitmap are passed along with the new
            // drawable rather than kept by this target.
            DeviceViewHelper.setBackgroundAndRecycle(this.fragment.llContent, BitmapDrawable(this.fragment.getResources(), result4), decodedResource, result2)
        } else {
            val input = obj as Bitmap
            val result = BitmapUtils.defaultValue
            val result2 = BitmapUtils.withAlpha(input, this.fragment.alpha)
            val decodedResource = BitmapFactory.decodeResource(this.fragment.getResources(), 2131689637)
            val result4 = BitmapUtils.overlay(result2, decodedResource)
            DeviceViewHelper.setBackgroundAndRecycle(this.fragment.llContent, BitmapDrawable(this.fragment.getResources(), result4), decodedResource, result2)
        }
    }
}
