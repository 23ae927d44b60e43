/*
 * Callbacks for a changed name string and a panel selected at a position.
 */
package app.ui.adapter;

import com.lorrotor.ralnolix.bean.DevicePanel;

public interface PanelListener {

    void onNameChanged(String str);
    void onPanelSelected(int position, DevicePanel panel);
}
