/*
 * One relation entry of three strings, used in DeleteSubRequest.updateList.
 */
package com.lorrotor.ralnolix.api.http.request

data class DeleteRelation(
    val param: String,
    val sid: String,
    val style: String
)
