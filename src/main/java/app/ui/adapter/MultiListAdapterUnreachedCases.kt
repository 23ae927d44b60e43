package app.ui.adapter

import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.view.setOnClick
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.bean.MultiZonePlanBean
import com.lorrotor.ralnolix.bean.Timezone
import com.lorrotor.ralnolix.bean.ZoneDurationBean
import com.lorrotor.ralnolix.ui.widget.ZoneDurationView
import com.bumptech.glide.Glide
import app.controller.callbacks.ComparisonDispatcher
import android.text.style.TextAppearanceSpan
import dimen.dpToPx
import app.core.SortComparator
import app.plan.PlanTextSpan
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import comparators.ComparatorWrapper
import theme.ThemeResolver
import app.util2.LocaleText
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.applyButtonStateTint
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import app.util2.AppUtils.tintDrawable as getThemedDrawable
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

// The invitation accept/decline bodies moved verbatim out of MultiListAdapter: they were written against
// a HomeManagementActivity/HomeListFragment API the app does not have; the adapter now answers through
// the invitation presenter of HomeManagementFragment (InvitePresenter.handleInvite).
class MultiListAdapterUnreachedCases {
    /**
     * Only invitation rows (viewType 1) act. The context must be a HomeManagementActivity, and it
     * is also cast to BaseActivity for the progress dialog.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onClickPositive(invitationInformation: InviteHomeBean, position: Int) {
        when (viewType) {
            1 -> {
                (context as BaseActivity<*, *>).showProgressDialog()
                (context as HomeManagementActivity).getHomeInvite(invitationInformation.homeId,
                    InviteStatus.ACCEPTED_INVITATION) {
                    // On success, the row at the position captured at bind time is removed and the
                    // first fragment of HomeManagementFragment is refreshed. When the list becomes
                    // empty, the tips view is shown. An invalid token clears the whole list.
                    when {
                        it.isSuccess() -> {
                            (items as ArrayList<InviteHomeBean>).removeAt(position)
                            if ((items as ArrayList<InviteHomeBean>).isEmpty()) {
                                getString(context, R.id.tv_tips).visibility = View.VISIBLE
                            }
                            val list = mutableListOf(*context.getPack(HomeManagementFragment::class.java)!!.myFragments)
                            (list[0] as HomeListFragment).onRefresh()
                            notifyDataSetChanged()
                        }

                        it.isTokenInvalid() -> {
                            (this.items as ArrayList<DevicePanel>).clear()
                            this.notifyDataSetChanged()
                        }

                        else -> context.toastError(it)
                    }
                    // This runs for every outcome and closes the dialog opened before the request.
                    context.dismissProgressDialog()
                }
            }
            else -> {}
        }
    }

    /**
     * This follows the same flow as accepting, but uses REFUSED_INVITATION and does not refresh
     * the home list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onClickNegative(invitationInformation: InviteHomeBean, position: Int) {
        when (viewType) {
            1 -> {
                (context as BaseActivity<*, *>).showProgressDialog()
                (context as HomeManagementActivity).getHomeInvite(invitationInformation.homeId,
                    InviteStatus.REFUSED_INVITATION) {
                    when {
                        it.isSuccess() -> {
                            (items as ArrayList<InviteHomeBean>).removeAt(position)
                            if ((items as ArrayList<InviteHomeBean>).isEmpty()) {
                                getString(context, R.id.tv_tips).visibility = View.VISIBLE
                            }
                            notifyDataSetChanged()
                        }

                        it.isTokenInvalid() -> {
                            (this.items as ArrayList<DevicePanel>).clear()
                            this.notifyDataSetChanged()
                        }

                        else -> context.toastError(it)
                    }
                    context.dismissProgressDialog()
                }
            }
            else -> {}
        }
    }

}
