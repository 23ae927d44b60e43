/*
 * Wraps the single string parameter carried by an AliMqttMsg.
 */
package com.lorrotor.ralnolix.service.aliLinkkit

data class Params(
    var param: String
)
