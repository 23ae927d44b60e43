/*
 * Handles touches on row views for several adapters; kind selects which holder and adapter types
 * are cast and what happens. Kinds 0, 2 and 4 and the fallback report the holder to the adapter's
 * listener on ACTION_DOWN, but only when a given image is visible. Kind 3 calls startDrag on the
 * room fragment's roomTouchHelper. All of these return false, so the view's own touch handling
 * still runs. Kind 1 toggles a smart scene on ACTION_UP by sending its id and new state to the
 * server, and it consumes every event.
 */
package app.plan

import android.view.MotionEvent
import android.view.View

import app.device3.HomeUpdateCallback
import app.device3.RalnolixRequestHandler
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.device3.SceneListCallback
import app.device3.SwitchConsumer

import app.util2.AppUtils

import app.ui.adapter.CompactViewHolder
import app.ui.adapter.ModuleViewHolder
import app.ui.adapter.ExtendedViewHolder
import app.ui.adapter.IconLabelHolder
import app.ui.adapter.ModuleListAdapter
import app.ui.adapter.ModuleListAdapter2
import app.ui.adapter.PanelListAdapter
import app.ui.adapter.RoomAdapter

import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpSmartFragment

import androidx.recyclerview.widget.RecyclerView

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * Touch listeners attached to holder views.
 */
class TouchActionListener(
    val holder: RecyclerView.ViewHolder,
    val owner: RecyclerView.Adapter<*>,
    val kind: Int
) : View.OnTouchListener {

    /** Switch listener for a scene row; the response is not used. */
    constructor(holder: RowItemHolder, owner: SceneListAdapter, response: SmartSceneQueryResponse) : this(holder, owner, 1)

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The holder and owner are cast per kind, so they must match it. The secondary constructor
        // always gives kind 1, with a RowItemHolder and a SceneListAdapter.
        when (kind) {
            0 -> {
                val vh = holder as PanelViewHolder
                val host = owner as PanelAdapter
                if (event.action == MotionEvent.ACTION_DOWN && vh.secondaryButton.visibility == View.VISIBLE) {
                    host.listener?.onPlanSelected(vh)
                }
                return false
            }
            1 -> {
                val vh = holder as RowItemHolder
                val adapter = owner as SceneListAdapter
                if (event.action == MotionEvent.ACTION_UP) {
                    // The new state is the opposite of the checkbox: checked gives 0 and unchecked
                    // gives 1.
                    val newState = if (!vh.checkBox.isChecked) 1 else 0
                    // Vibration happens on every ACTION_UP, even when there is no click listener
                    // and no request is sent.
                    AppUtils.vibrate2(adapter.context)
                    val listener = adapter.clickListener
                    if (listener != null) {
                        val pos = vh.bindingAdapterPosition
                        // While the row has no adapter position, the event is consumed without
                        // sending a request.
                        if (pos == RecyclerView.NO_POSITION) return true
                        val fragment = listener.host as SpSmartFragment
                        val data = fragment.sceneList[pos] as SmartSceneQueryResponse
                        val sceneId = data.id
                        val presenter = fragment.getPresenter() as RalnolixRequestHandler

                        (presenter.view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

                        // The JSON carries the scene id under id and newState (1 or 0) under open.
                        val body = JSONObject()
                        body.put("id", sceneId)
                        body.put("open", newState)

                        val requestBody = body.toString().toRequestBody(
                            "application/json; charset=utf-8".toMediaTypeOrNull()
                        )

                        // A loading dialog is shown before this call. The request is passed
                        // through the view fragment's bindAutoDispose() via as; then the first
                        // SwitchConsumer receives the response and the second receives any error.
                        presenter.client.enableSmartScene(requestBody)
                            .configuration()
                            .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                            .subscribe(
                                SwitchConsumer(9, HomeUpdateCallback(presenter, newState, sceneId)),
                                SwitchConsumer(4, SceneListCallback(presenter, 1))
                            )
                    }
                }
                // Returning true consumes every event for this view, not only ACTION_UP, so the
                // view's own touch handling never runs.
                return true
            }
            2 -> {
                val vh = holder as CompactViewHolder
                val host = owner as PanelListAdapter
                if (event.action == MotionEvent.ACTION_DOWN && vh.statusImage.visibility == View.VISIBLE) {
                    host.listener?.onHolderBound(vh)
                }
                return false
            }
            3 -> {
                val vh = holder as IconLabelHolder
                val adapter = owner as RoomAdapter
                if (event.action == MotionEvent.ACTION_DOWN && vh.badgeImage.visibility == View.VISIBLE) {
                    val fragment = adapter.roomFragment
                    if (fragment != null) {
                        // A null roomFragment skips the drag without any other effect.
                        fragment.roomTouchHelper.startDrag(vh)
                    }
                }
                return false
            }
            4 -> {
                val host = owner as ModuleListAdapter
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // The holder is cast only on ACTION_DOWN, so its type is checked only for that
                    // event.
                    val vh = holder as ModuleViewHolder
                    if (vh.thumbnailImage.visibility == View.VISIBLE) {
                        host.listener?.onHolderBound(vh)
                    }
                }
                return false
            }
            else -> {
                val vh = holder as ExtendedViewHolder
                val host = owner as ModuleListAdapter2
                if (event.action == MotionEvent.ACTION_DOWN && vh.thumbnailImage.visibility == View.VISIBLE) {
                    host.listener?.onHolderAttached(vh)
                }
                return false
            }
        }
    }
}
