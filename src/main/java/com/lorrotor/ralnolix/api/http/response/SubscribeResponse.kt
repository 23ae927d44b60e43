package com.lorrotor.ralnolix.api.http.response

/**
 * Reply data of /app/device/subscribeStatus; callers only check the envelope's code.
 */
class SubscribeResponse
