/*
 * Acts as an observable property delegate that routes each change, after it is stored, to
 * behaviour picked by kind. Kinds 0 to 3 and 5 pass the old and new values to the TabScreen.a
 * overload for their type. Kind 4 resolves a drawable name into the screen's icon. Kind 6, the
 * kind set by the TabIconDrawable constructor, marks that drawable dirty and redraws it.
 */
package app.tabs

import android.graphics.drawable.Drawable
import android.util.Log
import app.drawable.DrawableShape
import app.drawable.TabIconDrawable
import com.swmansion.rnscreens.gamma.tabs.TabScreen
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import x4.d_2

class TabScreenProperty private constructor(
    private val kind: Int,
    private val owner: Any,
    initial: Any?
) : ObservableProperty<Any?>(initial) {

    /**
     * Properties on a TabScreen start at null, so their first change always arrives with a null
     * oldValue.
     */
    constructor(s: TabScreen, kind: Int) : this(kind, s, null)

    constructor(d: TabIconDrawable) : this(6, d, DrawableShape.SOLID)

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        when (kind) {
            0 -> TabScreen.a(owner as TabScreen, oldValue as String?, newValue as String?)
            1 -> TabScreen.a(owner as TabScreen, oldValue as String?, newValue as String?)
            2 -> TabScreen.a(owner as TabScreen, oldValue as Int?, newValue as Int?)
            3 -> TabScreen.a(owner as TabScreen, oldValue as Int?, newValue as Int?)
            4 -> {
                val name = newValue as String?
                if (name != oldValue) {
                    val screen = owner as TabScreen
                    val ctx = screen.reactContext
                    // Looks the icon up among the app's drawables first, then among the platform's.
                    val d = name?.let {
                        val res1 = ctx.resources
                        val id1 = res1.getIdentifier(it, "drawable", ctx.packageName)
                        // getIdentifier returns 0 when nothing matches, so only a positive id
                        // counts as found.
                        if (id1 > 0) {
                            d_2.d(ctx, id1)
                        } else {
                            val res2 = ctx.resources
                            val id2 = res2.getIdentifier(it, "drawable", "android")
                            if (id2 > 0) {
                                d_2.d(ctx, id2)
                            } else {
                                Log.w(
                                    "TabScreen",
                                    "TabScreen could not resolve drawable resource with the name $it"
                                )
                                null
                            }
                        }
                    }
                    screen.setIcon(d)
                }
            }
            5 -> TabScreen.a(owner as TabScreen, oldValue as Drawable?, newValue as Drawable?)
            else -> {
                if (oldValue != newValue) {
                    val d = owner as TabIconDrawable
                    d.dirty = true
                    d.invalidateSelf()
                }
            }
        }
    }
}
