package app.base

import app.mvp.ViewRef

/**
 * Room settings screen (RoomSettingsFragment), the view of RoomSettingsPresenter (which, with its error
 * handler, reads it as EmptyMarkerAt).
 */
interface RoomSettingsView : ViewRef, EmptyMarkerAt
