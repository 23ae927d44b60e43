package presenters

import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.base.BaseMvpFragment

/**
 * Presenter of HomeManagementFragment. The screen sends its requests through client and shows
 * their progress through view.
 */
class HomeManagementPresenter : BasePresenter<BaseMvpFragment<*>>(2, false) {
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
}
