package contract

/** The device-replacement page as its presenter's answers reach it: a failed request's message. */
interface DisplacementDeviceCallback {
    fun onError(errorMsg: String)
}
