/*
 * Wraps one time value as text; a plain class, so equality compares references.
 */
package com.lorrotor.ralnolix.api.http.response

class RemainTimeResponse (
    var time: String
)
