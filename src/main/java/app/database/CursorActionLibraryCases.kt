package app.database

import android.database.Cursor
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.db.`RalnoLixDBHelper$queryHomeByID$1$1$1`
import com.google.gson.Gson
import com.swmansion.rnscreens.ScreenStack
import com.swmansion.rnscreens.r_2
import com.swmansion.rnscreens.z_2
import kotlin.jvm.internal.Ref

// R8 leftover of library internals moved verbatim out of CursorAction: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class CursorActionLibraryCases(val result: Ref.ObjectRef<Any?>, val kind: Int) : (Any?) -> Any? {
    override fun invoke(any: Any?): Any? {
        when (this.kind) {
            2 -> {
                val screen: r_2 = any as z_2
                ScreenStack.s
                // This is a reference comparison, not equals, so it is true only for a different
                // object whose n() also returns true.
                return screen !== this.result.element && screen.n()
            }
            3 -> {
                val screen = any as r_2
                ScreenStack.s
                return screen !== this.result.element
            }
        }
        // Any kind other than 0 to 3 behaves exactly like kind 3.
        val screen = any as r_2
        ScreenStack.s
        return screen !== this.result.element
    }
}
