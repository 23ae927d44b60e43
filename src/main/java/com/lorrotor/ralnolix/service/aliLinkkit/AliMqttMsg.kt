/*
 * Holds one message as mutable fields: its method, id, parameters and version.
 */
package com.lorrotor.ralnolix.service.aliLinkkit

data class AliMqttMsg(
    var method: String,
    var id: String,
    var params: Params, //参数
    var version: String //版本号
)
