/*
 * Resets the event list and loads it again as a Runnable, so the work runs whenever the task is
 * executed rather than at construction. Each run logs "runAfterResumed" through Logger2.logError,
 * empties the fragment's shared events list, pushes the empty list to the adapter and turns
 * load-more off. It then asks the presenter for events: loadNextEventList when neither a device
 * panel nor a type filter is set, or subscribeEventsDescending with the type code and the values
 * parsed from the panel ID. These steps match the reload that EventClickHandler runs for action 1
 * outside mode 0.
 */
package app.device.handler

import app.device3.EventPresenter
import app.util2.Logger2
import com.lorrotor.ralnolix.ui.fragment.device.EventFragment

internal class EventReloadTask(
    private val fragment: EventFragment,
    private val action: Int
) : Runnable {
    override fun run() {
        // Action 0 and every other value run the same steps, so the constructor's action does not
        // change the result.
        when (action) {
            0 -> {
                val adapterData = fragment.events
                Logger2.logError(fragment.logTag, "runAfterResumed")
                // The filter check is made before clearing, and since the list is empty right
                // after clear, setEnableLoadMore gets false in both branches.
                if (fragment.devicePanel == null && fragment.typeFilter == null) {
                    adapterData.clear()
                    fragment.adapter.setItems(adapterData)
                    fragment.refreshLayout.setEnableLoadMore(adapterData.isNotEmpty())
                    (fragment.presenter as EventPresenter).loadNextEventList()
                } else {
                    adapterData.clear()
                    fragment.adapter.setItems(adapterData)
                    fragment.refreshLayout.setEnableLoadMore(adapterData.isNotEmpty())
                    // These stay null when no device panel is chosen, leaving only the type code
                    // to filter. The last request argument is always null here, unlike load-more,
                    // which passes the timestamp at index 0.
                    var deviceCode: String? = null
                    var sn: Int? = null
                    var productType: Int? = null
                    val devicePanel = fragment.devicePanel
                    if (devicePanel != null) {
                        // "D9_2_15" yields deviceCode "D9", productType 2 and sn 15, while "D9_2"
                        // leaves sn null. A single part, or four or more, keeps parts[0] with
                        // productType 0. Non-numeric number parts make toInt throw.
                        val parts = devicePanel.ID.split("_")
                        if (parts.size == 2) {
                            deviceCode = parts[0]
                            productType = parts[1].toInt()
                        } else if (parts.size == 3) {
                            deviceCode = parts[0]
                            productType = parts[1].toInt()
                            sn = parts[2].toInt()
                        } else {
                            deviceCode = parts[0]
                            productType = 0
                        }
                    }
                    (fragment.presenter as EventPresenter).subscribeEventsDescending(
                        if (fragment.typeFilter == null) null else fragment.typeFilter!!.code,
                        deviceCode,
                        productType,
                        sn,
                        null
                    )
                }
            }
            else -> {
                // This branch repeats the action-0 steps under its own local names.
                val adapterData2 = fragment.events
                Logger2.logError(fragment.logTag, "runAfterResumed")
                if (fragment.devicePanel == null && fragment.typeFilter == null) {
                    adapterData2.clear()
                    fragment.adapter.setItems(adapterData2)
                    fragment.refreshLayout.setEnableLoadMore(adapterData2.isNotEmpty())
                    (fragment.presenter as EventPresenter).loadNextEventList()
                } else {
                    adapterData2.clear()
                    fragment.adapter.setItems(adapterData2)
                    fragment.refreshLayout.setEnableLoadMore(adapterData2.isNotEmpty())
                    var deviceCode2: String? = null
                    var sn2: Int? = null
                    var productType2: Int? = null
                    val devicePanel2 = fragment.devicePanel
                    if (devicePanel2 != null) {
                        // parts2 is parsed exactly like parts above, so a change to the ID format
                        // has to be made in both branches and in the two handler classes.
                        val parts2 = devicePanel2.ID.split("_")
                        if (parts2.size == 2) {
                            deviceCode2 = parts2[0]
                            productType2 = parts2[1].toInt()
                        } else if (parts2.size == 3) {
                            deviceCode2 = parts2[0]
                            productType2 = parts2[1].toInt()
                            sn2 = parts2[2].toInt()
                        } else {
                            deviceCode2 = parts2[0]
                            productType2 = 0
                        }
                    }
                    (fragment.presenter as EventPresenter).subscribeEventsDescending(
                        if (fragment.typeFilter == null) null else fragment.typeFilter!!.code,
                        deviceCode2,
                        productType2,
                        sn2,
                        null
                    )
                }
            }
        }
    }
}
