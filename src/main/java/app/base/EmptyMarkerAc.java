package app.base;

import app.mvp.ViewRef;

/**
 * 空标记接口 Ac。
 */
public interface EmptyMarkerAc extends ViewRef {
    /** The attribute report of the BLE device with this did has ended (sent, failed or not needed). */
    void onAttributeReported(String did);
}
