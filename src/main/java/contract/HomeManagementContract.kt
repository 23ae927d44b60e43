package contract

import app.mvp.ViewRef

/**
 * Home management screen (HomeManagementFragment): the home list and the home invitations.
 */
interface HomeManagementContract {
    interface View : ViewRef
}
