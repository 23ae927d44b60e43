/*
 * Carries mid and sid strings and a nullable list of DeleteRelation entries.
 */
package com.lorrotor.ralnolix.api.http.request

import java.util.ArrayList

data class DeleteSubRequest(
    var mid:String,
    var sid:String,
    var updateList:ArrayList<DeleteRelation>?,
)
