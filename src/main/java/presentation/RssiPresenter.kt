package presentation

import app.presenter.BasePresenter
import contract.RssiView

/**
 * Presenter of the console info page (HWS388WRFInfoFragment): holds the page and the API client
 * its signal-strength request (notificationSubDevice, code 6) goes through (BasePresenter.api).
 */
class RssiPresenter : BasePresenter<RssiView>()
