package app.listener

import addauto.wifi.WifiResultCallback
import app.async.AsyncCloseable
import app.device3.ActionConsumer3
import app.device3.DeviceUpdateCallback
import app.device3.ResultCallback
import app.device3.VerifyCodePresenter
import app.dialog.AccountDeleteObserver
import app.dispatch4.SydaTiaListener
import app.ui.adapter.InputListener
import app.ui.adapter.PanelListener
import app.ui.layout.LayoutCallback
import app.util2.CallbackDispatcher2
import app.util2.LocaleText
import app.util2.StringKey
import app.input.InputCompleteListener
import app.picker.CorrectionListener
import app.state.IdleListener
import app.error.ErrorListener
import android.os.Bundle
import android.util.Patterns
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.ui.fragment.account.BindVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.RouterSettingsHintFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceEventFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.WaterCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import com.lorrotor.ralnolix.ui.widget.dialog.EventShowDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.bumptech.glide.manager.SupportRequestManagerFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject


// Members moved verbatim out of FragmentCallbackHandler: no kind the app constructs reaches them.
class FragmentCallbackHandlerUnreachedCases {
    override fun onError(e: Throwable?) {
        val presenter = owner as AsyncCloseable
        presenter.close()
    }


    override fun onCorrectionChanged(
        picker: WheelPicker,
        oldVal: String,
        newVal: String
    ) {
        (owner as WaterCorrectionFragment).tvCorrectionValue.text = newVal + "%"
    }

    override fun onSuccess(o: Any?) {
    }


}
