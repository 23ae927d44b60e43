package app.mvp

import com.uber.autodispose.AutoDisposeConverter

/**
 * What a presenter may ask of its screen. The screen-specific view interfaces extend it.
 */
interface ViewRef {
    fun showLoading()

    fun hideLoading()

    fun showErrorMessage(errorMsg: String)

    /** The loading and message steps under the names the handlers call them by. */
    fun showLoadingDialog(cancelable: Boolean) = showLoading()
    fun showLoadingDialog() = showLoadingDialog(true)
    fun hideLoadingDialog() = hideLoading()
    fun dismissLoadingDialog() = hideLoading()
    fun showToast(message: String) = showErrorMessage(message)
    fun showMessage(message: String?) = showErrorMessage(message ?: "")

    /**
     * Ends a request's subscription when the screen is destroyed:
     * `observable.as(view.bindAutoDispose()).subscribe(...)`.
     */
    fun <T> bindAutoDispose(): AutoDisposeConverter<T>

    /** The same end-on-destroy binding under the name the upload step uses. */
    fun onDestroyCompletable(): AutoDisposeConverter<Any> = bindAutoDispose()
}
