/*
 * Wraps a single mutable photo string that has no default value.
 */
package com.lorrotor.ralnolix.api.http.response

data class PhotoResponse(
    var photo: String
)
