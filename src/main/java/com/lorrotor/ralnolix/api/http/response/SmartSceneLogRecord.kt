/*
 * Logs one scene trigger with its scene id, result text and Long trigger time.
 */
package com.lorrotor.ralnolix.api.http.response

class SmartSceneLogRecord(
    var hid: Int,
    var id: String,
    var result: String,
    var sceneMainId: Int,
    var triggerTime: Long
)
