package app.gateway

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewayFragment

/** Kind of [GatewayClickHandler] that nothing in the app constructs, moved out verbatim. */
class GatewayClickHandlerLibraryCases(private val fragment: GatewayFragment, private val kind: Int) {
    fun invoke(req: Any?): Any? {
        when (kind) {
            0 -> {
                req as View
                fragment.showMoreMenu()
                return Unit
            }
        }
        return Unit
    }
}
