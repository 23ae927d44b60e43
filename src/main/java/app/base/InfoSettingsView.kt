package app.base

import app.mvp.ViewRef

/**
 * Smart-plus device info settings screen (SpInfoSettingsFragment).
 */
interface InfoSettingsView : ViewRef
