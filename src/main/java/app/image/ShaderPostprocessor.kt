/*
 * Renders the source bitmap into a new view-sized ARGB_8888 bitmap from bitmapFactory by filling
 * the view rectangle with a BitmapShader. The shader's local matrix is the shared
 * ReactImageView.B, passed first to (reactImageView.p as E5.e_2).v along with the view rectangle
 * and source size; both tile modes come from reactImageView.q.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.facebook.react.views.image.ReactImageView

class ShaderPostprocessor(val reactImageView: ReactImageView) : A5.a_2() {

    override fun a(source: Bitmap, bitmapFactory: n5.a_2): Q4.b_2<Bitmap> {
        val viewRect = Rect(0, 0, reactImageView.width, reactImageView.height)
        val shaderMatrix = ReactImageView.B
        (reactImageView.p as E5.e_2).v(
            shaderMatrix,
            viewRect,
            source.width,
            source.height,
            0.0f,
            0.0f
        )
        val paint = Paint()
        paint.isAntiAlias = true
        BitmapShader(
            source,
            reactImageView.q,
            reactImageView.q
        ).also { shader ->
            shader.setLocalMatrix(shaderMatrix)
            paint.shader = shader
        }
        val output = bitmapFactory.m(
            reactImageView.width,
            reactImageView.height,
            Bitmap.Config.ARGB_8888
        )
        // The finally block closes output after clone() has produced the returned value, and also
        // when drawing throws.
        try {
            val canvas = Canvas(output.j())
            canvas.drawRect(viewRect, paint)
            return output.clone()
        } finally {
            output.close()
        }
    }
}
