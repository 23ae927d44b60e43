package app.contract

import app.mvp.ViewRef

/**
 * The add-main-device screen as AddMainDevicePresenter and its handlers see it; they reach its own
 * members through the fragment.
 */
interface AddDeviceView : ViewRef
