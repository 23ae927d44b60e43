package theme

import android.content.Context
import android.util.TypedValue

/** Theme attribute lookup and the small text joins the device parameter builders use. */
object ThemeResolver {
    /** Resolves [attr] into [outValue] and hands back [context], whose getColor(outValue.resourceId) callers read. */
    @JvmStatic fun resolveAttribute(context: Context, attr: Int, outValue: TypedValue, resolveRefs: Boolean): Context =
        context.also { it.theme.resolveAttribute(attr, outValue, resolveRefs) }
    @JvmStatic fun resolve(context: Context, attr: Int, outValue: TypedValue, resolveRefs: Boolean): Context =
        resolveAttribute(context, attr, outValue, resolveRefs)
    @JvmStatic fun resolveAttr(context: Context, attr: Int, outValue: TypedValue, resolveRefs: Boolean): Context =
        resolveAttribute(context, attr, outValue, resolveRefs)

    /** [result] followed by [item]. */
    @JvmStatic fun appendItem(item: Any?, result: String): String = result + item
    @JvmStatic fun appendLast(item: Any?, result: String): String = result + item
    @JvmStatic fun joinParts(a: Any?, b: Any?, c: Any?, d: Any?): String = "$a$b$c$d"
}
