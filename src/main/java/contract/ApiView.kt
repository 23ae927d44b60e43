package contract

import app.mvp.ViewRef

/** The home currency screen (CurrencySettingsFragment), the view of ApiPresenter. */
interface ApiView : ViewRef
