package app.action

import android.view.View
import app.callback3.AdapterCallback
import app.plan.DeviceListAdapter
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse

/**
 * Click on the more button of a scene row: the row's scene goes to the adapter's payload, the
 * screen's AdapterCallback; nothing happens while none is set.
 */
class SceneClickAction(
    val adapter: DeviceListAdapter,
    val position: Int,
    val scene: SmartSceneQueryResponse
) : (View) -> Unit {
    override fun invoke(view: View) {
        (adapter.payload as AdapterCallback?)?.invoke(scene)
    }
}
