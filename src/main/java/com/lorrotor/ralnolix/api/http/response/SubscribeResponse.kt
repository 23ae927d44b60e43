package com.lorrotor.ralnolix.api.http.response

/**
 * Reply data of /app/device/subscribeStatus: when the subscription expires, and each subscribed
 * device's status version (compared with the versions the app holds).
 */
class SubscribeResponse {
    var expire: Long = 0
    var statusVersions: List<StatusBean>? = null
}
