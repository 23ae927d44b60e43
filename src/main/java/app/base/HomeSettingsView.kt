package app.base

import app.mvp.ViewRef

/**
 * Home settings screen (HomeSettingsFragment), the view of HomeSettingsPresenter.
 */
interface HomeSettingsView : ViewRef
