package app.base

import app.mvp.ViewRef

/**
 * Sub-device settings screen (HCS003FRFSettingsFragment), the view of SubDevicePresenter2.
 */
interface DeviceSettingsView : ViewRef
