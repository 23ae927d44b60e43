package app.util2

/** A short toast, in the two forms the pages call: showToast(text) and text.showToast(). */
fun showToast(message: String?) = AppUtils.showToast(message)

@JvmName("showToastOf")
fun String.showToast() = AppUtils.showToast(this)
