package app.base

import app.mvp.ViewRef

/**
 * Sub-device settings screen (HCS003FRFSettingsFragment), the view of HCS003FRFSettingsPresenter.
 */
interface DeviceSettingsView : ViewRef
