package contract

import app.mvp.ViewRef

/** The warning value page as WarningValueSettingsPresenter sees it. */
interface WarningSettingsView : ViewRef {
    fun showLoadingDialog(fl: Boolean)

    fun popBackStack()
}
