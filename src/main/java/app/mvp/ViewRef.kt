package app.mvp

import com.uber.autodispose.AutoDisposeConverter

/**
 * What a presenter may ask of its screen. The screen-specific view interfaces extend it.
 */
interface ViewRef {
    fun showLoading()

    fun hideLoading()

    fun showErrorMessage(errorMsg: String)

    /**
     * Ends a request's subscription when the screen is destroyed:
     * `observable.as(view.bindAutoDispose()).subscribe(...)`.
     */
    fun <T> bindAutoDispose(): AutoDisposeConverter<T>
}
