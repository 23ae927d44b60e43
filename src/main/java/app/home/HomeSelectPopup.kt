/*
 * Builds a full-screen popup that lists the homes in Business.homeList, with a settings header row
 * added as a list footer. All setup runs once in init: inflate the content, size a spacer to the
 * status bar, set touch and focus behaviour, build the footer, attach the adapter, and then bind
 * the layout-click and item-select handlers. Both handlers are given this popup and an integer
 * code. Every step calls requireContext, so the popup must be built while the fragment is attached
 * to a context, or construction throws.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import app.device.hcs.FragmentItemSelectListener
import app.ui.adapter.HomePageAdapter
import app.ui.callback.FragmentActionCallback
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment

/**
 * Passing -1 for width and height is MATCH_PARENT, so the window fills the screen.
 */
class HomeSelectPopup(@JvmField val fragment: BaseMvpFragment<*>) : PopupWindow(-1, -1) {
    @JvmField val layout: View
    @JvmField val titleView: TextView
    @JvmField val mTv_title3: View

    init {
        val infla = LayoutInflater.from(this.fragment.requireContext())
        val inflate = infla.inflate(R.layout.popup_select_home, null as ViewGroup?, false)
        this.contentView = inflate
        val listView = contentView.findViewById<ListView>(R.id.listv_select_home)

        this.mTv_title3 = this.contentView.findViewById(R.id.mTv_title7)

        val defaultSceneLayout = contentView.findViewById<LinearLayout>(R.id.defaultSceneLayout)

        // h stays 0 when the platform status_bar_height dimension is not found, which leaves a
        // zero-height spacer.
        var h = 0
        val resourceId: Int =
            fragment.requireContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            h =
                fragment.requireContext().getResources().getDimensionPixelSize(resourceId)
        }
        Logger2.logError("SelectHomePopupWindow", "statusHeight:$h")
        // The spacer takes the full width and the status bar's height, so the popup content starts
        // below the status bar.
        val statuLayoutParams = LinearLayout.LayoutParams(/* width = */ -1, /* height = */ h)
        mTv_title3.layoutParams = statuLayoutParams
        this.setOutsideTouchable(true)
        this.setFocusable(true)

        val defLayout = LayoutInflater.from(this.fragment.requireContext())
            .inflate(R.layout.header_home_setting, null)
        this.layout = defLayout
        this.titleView = this.layout.findViewById(R.id.mTv_title6)
        val imgView = this.layout.findViewById<ImageView>(R.id.mIv_rightImg2)
        this.titleView.setText(LocaleText.getText(StringKey.HOME_MANAGEMENT_TITLE))

        imgView.setImageResource(R.drawable.icon_home_add)
        listView.setAdapter(
            HomePageAdapter(
                this.fragment.requireContext(),
                Business.homeList
            )
        )
        // This check stops the header row from being added a second time as a footer.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(this.layout)
        }
        // Handlers are bound last, after the adapter and footer exist.
        ViewUtils.bindAction(
            defaultSceneLayout,

            FragmentActionCallback(this, 13)

        )
        ViewUtils.bindItemSelect(
            listView,
            FragmentItemSelectListener(this, 9)
        )
    }
}
