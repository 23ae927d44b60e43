/*
 * Glide bitmap target for the style fragment's content background. When the image is ready, the
 * loaded bitmap and the fragment's alpha go through BitmapUtils.withAlpha, and that result is
 * combined by BitmapUtils.overlay with a bitmap decoded from a fixed resource. The combined bitmap
 * is set on the content layout through DeviceViewHelper along with both intermediate bitmaps. Load
 * failure and clearing do nothing.
 */
package app.device.hcs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.hash.DeviceViewHelper
import app.image.BitmapTarget
import com.bumptech.glide.request.transition.Transition
import app.util2.BitmapUtils
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XStyleFragment

class BackgroundBitmapTarget(val fragment: HCS666FRF_XStyleFragment, val action: Int) : BitmapTarget() {
    override fun onLoadFailed(drawable: Drawable?) {
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val tinted = BitmapUtils.withAlpha(resource, fragment.alpha)
        // The !! throws NullPointerException if decodeResource returns null, which BitmapFactory
        // does when the resource cannot be decoded.
        val overlay = BitmapFactory.decodeResource(fragment.resources, 2131689637)!!
        val merged = BitmapUtils.overlay(tinted, overlay)
        val layout = fragment.llContent
        val drawable = BitmapDrawable(fragment.resources, merged)

        DeviceViewHelper.setBackgroundAndRecycle(layout, drawable, overlay, tinted)
    }
}
