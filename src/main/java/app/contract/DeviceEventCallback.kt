package app.contract

import app.mvp.ViewRef
import com.lorrotor.ralnolix.bean.EventBean

/** The view of a device's event list (DeviceEventFragment), as DeviceEventPresenter holds it. */
interface DeviceEventCallback : ViewRef {
    /** A refreshed page of events, duplicates already removed. */
    fun onLoadDeviceEventsSuccess(events: ArrayList<EventBean>)
}
