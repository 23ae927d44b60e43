package app.device.handler

import com.lorrotor.ralnolix.ui.fragment.device.DeviceShareSettingsFragment

/** The share settings page, handed to its device list so the rows' permission and revoke clicks reach it. */
class DeviceShareHost(val fragment: DeviceShareSettingsFragment)
