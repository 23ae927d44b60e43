package app.home

import android.os.Bundle
import app.ui.adapter.DevicePanelListener
import app.ui.callback.FragmentActionCallback
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.ui.fragment.home.RoomFragment

/**
 * The room page's panel clicks (its DevicePanelAdapter's spanHelper): a main device opens by its
 * MID, a sub-device by pCode and model code, as the other device lists open them; the "add"
 * placeholder opens device pairing like the room's add button.
 */
class RoomPanelListener(val fragment: RoomFragment, val kind: Int) : DevicePanelListener {
    override fun onRefresh() {
        FragmentActionCallback(fragment, 6).invoke(fragment.requireView())
    }

    override fun onPanelChanged(panelIndex: Int, panel: DevicePanel) {
        val activity = AppUtils.getBaseActivity(fragment) ?: return
        val bundle = Bundle()
        if (panel.getDeviceType() == 0) {
            bundle.putString("MID", panel.panelId.mid)
            AppUtils.openDeviceByMid(activity, panel.panelId.mid, panel.modelCode, bundle)
        } else if (GlobalModelUtils.hasSecondaryModelCode(panel.modelCode)) {
            bundle.putString("id", panel.ID)
            bundle.putInt("port", 1)
            bundle.putInt("pCode", panel.pCode)
            AppUtils.openDeviceByModel(activity, panel.pCode, panel.modelCode, bundle)
        }
    }
}
