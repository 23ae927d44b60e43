package com.lorrotor.ralnolix.api.http.response

/**
 * Answer to a sub-device search; time is the value handed to BaseDeviceCallback.onBaseCode.
 */
class SearchDeviceResponse(
    var time: Int
)
