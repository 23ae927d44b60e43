package app.appbar

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment

/**
 * App bar offset handlers, picked by kind. 1: ChooseRealDeviceFragment in top-level mode shows the
 * toolbar scan button once the header (with its scan row) has collapsed, and hides it again when
 * the header opens; with mid set the button stays as the fragment set it.
 */
class AppBarOffsetListener(private val host: Any, private val kind: Int) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        when (kind) {
            1 -> {
                val fragment = host as ChooseRealDeviceFragment
                if (fragment.mid.isNotEmpty()) return
                val collapsed = appBarLayout.totalScrollRange > 0 &&
                    -verticalOffset >= appBarLayout.totalScrollRange
                fragment.btnSubScan?.visibility = if (collapsed) View.VISIBLE else View.GONE
            }
        }
    }
}
