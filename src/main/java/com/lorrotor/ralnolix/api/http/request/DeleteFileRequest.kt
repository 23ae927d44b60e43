/*
 * Request body holding an array of file paths to delete.
 */
package com.lorrotor.ralnolix.api.http.request

data class DeleteFileRequest(
    val filePath: Array<String>
)
