package contract

import app.mvp.ViewRef

/** The warning value page as WarningValueSettingsPresenter sees it. */
interface WarningSettingsView : ViewRef {
    override fun showLoadingDialog(fl: Boolean)

    fun popBackStack()
}
