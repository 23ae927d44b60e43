/*
 * Describes one scene with nullable condition and action lists; enable and open are var, so
 * callers can change them in place.
 */
package com.lorrotor.ralnolix.api.http.response

data class SmartSceneQueryResponse(
    val id: Int,
    val sceneName: String,
    val sceneFlags: String,
    var enable: Int,
    var open: Int,
    val conditions: ArrayList<SmartSceneSubInfo>?,
    val actions: ArrayList<SmartSceneSubInfo>?,
)
