/*
 * Handles clicks on the event list screen, where the action number given to the constructor
 * decides what each invoke does. Actions 0, 2 and 3 go back, leave filter mode or open the device
 * picker, and any other value opens the type picker. Action 1 either enters filter mode, or
 * empties the shared events list and asks the presenter again: loadNextEventList without filters,
 * or subscribeEventsDescending with the type code and the values parsed from the device panel ID.
 */
package app.device.handler

import android.view.View
import app.device3.EventPresenter
import com.lorrotor.ralnolix.ui.fragment.device.EventDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventTypeSelectFragment

internal class EventClickHandler(
    private val fragment: EventFragment,
    private val action: Int
) : Function1<View, Unit> {
    /**
     * The clicked View is not read, so only the action fixed at construction picks the branch.
     */
    override fun invoke(view: View) {
        when (action) {
            0 -> {
                fragment.goBack()
            }
            1 -> {
                val mode = fragment.mode
                val adapterData = fragment.events
                // Mode 0 only switches to mode 1; otherwise the list is reloaded with the current filters.
                if (mode == 0) {
                    fragment.mode = 1
                    fragment.updateFilterUi()
                } else {
                    // Both branches first clear the shared events list and hand it to the adapter,
                    // so setEnableLoadMore always receives false here.
                    if (fragment.devicePanel == null && fragment.typeFilter == null) {
                        adapterData.clear()
                        fragment.adapter.setItems(adapterData)
                        fragment.refreshLayout.setEnableLoadMore(adapterData.isNotEmpty())
                        (fragment.presenter as EventPresenter).loadNextEventList()
                    } else {
                        adapterData.clear()
                        fragment.adapter.setItems(adapterData)
                        fragment.refreshLayout.setEnableLoadMore(adapterData.isNotEmpty())
                        var deviceCode: String? = null
                        var sn: Int? = null
                        var productType: Int? = null
                        val devicePanel = fragment.devicePanel
                        // With no device panel chosen, deviceCode, productType and sn stay null,
                        // and only the type code narrows the request.
                        if (devicePanel != null) {
                            // "A_7" gives deviceCode "A" and productType 7, and "A_7_3" also sets
                            // sn to 3. Any other part count keeps parts[0] with productType 0 and
                            // sn null. A non-numeric second or third part makes toInt throw
                            // NumberFormatException.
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
            }
            2 -> {
                fragment.mode = 0
                fragment.updateFilterUi()
            }
            3 -> {
                fragment.startFragment(EventDeviceSelectFragment())
            }
            else -> {
                // Every action value not matched above, not just 4, opens the type picker.
                fragment.startFragment(EventTypeSelectFragment())
            }
        }
    }
}
