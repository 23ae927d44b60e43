/*
 * Callback contract for a device panel list: a refresh request, and a panel changed at a given
 * index.
 */
package app.ui.adapter;

import com.lorrotor.ralnolix.bean.DevicePanel;

public interface DevicePanelListener {

    void onRefresh();

    void onPanelChanged(int panelIndex, DevicePanel panel);
}
