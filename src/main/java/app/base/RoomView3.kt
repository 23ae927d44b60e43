package app.base

import app.mvp.ViewRef

/**
 * Room settings screen (RoomSettingsFragment), the view of RoomPresenter3.
 */
interface RoomView3 : ViewRef
