/*
 * Pairs a millisecond-or-other time value with a string value.
 */
package com.lorrotor.ralnolix.bean

class DParam(var time: Long, var value: String)
