/*
 * Immutable record of five read-only fields: three integers and two strings.
 */
package com.lorrotor.ralnolix.api.http.response

data class SubType(
    val defaultFlag: Int,
    val id: Int,
    val imagePath: String,
    val langField: String,
    val sort: Int
)
