/*
 * Holds an RID string and a devs string, printed by toString.
 */
package com.lorrotor.ralnolix.bean

data class DevsBean(
    var RID: String,
    var devs: String
) {
    override fun toString(): String = "DevsBean(RID=$RID, devs=$devs)"
}
