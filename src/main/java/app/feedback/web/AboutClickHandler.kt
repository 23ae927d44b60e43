/*
 * Maps a click on the About screen to one action, chosen by the integer type fixed at
 * construction. Type 0 goes back, 1 starts an upgrade check, 2 and 3 open the licence and product
 * description pages, and 4 and any other value open the privacy/agreement page with different
 * arguments. Each instance is a single Function1<View, Unit> listener, so each clickable element
 * needs its own instance with its own type. The upgrade path shows the presenter's loading
 * indicator, reads the installed version name, sends the request, and routes both outcomes to
 * UpgradeResponseHandler objects built with the same presenter.
 */
package app.feedback.web

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.rn.modules.EventConsumer
import com.lorrotor.ralnolix.ui.fragment.AboutFragment
import com.lorrotor.ralnolix.ui.fragment.OpenSourceLicenseFragment
import com.lorrotor.ralnolix.ui.fragment.PrivacyAndAgreementFragment
import com.lorrotor.ralnolix.ui.fragment.ProductDescFragment
import app.device3.ServiceClientPresenterC
import app.device3.UpgradeResponseHandler

/**
 * type is read on every click and never changed; every value outside 0 to 4 falls through to the
 * else branch.
 */
class AboutClickHandler(val fragment: AboutFragment, val type: Int) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (this.type) {
            0 -> {
                this.fragment.navigateBack()
            }
            1 -> {
                // The cast requires the fragment's presenter to be a ServiceClientPresenterC; any
                // other presenter throws ClassCastException before any loading indicator appears.
                val presenter = this.fragment.getPresenter() as ServiceClientPresenterC
                (presenter.mView as BaseMvpFragment<*>?)?.showLoading(true)
                val context = RalnolixApp.getContext()
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                // A null versionName becomes an empty string, so the underscore check below always
                // has a string to work on.
                var versionName = packageInfo.versionName ?: ""
                // only the part before the first "_" is sent for the upgrade check
                if (versionName.contains("_")) {
                    // For example "2.3.1_beta" becomes "2.3.1"; a name with no underscore is sent
                    // unchanged.
                    versionName = versionName.substring(0, versionName.indexOf("_"))
                }
                // The literal 1 is passed as-is to upgradeCheck, and configuration() is applied to
                // the observable before it is bound to the view.
                val observable = ServiceGenerator.createRalnolixService().upgradeCheck(1, versionName).configuration()
                // From here on mView is required, because the auto-dispose binding ties the
                // subscription to that fragment's lifecycle.
                val mView = presenter.mView!!
                val subscribeProxy = observable.`as`((mView as BaseMvpFragment<*>).bindAutoDispose())
                // Both outcomes go to UpgradeResponseHandler with the same presenter, told apart
                // by 0 for success and 1 for error, and each is wrapped in an EventConsumer with
                // its own code.
                val onSuccess = UpgradeResponseHandler(presenter, 0)
                val successConsumer = EventConsumer(8, onSuccess)
                val onError = UpgradeResponseHandler(presenter, 1)
                subscribeProxy.subscribe(successConsumer, EventConsumer(9, onError))
            }
            2 -> {
                this.fragment.openFragment(OpenSourceLicenseFragment())
            }
            3 -> {
                this.fragment.openFragment(ProductDescFragment())
            }
            4 -> {
                // This branch and the fallback differ only in the "type" int handed to the same
                // fragment class: 0 here, 1 there.
                val bundle = Bundle()
                bundle.putInt("type", 0)
                val privacyAndAgreementFragment = PrivacyAndAgreementFragment()
                privacyAndAgreementFragment.setArguments(bundle)
                this.fragment.openFragment(privacyAndAgreementFragment)
            }
            else -> {
                // Any type above 4 ends up here with "type" set to 1.
                val bundle2 = Bundle()
                bundle2.putInt("type", 1)
                val privacyAndAgreementFragment2 = PrivacyAndAgreementFragment()
                privacyAndAgreementFragment2.setArguments(bundle2)
                this.fragment.openFragment(privacyAndAgreementFragment2)
            }
        }
    }
}
