/*
 * Holds a date format pattern with its id and prints both fields.
 */
package com.lorrotor.ralnolix.bean

data class DateFormat(var id: Int, var format: String) {
    override fun toString(): String {
        return "DateFormat(id=$id, format=$format)"
    }
}
