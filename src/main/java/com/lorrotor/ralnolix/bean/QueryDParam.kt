/*
 * Immutable entry pairing a required id with an optional time and value.
 */
package com.lorrotor.ralnolix.bean

class QueryDParam(val id: String, val time: Long?, val value: String?)
