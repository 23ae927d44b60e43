/*
 * Lets the user pick a replacement for an existing main device, identified by the "MID" argument.
 * The main device is looked up through Business in onCreate, again on each resume and on
 * UPDATE_HOME_FRAGMENT events, and the host activity is finished whenever that lookup returns
 * null. initData binds the views, starts a theme-tinted animation and loads one picture of the
 * main device's model into both the old and new device slots. The chosen device arrives as an
 * EventBus DISPLACEMENT_DEVICE message and is kept in newDevice, whose name refreshNewDeviceName
 * shows in place of the select-device prompt.
 */
package com.lorrotor.ralnolix.ui.fragment.device

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.TypedValue
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import click.ClickUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.glide.checkLoad
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.bumptech.glide.Glide
import app.bundle.BundleUtils
import contract.DisplacementDeviceCallback
import app.device.handler.DisplacementDeviceClickHandler
import app.device2.ProductModels
import app.device3.ClientPresenterAlt
import theme.ThemeResolver
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.LocaleText
import app.util2.StringKey

class DisplacementDeviceFragment : BaseMvpFragment<ClientPresenterAlt>(), DisplacementDeviceCallback {

    companion object {

        /**
         * Click handler flags are offsets from this: back 0, new-device row 1, confirm 2.
         */
        const val FLAG_DEFAULT = 0
    }

    lateinit var ivDisplacement: ImageView

    lateinit var btnBack: ImageButton

    lateinit var btnConfirm: Button

    lateinit var llNewDevice: LinearLayout

    lateinit var tvNewDevice: TextView

    lateinit var tvTitle: TextView

    lateinit var tvOldDevice: TextView

    lateinit var ivOldDevice: ImageView

    lateinit var ivNewDevice: ImageView

    lateinit var tvSubTitle: TextView

    lateinit var tvHint: TextView

    /**
     * Both are read in onCreate, and a missing argument becomes an empty string, not null.
     */
    var mid = ""

    var iotId = ""

    var mainDevice: MainDevice? = null

    /**
     * Stays null until a DISPLACEMENT_DEVICE event delivers a MainDevice.
     */
    var newDevice: MainDevice? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_displacement_device
    }

    override fun initView() {
        ClickUtils.setOnClick(btnBack, DisplacementDeviceClickHandler(this, FLAG_DEFAULT))
        ClickUtils.setOnClick(llNewDevice, DisplacementDeviceClickHandler(this, FLAG_DEFAULT + 1))
        ClickUtils.setOnClick(btnConfirm, DisplacementDeviceClickHandler(this, FLAG_DEFAULT + 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mid = requireArguments().getString("MID", "")
        iotId = requireArguments().getString("iot_id", "")
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.view = this
        // The texts are set on every resume, not once, together with a fresh lookup of the main
        // device.
        tvTitle.text = LocaleText.getText(StringKey.DEVICE_DISPLACEMENT)
        tvOldDevice.text = LocaleText.getText(StringKey.ADD_DEVICE_OLD)
        tvSubTitle.text = LocaleText.getText(StringKey.ADD_DEVICE_DISPLACEMENT_TITLE)
        tvHint.text = LocaleText.getText(StringKey.ADD_DEVICE_DISPLACEMENT_HINT)
        tvNewDevice.text = LocaleText.getText(StringKey.COMMON_SELECT_DEVICE)
        btnConfirm.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null) {
            AppUtils.getBaseActivity(this)?.finish()
            return
        }
        // Runs only after the lookup succeeds, so a closing screen does not touch the label.
        refreshNewDeviceName()
    }

    override fun initData() {
        presenter = ClientPresenterAlt()
        ivDisplacement = requireView().findViewById(R.id.iv_displacement)
        btnBack = requireView().findViewById(R.id.btn_back)
        btnConfirm = requireView().findViewById(R.id.btn_confirm)
        llNewDevice = requireView().findViewById(R.id.ll_new_device)
        tvNewDevice = requireView().findViewById(R.id.tv_new_device)
        tvTitle = requireView().findViewById(R.id.tv_title)
        tvOldDevice = requireView().findViewById(R.id.tv_old_device)
        ivNewDevice = requireView().findViewById(R.id.iv_new_device)
        ivOldDevice = requireView().findViewById(R.id.iv_old_device)
        tvSubTitle = requireView().findViewById(R.id.tv_sub_title)
        tvHint = requireView().findViewById(R.id.tv_hint)
        // The layout's image must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        val anim = ivDisplacement.drawable as AnimationDrawable
        // Tint the animation with a colour resolved from the theme attribute
        val value = TypedValue()
        // The attribute resolves into value, whose resourceId is then read as a colour.
        val color = ThemeResolver.resolveAttribute(hostContext, R.attr.app_background_color, value, true)
            .getColor(value.resourceId)
        // SRC_IN keeps the alpha shape of the frames and paints them entirely in that colour.
        anim.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        anim.start()
        when (mainDevice?.modelCode) {

            // For these two gateway models the images stay as the layout defines them.
            ProductModels.gatewayHwg007Wrf260.modelCode,
            ProductModels.gatewayHwg007Wrf1.modelCode -> {
                // Nothing to load for these models
            }

            else -> {
                // A null model code is passed to the lookup as 0.
                val model = GlobalModelUtils.findAndBindModelCode(mainDevice?.modelCode ?: 0)
                if (model != null) {
                    // One request is built and sent into both views, so old and new show the same
                    // model image, and the return ends initData.
                    val request = Glide.with(hostContext).checkLoad(model.bigImage)
                        .placeholder(R.drawable.image_place_holder)
                    request.into(ivOldDevice)
                    request.into(ivNewDevice)
                    return
                }
                // Without a model match, the image is chosen by the pcode of the sub device that
                // Business returns for this mid with argument 1. Two pcodes share one drawable,
                // and any other pcode leaves the images unchanged.
                when (Business.getSubDevice(mainDevice?.mid ?: "", 1)?.pcode) {

                    ProductModels.switchHws388WrfV7Alt.pCode,
                    ProductModels.sensorHws019WrfV2.pCode -> {
                        ivOldDevice.setImageResource(R.drawable.device_hwg023_wrf_v2)
                        ivNewDevice.setImageResource(R.drawable.device_hwg023_wrf_v2)
                    }

                    ProductModels.gatewayHwg004Wrf34.pCode -> {
                        ivOldDevice.setImageResource(R.drawable.device_hwg004_wrf_3_4)
                        ivNewDevice.setImageResource(R.drawable.device_hwg004_wrf_3_4)
                    }

                    else -> {}
                }
            }
        }
    }

    fun refreshNewDeviceName() {
        // Copied to a local so the null check holds for the smart cast.
        val device = newDevice
        if (device != null) {
            tvNewDevice.text = device.name
            return
        }
        tvNewDevice.text = LocaleText.getText(StringKey.COMMON_SELECT_DEVICE)
    }

    @Subscribe
    fun dealMsg(msg: EventMsg) {
        // Only messages that BundleUtils.isEventOf accepts for "msg" and "multi" are handled, and
        // all others are ignored.
        if (BundleUtils.isEventOf(msg, "msg", "multi")) {
            when (msg.action) {
                Action.UPDATE_HOME_FRAGMENT -> {
                    mainDevice = Business.getMainDevice(mid)
                    if (mainDevice == null) {
                        AppUtils.getBaseActivity(this)?.finish()
                    }
                }

                Action.DISPLACEMENT_DEVICE -> {
                    (msg.data1 as? MainDevice)?.let {
                        newDevice = it
                        refreshNewDeviceName()
                    }
                }

                else -> {}
            }
        }
    }

    override fun onError(errorMsg: String) {
        AppUtils.showToast(errorMsg)
    }

}
