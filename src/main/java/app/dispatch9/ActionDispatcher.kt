/*
 * Forwards callbacks from several list and input listener interfaces to one target fragment,
 * casting target to whichever fragment type the callback or the kind code expects. Code-entry
 * events go to RetrieveVerifyCodeFragment. Item clicks with kind 11 open sensor settings from
 * HWS388WRF_V7ModuleListFragment, kind 13 moves panels in RoomSettingsFragment, and any other kind
 * moves panels in SpInfoSettingsFragment. Drag starts and module removal act on
 * HWS388WRF_V7ModuleListFragment. The caller must pair target with a matching kind, because a
 * mismatch throws ClassCastException.
 */
package app.dispatch9

import android.os.Bundle
import app.device2.ProductModels
import app.device3.AccountVerifyPresenter
import app.input.InputCompleteListener
import app.plan.PanelViewHolder
import app.plan.PlanItemListener
import app.ui.adapter.CompactViewHolder
import app.ui.adapter.ExtendedViewHolder
import app.ui.adapter.HolderItemListener
import app.ui.adapter.ItemEventListener
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7ModuleListFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveVerifyCodeFragment
import java.util.Collections

/**
 * target can be reassigned and may be null, but every non-empty callback casts it with a plain as,
 * so a null or wrong target throws.
 */
class ActionDispatcher(var target: Any?, val kind: Int) :
    ItemEventListener, HolderItemListener, PlanItemListener, InputCompleteListener {

    override fun onInputComplete() {
        val fragment = target as RetrieveVerifyCodeFragment
        val originPn: String? = fragment.inputCode
        val verifyCode = fragment.codeView.editContent
        // inputCode keeps the last text seen, so completing the same code twice in a row sends
        // only one verifyCode request.
        if (originPn != verifyCode) {
            fragment.inputCode = fragment.codeView.editContent
            // The returned disposable replaces the one the fragment held before.
            fragment.disposable =
                (fragment.presenter as AccountVerifyPresenter).verifyCode(1,
                    fragment.codeView.editContent,
                    fragment.account)
        }
    }

    override fun onInputIncomplete() {
        val fragment = target as RetrieveVerifyCodeFragment
        // Storing partial text here makes the next completed code differ from inputCode, so a
        // re-typed code is verified again.
        fragment.inputCode = fragment.codeView.editContent
    }

    override fun onItemClick(clickPosition: Int) {
        when (kind) {
            11 -> {
                val module388WRFV7ModuleListFragment =
                    target as HWS388WRF_V7ModuleListFragment
                // Only an out-of-range position is caught; it is logged and the click is ignored.
                try {
                    val moduleBean: ModuleBean =
                        module388WRFV7ModuleListFragment.selectedModules[clickPosition]
                    // Only non-virtual modules whose pCode matches sensorHcs666FrfX react to a
                    // click; every other module does nothing.
                    if (moduleBean.pCode == ProductModels.sensorHcs666FrfX.pCode && !moduleBean.isVirtual) {
                        // When no sub-device exists for this MID and addr, the lists are refreshed
                        // instead of opening settings.
                        if (Business.getSubDevice(module388WRFV7ModuleListFragment.deviceMid,
                                moduleBean.addr)
                            != null
                        ) {
                            val extras2 = Bundle()
                            extras2.putString("MID", module388WRFV7ModuleListFragment.deviceMid)
                            extras2.putInt("addr", moduleBean.addr)
                            extras2.putBoolean("from_weather_station", true)
                            val settingsFragment2 = HCS666FRF_XSettingsFragment()
                            settingsFragment2.arguments = extras2
                            module388WRFV7ModuleListFragment.startFragment(settingsFragment2)
                        } else {
                            module388WRFV7ModuleListFragment.refreshLists()
                        }
                    }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
            13 -> {
                val fragment = target as RoomSettingsFragment
                val panel: DevicePanel = fragment.unassignedPanels[clickPosition]
                // Removing and then adding moves the same panel object from the unassigned list to
                // the selected adapter.
                fragment.unassignedPanels.remove(panel)
                fragment.selectAdapter.panels.add(panel)
                fragment.selectAdapter.notifyDataSetChanged()
                // This assigns the adapter's own list, not a copy, so later changes to the adapter
                // show through originalSelectedPanels.
                fragment.originalSelectedPanels = fragment.selectAdapter.panels
                fragment.unSelectAdapter.panels = fragment.unassignedPanels ?: ArrayList()
                fragment.unSelectAdapter.notifyDataSetChanged()
                fragment.updateSelection(panel)
            }
            else -> {
                val settingsFragment3 = target as SpInfoSettingsFragment
                val unselectedPanels = settingsFragment3.unselectedPanels
                // Unlike kind 11, an out-of-range position is not caught here and throws.
                val panel2: DevicePanel = unselectedPanels[clickPosition]
                unselectedPanels.remove(panel2)
                settingsFragment3.selectAdapter.panels.add(panel2)
                settingsFragment3.selectAdapter.notifyDataSetChanged()
                settingsFragment3.selectedPanels = settingsFragment3.selectAdapter.panels
                settingsFragment3.unSelectAdapter.panels = unselectedPanels
                settingsFragment3.unSelectAdapter.notifyDataSetChanged()
                settingsFragment3.togglePanelSelection(panel2)
            }
        }
    }

    override fun onPlanSelected(panelEntry: PanelViewHolder) {}

    /**
     * The holder is handed to moduleTouchHelper.startDrag so that row begins dragging.
     */
    override fun onHolderAttached(holder: ExtendedViewHolder) {
        (target as HWS388WRF_V7ModuleListFragment).moduleTouchHelper.startDrag(holder)
    }

    override fun onHolderBound(holder: CompactViewHolder) {}

    override fun onAction(actionId: Int) {
        // The when has only an else branch, so kind is ignored and target must always be the
        // module list fragment.
        when (kind) {
            else -> {
                val module388WRFV7ModuleListFragment =
                    target as HWS388WRF_V7ModuleListFragment
                val mainDevice2 = module388WRFV7ModuleListFragment.mainDevice
                // Removal needs mainDevice with enabled exactly 1; a null device or any other
                // enabled value only shows the gateway-disabled toast.
                if (mainDevice2 == null || mainDevice2.enabled == null || mainDevice2.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else if (module388WRFV7ModuleListFragment.selectedModules.size <= actionId || actionId < 0) {
                    return
                } else {
                    // actionId must satisfy 0 <= actionId < size; with three modules, 0 to 2 are
                    // removed and 3 returns silently.
                    module388WRFV7ModuleListFragment.selectedModules.removeAt(actionId)
                    module388WRFV7ModuleListFragment.refreshLists()
                }
            }
        }
    }
}
