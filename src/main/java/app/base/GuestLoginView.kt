package app.base

import app.mvp.ViewRef

/**
 * The sign-in screen as GuestLoginPresenter sees it.
 */
interface GuestLoginView : ViewRef
