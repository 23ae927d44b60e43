/*
 * Pairs a language name with its code. isSelected is excluded from equals and copy.
 */
package com.lorrotor.ralnolix.bean

data class Language(var name: String = "",
                    var code: String = "") {
    var isSelected: Boolean = false
}
