package contract

import app.mvp.ViewRef

/** The gateway settings pages as GatewaySettingsPresenter and its callbacks see them. */
interface GatewaySettingsView : ViewRef
