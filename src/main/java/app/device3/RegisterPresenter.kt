/*
 * A presenter with no members of its own, passing kind and flag straight to BasePresenter.
 */
package app.device3

import app.mvp.ViewRef
import app.presenter.BasePresenter

class RegisterPresenter(kind: Int, flag: Boolean) : BasePresenter<ViewRef>(kind, flag)
