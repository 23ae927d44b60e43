/*
 * Forwards callbacks for one ReactImageView to an optional EventDispatcher as ImageEvent objects,
 * each tagged with V7.g_2.B(imageView), the view id and a numeric type. e sends type 1 with the
 * throwable's message, k sends types 2 and 3, m sends type 4 and onLevelChange sends type 5; a, f
 * and p do nothing.
 */
package app.image

import android.graphics.drawable.Animatable
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.views.image.ReactImageView

class ImageEventListener(
    val dispatcher: EventDispatcher?,
    val imageView: ReactImageView
) : f5.f_2(PlaceholderDrawable()), c5.h {

    override fun a(o: Any?, id: String) = Unit

    override fun e(id: String, throwable: Throwable) {
        dispatcher ?: return
        dispatcher.c(ImageEvent(
            V7.g_2.B(imageView),
            imageView.id,
            1,
            throwable.message,
            null,
            0,
            0,
            0,
            0
        ))
    }

    override fun k(id: String, o: Any?, animatable: Animatable?) {
        // A non-null o of any type other than v5.h throws ClassCastException here; a null o or a
        // missing imageSource sends nothing.
        val imageInfo = o as v5.h?
        if (imageInfo == null || imageView.imageSource == null) return
        dispatcher?.let { d ->
            val uiType = V7.g_2.B(imageView)
            val viewId = imageView.id
            val uri = imageView.imageSource?.a
            d.c(ImageEvent(
                uiType,
                viewId,
                2,
                null,
                uri,
                imageInfo.e(),
                imageInfo.d(),
                0,
                0
            ))
            // Type 3 always follows type 2 from the same call and carries no uri or size.
            d.c(ImageEvent(
                V7.g_2.B(imageView),
                imageView.id,
                3
            ))
        }
    }

    override fun m(o: Any?, id: String) {
        dispatcher ?: return
        dispatcher.c(ImageEvent(
            V7.g_2.B(imageView),
            imageView.id,
            4
        ))
    }

    public override fun onLevelChange(newLevel: Int): Boolean {
        dispatcher?.let { d ->
            if (imageView.imageSource == null) return@let
            // The new level goes in with 10000 as the next argument; nothing is sent without an
            // image source.
            d.c(ImageEvent(
                V7.g_2.B(imageView),
                imageView.id,
                5,
                null,
                imageView.imageSource?.a,
                0,
                0,
                newLevel,
                10000
            ))
        }
        // super.onLevelChange runs and its result is returned even when no event is sent.
        return super.onLevelChange(newLevel)
    }

    override fun f(id: String) = Unit

    override fun p(id: String, throwable: Throwable) = Unit
}
