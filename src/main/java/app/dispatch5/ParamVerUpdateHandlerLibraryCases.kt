package app.dispatch5

import com.facebook.react.bridge.Callback
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactInstance

// R8 leftover of React Native internals (ReactHostImpl segment loading) merged into ParamVerUpdateHandler:
// nothing in the app constructs case 0. Moved out verbatim.
            0 -> {
                (owner as ReactHostImpl).log(label as String, "Execute")
                val callback: Callback = extra as Callback
                (p1 as ReactInstance).registerSegment(index, payload as String)
                callback.invoke()
            }
