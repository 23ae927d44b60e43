/*
 * Pairs a mid string with a statusVersion string; both must be given and can be reassigned.
 */
package com.lorrotor.ralnolix.api.http.response

data class StatusBean(var mid: String, var statusVersion: String)
