/*
 * Share events: a DeviceShareInfo, progress as an int against a long total, a failure reason, and
 * an ArrayList with no element type, so implementers cast its items.
 */
package app.base;

import com.lorrotor.ralnolix.bean.DeviceShareInfo;

import java.util.ArrayList;

import app.mvp.ViewRef;

/**
 * 设备分享事件回调。
 */
public interface DeviceShareCallback extends ViewRef {
    void onShareInfo(DeviceShareInfo info);
    void onProgress(int progress, long total);
    void onShareFailed(String reason);
    void onListLoaded(ArrayList list);
}
