package com.lorrotor.ralnolix.api.http.response

/**
 * One page of scene logs: the total count and the records of this page.
 */
class SmartSceneLogResponse(
    var total: Int,
    var records: ArrayList<SmartSceneLogRecord>?
)
