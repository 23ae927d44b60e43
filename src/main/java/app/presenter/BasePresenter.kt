package app.presenter

/**
 * A presenter holds its screen in view while the screen lives; the screen sets it and clears it
 * when destroyed. role and isPHome are passed by the subclasses; nothing reads them.
 */
open class BasePresenter<V> @JvmOverloads constructor(role: Int = 2, isPHome: Boolean = false) {
    @JvmField
    var view: V? = null

    @JvmField
    val tag: String = javaClass.simpleName

    fun getView(): V? = view

    /** The view under the names the handlers read and set it by. */
    var mView: V? get() = view; set(value) { view = value }
    var viewRef: V? get() = view; set(value) { view = value }

    fun setView(view: V?) {
        this.view = view
    }
}
