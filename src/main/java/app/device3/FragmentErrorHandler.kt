package app.device3

import app.presenter.BasePresenter

/**
 * The error end of a presenter's request: loading ends and the error is shown
 * (BasePresenter.onSetDeviceError). kind only tells the call sites apart.
 */
class FragmentErrorHandler(val presenter: BasePresenter<*>, val kind: Int) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = presenter.onSetDeviceError(error)
}
