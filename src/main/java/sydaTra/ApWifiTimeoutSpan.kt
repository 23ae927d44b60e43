package sydaTra

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceTimeoutFragment

import app.util2.UiConfigHolder

/**
 * Click listener span used on the AP Wi-Fi step.
 * This component navigates to the timeout fragment when clicked.
 *
 * @param fragment The parent fragment, used for navigation and accessing its properties.
 */
class ApWifiTimeoutSpan(val fragment: AddMainDeviceApWifiFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Prepare arguments for the TimeoutFragment
        val bundle = Bundle()
        // Every value is read from the parent fragment at click time, so later changes to its
        // Wi-Fi fields or config are carried to the timeout page.
        bundle.putInt("add_device_branch", this.fragment.addDeviceBranch)
        bundle.putInt("type", 1)
        bundle.putString("ssid", this.fragment.ssid)
        bundle.putString("password", this.fragment.password)
        bundle.putString("bssid", this.fragment.bssid)
        bundle.putString("localIP", this.fragment.localIp)
        bundle.putParcelable("add_device_config", this.fragment.addDeviceConfig)
        // Passed as -1 rather than a countdown reading.
        bundle.putInt("elapsedTime", -1)

        // Create and navigate to the TimeoutFragment
        val timeoutFragment = AddMainDeviceTimeoutFragment()
        timeoutFragment.setArguments(bundle)
        this.fragment.startFragment(timeoutFragment)
    }

    override fun updateDrawState(ds: TextPaint) {
        // super runs first so the two lines below override its default link colour and underline.
        super.updateDrawState(ds)
        // The theme colour is looked up again on each draw, not cached in the span.
        ds.color = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        ds.isUnderlineText = false
    }
}
