package app.dialog

import com.swmansion.rnscreens.CustomSearchView
import com.swmansion.rnscreens.ScreenStackFragment
import com.swmansion.rnscreens.SearchBarView

// R8 leftover of library internals moved verbatim out of ActionCallback: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class ActionCallbackLibraryCases(val target: Any, val branch: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (branch) {
            // Only this branch returns a value, the height from G() as a Float. Every other branch
            // falls through to return Unit, so a caller using branch 4 must read the result as a
            // Float.
            4 -> return (target as ScreenStackFragment).G().height.toFloat()
            // arg must be a CustomSearchView, which is passed with the SearchBarView target to i.
            5 -> SearchBarView.i((target as SearchBarView), (arg as CustomSearchView))
        }
        return Unit
    }
}
