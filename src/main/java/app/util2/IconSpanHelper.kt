package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import androidx.core.content.ContextCompat

/** Turns a step hint (HTML text from the server, icons as <img src="drawable name">) into styled text. */
object IconSpanHelper {
    @JvmStatic
    fun buildIconText(context: Context, text: String?): CharSequence =
        Html.fromHtml(text ?: "", Html.FROM_HTML_MODE_LEGACY, { source -> icon(context, source) }, null)

    private fun icon(context: Context, name: String?): Drawable? {
        val id = context.resources.getIdentifier(name ?: return null, "drawable", context.packageName)
        if (id == 0) return null
        return ContextCompat.getDrawable(context, id)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
    }
}
