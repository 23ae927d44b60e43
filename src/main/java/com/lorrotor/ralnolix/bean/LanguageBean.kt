/*
 * Language entry with format flags: needSpace is true only when space is 1, and isApmStart only
 * when apm is 0. isSelected stays out of equals.
 */
package com.lorrotor.ralnolix.bean

data class LanguageBean(
    val code: String = "zh-CN",
    val name: String = "简体中文",
    val apm: Int = 1,
    val space: Int = 1,
    val pwdl: Int = 3
) {
    var isSelected: Boolean = false
    val needSpace: Boolean get() = space == 1
    fun isApmStart(): Boolean {
        return apm == 0
    }
}
