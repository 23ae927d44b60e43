/*
 * Dispatches clicks on the Me page by the type fixed at construction, so each item needs its own
 * listener. Most types open a fragment through the page's openFragment. Type 4 launches a web
 * activity that hosts the FAQ fragment, and type 7 and any unmatched value hand a web address to
 * whichever app handles a view intent.
 */
package app.text2

import android.content.Intent
import android.net.Uri
import android.view.View

import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpMeFragment
import com.lorrotor.ralnolix.ui.activity.WebActivity
import com.lorrotor.ralnolix.ui.fragment.AboutFragment
import com.lorrotor.ralnolix.ui.fragment.FaqFragment
import com.lorrotor.ralnolix.ui.fragment.SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerListFragment
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.qmuiteam.qmui.arch.QMUIFragmentActivity

/** Click handlers of the "Me" page; [type] selects which item was clicked. */
class SpMeClickListener(val fragment: SpMeFragment, val type: Int) : (View) -> Unit {
    override fun invoke(v: View) {
        when (type) {
            0 -> fragment.openFragment(
                AccountSettingsFragment().apply {
                    // Sets the fragment's arguments to null, so it opens with no Bundle.
                    arguments = null
                }
            )
            1 -> fragment.openFragment(AboutFragment())
            2 -> fragment.openFragment(
                HomeManagementFragment().apply {
                    arguments = null
                }
            )
            3 -> fragment.openFragment(EventFragment())
            // intentOf builds an intent for WebActivity that shows FaqFragment, passing null for
            // the extra arguments.
            4 -> fragment.startActivity(
                QMUIFragmentActivity.intentOf(
                    fragment.hostContext,
                    WebActivity::class.java, FaqFragment::class.java,
                    null
                )
            )
            5 -> fragment.openFragment(SmartSpeakerListFragment())
            6 -> fragment.openFragment(SettingsFragment())
            7 -> fragment.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.garden-vendor.example/pages/support")).apply {
                    action = Intent.ACTION_VIEW
                    // FLAG_ACTIVITY_NEW_TASK starts the handling activity in a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
            else -> fragment.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.garden-vendor.example/")).apply {
                    // Same intent setup as type 7 but with a different address, used for every
                    // type above 7 or below 0.
                    action = Intent.ACTION_VIEW
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }
}
