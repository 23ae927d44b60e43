/*
 * Handles clicks on a sub-device add step: action 0 goes back, and any other action looks up the
 * next configured step for the current branch. That step either pushes another
 * AddSubDeviceStepFragment or, for the sub-device config flags, starts a server-side search. The
 * search narrows the config's model codes to those in the main device's child range and drops one
 * model for one parent model. It then posts the mid, the parent device details, the codes and the
 * old device id as JSON through presenter.api.searchSubDevice. Results and errors go to
 * DeviceSearchHandler through CallbackConsumer2, and the Disposable is kept in
 * fragment.disposable.
 */
package sydaTra

import android.os.Bundle
import android.view.View
import app.device2.ProductModels
import app.device3.CallbackConsumer2
import app.device3.DeviceSearchHandler
import app.util2.AppUtils
import app.util2.GlobalModelUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.constant.ProductModel
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

// Click handling of AddSubDeviceStepFragment: go back (0), or move to the next step / start the sub-device search
class SubDeviceStepClickListener(
    private val fragment: AddSubDeviceStepFragment,
    private val action: Int
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        when (action) {
            0 -> {
                fragment.goBack()
            }
            else -> {
                // The next-step lookup matches entries whose step equals fragment.step + 1 and
                // whose group equals fragment.branch, and the last match wins. It is skipped when
                // fragment.step is not below the number of configured steps.
                var nextStep: AddDeviceStep? = null

                // Find next step configuration
                val totalSteps = fragment.addDeviceConfig?.steps?.size ?: 0
                val currentStep = fragment.step

                if (totalSteps > currentStep) {
                    val steps = fragment.addDeviceConfig?.steps
                    val nextSteps = ArrayList<AddDeviceStep>()

                    steps?.let { list ->
                        val targetStep = fragment.step + 1
                        val targetBranch = fragment.branch

                        for (step in list) {
                            if (step.step == targetStep && step.group == targetBranch) {
                                nextSteps.add(step)
                            }
                        }
                    }

                    val stepIterator = nextSteps.iterator()
                    while (stepIterator.hasNext()) {
                        nextStep = stepIterator.next()
                    }

                    if (nextStep != null) {
                        val bundle = Bundle()
                        bundle.putString("MID", fragment.mainId)
                        bundle.putParcelable("add_device_config", fragment.addDeviceConfig)
                        bundle.putInt("add_device_step", nextStep.step)
                        bundle.putInt("add_device_branch", fragment.branch)
                        bundle.putString("device_id", fragment.deviceId)

                        val flag = nextStep.flag

                        // Only the two sub-device config flags fall through to the search code
                        // below; the normal flags push the next step page and return, and unknown
                        // flags end the click with no effect.
                        when (flag) {
                            "bluetooth_sub_device_config", "sub_device_config" -> {
                                // Continue with sub-device configuration
                            }
                            "bluetooth_normal", "normal" -> {
                                val newFragment = AddSubDeviceStepFragment()
                                newFragment.setArguments(bundle)
                                fragment.startFragment(newFragment)
                                return
                            }
                            else -> return
                        }

                        // Determine model codes to search for
                        val modelCodes: Array<Int>
                        // Device id "0" searches all of the config's model codes and falls back to
                        // its single modelCode, and the !! throws NullPointerException if
                        // addDeviceConfig is null there. Any other id searches otherModelCodes, or
                        // no codes at all.
                        if (fragment.deviceId == "0") {
                            modelCodes = fragment.addDeviceConfig?.allModelCodes
                                ?: arrayOf(fragment.addDeviceConfig!!.modelCode)
                        } else {
                            modelCodes = fragment.addDeviceConfig?.otherModelCodes
                                ?: emptyArray()
                        }

                        // Filter by child range
                        val filteredCodes = ArrayList<Int>()
                        val mainDevice = Business.getMainDevice(fragment.mainId)
                        val model: ProductModel.DeviceModel? =
                            if (mainDevice != null) GlobalModelUtils.findAndBindModelCode(mainDevice.modelCode)
                            else null

                        // Without a known main device or a bound model, the filtered list stays
                        // empty. Otherwise order is kept: codes [10, 20, 30] with a child range
                        // holding 10 and 30 give [10, 30].
                        if (model != null) {
                            for (code in modelCodes) {
                                val childRange = model.childRange
                                if (childRange?.contains(code) == true) {
                                    filteredCodes.add(code)
                                }
                            }
                        }

                        // Show unsupported message if no valid devices
                        if (filteredCodes.isEmpty()) {
                            val hintMsg = LocaleText.getText(StringKey.ADD_DEVICE_UNSUPPORT_HINT)
                            AppUtils.showToast(hintMsg)
                        } else {
                            val presenter = fragment.getPresenter()
                            val mid = fragment.mainId
                            val oldDid = fragment.deviceId
                            var finalCodes = filteredCodes.toTypedArray()

                            presenter.view?.showLoadingDialog(true)

                            val searchMainDevice = Business.getMainDevice(mid)
                            // For this one parent model, the HTV113 FRF V4 code is dropped from
                            // the search. This runs after the emptiness check above, so if it was
                            // the only code left, the request carries an empty modelCode array.
                            if (searchMainDevice != null &&
                                searchMainDevice.modelCode == ProductModels.sensorHis019WrfV2Alt.modelCode
                            ) {
                                val filteredList = ArrayList<Int>()
                                val targetCode = ProductModels.thermostatHtv113FrfV4.modelCode

                                for (code in finalCodes) {
                                    if (code != targetCode) {
                                        filteredList.add(code)
                                    }
                                }

                                finalCodes = filteredList.toTypedArray()
                            }

                            // Create JSON array and a comma separated list for the log
                            val jsonArray = JSONArray()
                            var searchStr = ""
                            // Builds the log string and the JSON array in one pass: codes [10, 30]
                            // give "10,30", with a comma after every entry except the last.
                            for (index in finalCodes.indices) {
                                if (index < finalCodes.size - 1) {
                                    searchStr = searchStr + finalCodes[index] + ","
                                } else {
                                    searchStr = searchStr + finalCodes[index]
                                }
                                jsonArray.put(finalCodes[index])
                            }
                            // Logged through logError under the presenter's tag, so the searched
                            // codes appear at error level on every search.
                            Logger2.logError(presenter.tag, "searchStr:$searchStr")

                            // Create search payload
                            val payload = JSONObject()
                            payload.put("mid", mid)
                            // These values come from the main device looked up again by the same
                            // mid; org.json's put with a null value removes the key instead of
                            // storing null.
                            payload.put("deviceName", searchMainDevice?.deviceName)
                            payload.put("productKey", searchMainDevice?.productKey)
                            payload.put("parentModelCode", searchMainDevice?.modelCode)
                            payload.put("modelCode", jsonArray)
                            payload.put("did", oldDid)

                            // Build request body
                            val requestBody: RequestBody = GatewayHelper.jsonRequestBody(
                                payload,
                                "toString(...)",
                                RequestBody.Companion,
                                "application/json; charset=utf-8".toMediaTypeOrNull()
                            )

                            // Start sub-device search
                            val searchObservable = presenter.api.searchSubDevice(requestBody).configuration()
                            val presenterView = presenter.view!!
                            // AutoDispose ties the subscription to the presenter view's lifecycle.
                            // In subscribe, the first consumer receives results and the second
                            // receives the error, and each wraps a DeviceSearchHandler for this
                            // presenter.
                            val disposable = searchObservable.`as`(presenterView.bindAutoDispose()).subscribe(
                                CallbackConsumer2(14, DeviceSearchHandler(presenter, 1)),
                                CallbackConsumer2(15, DeviceSearchHandler(presenter, 2))
                            )
                            fragment.disposable = disposable
                        }
                    }
                }
            }
        }
    }
}
