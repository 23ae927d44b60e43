/*
 * A clickable text span on the start-watering humidity screen that opens the mist mode settings
 * page for the current port and draws itself as an underlined, theme-coloured link. Both onClick
 * and updateDrawState switch on kind, but their two branches run identical code, so every kind
 * behaves the same. A click does nothing unless the start-irrigation checkbox is checked.
 * Otherwise the port's parameter string, the port, the main device id and the address are packed
 * into a Bundle and handed to either the BLE or the non-BLE settings fragment.
 */
package app.device.handler

import com.lorrotor.ralnolix.R

import android.content.Context
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import app.util2.ColorKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.MistModeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleMistModeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import theme.ThemeResolver

/**
 * The device supplies only the port parameter string. The port, ids and checkbox state are read
 * from the fragment when the click happens.
 */
class MistModeLinkSpan (
    private val fragment: StartWateringHumidityFragment,
    private val device: SubDevice,
    private val kind: Int
) : ClickableSpan() {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // While irrigation is unchecked the link does nothing, so no settings page opens.
                if (fragment.cbStartIrrigation.isChecked) {
                    val bundle = Bundle()
                    // The data string comes from this span's device for the fragment's current
                    // port, not from fragment.subDevice.
                    bundle.putString("data", device.getPortParamByPort(fragment.port))
                    bundle.putInt("port", fragment.port)
                    bundle.putString("MID", fragment.mainDeviceId)
                    bundle.putInt("addr", fragment.deviceAddr)
                    // A null subDevice gives 0 for both codes, and these zeros are what
                    // Business.isBleDevice then receives.
                    val classifyId = fragment.subDevice?.pcode ?: 0
                    val modelCode = fragment.subDevice?.modelCode ?: 0
                    if (Business.isBleDevice(classifyId, modelCode)) {
                        // launcher_type is 1 on both paths, so the only difference between them is
                        // which settings fragment class is started.
                        bundle.putInt("launcher_type", 1)
                        val settingsFragment = BleMistModeSettingsFragment()
                        settingsFragment.setArguments(bundle)
                        fragment.startFragment(settingsFragment)
                    } else {
                        bundle.putInt("launcher_type", 1)
                        val settingsFragment = MistModeSettingsFragment()
                        settingsFragment.setArguments(bundle)
                        fragment.startFragment(settingsFragment)
                    }
                }
            }


            else -> {
                if (fragment.cbStartIrrigation.isChecked) {
                    val bundle = Bundle()
                    bundle.putString("data", device.getPortParamByPort(fragment.port))
                    bundle.putInt("port", fragment.port)
                    bundle.putString("MID", fragment.mainDeviceId)
                    bundle.putInt("addr", fragment.deviceAddr)
                    val classifyId = fragment.subDevice?.pcode ?: 0
                    val modelCode = fragment.subDevice?.modelCode ?: 0
                    if (Business.isBleDevice(classifyId, modelCode)) {
                        bundle.putInt("launcher_type", 1)
                        val settingsFragment = BleMistModeSettingsFragment()
                        settingsFragment.setArguments(bundle)
                        fragment.startFragment(settingsFragment)
                    } else {
                        bundle.putInt("launcher_type", 1)
                        val settingsFragment = MistModeSettingsFragment()
                        settingsFragment.setArguments(bundle)
                        fragment.startFragment(settingsFragment)
                    }
                }
            }
        }
    }


    override fun updateDrawState(
        paint: TextPaint
    ) {
        when (kind) {
            0 -> {
                // The base call applies the default link styling first. The colour and underline
                // set below then override it.
                super.updateDrawState(paint)
                val context: Context = fragment.hostContext
                val colorKey = ColorKey.APP_BACKGROUND_COLOR
                // Link colour comes from a theme attribute
                val value = TypedValue()
                // resolveAttribute fills value with the attribute's resource id, and getColor
                // turns that id into the paint colour.
                paint.color = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true)
                    .getColor(value.resourceId)
                paint.setUnderlineText(true)
            }

            else -> {
                super.updateDrawState(paint)
                val context: Context = fragment.hostContext
                val colorKey = ColorKey.APP_BACKGROUND_COLOR
                // Link colour comes from a theme attribute
                val value = TypedValue()
                paint.color = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true)
                    .getColor(value.resourceId)
                paint.setUnderlineText(true)
            }
        }
    }
}
