/*
 * Wraps a single photo string with data-class style members; equality and hash depend on that
 * string alone.
 */
package com.lorrotor.ralnolix.bean

class PhotoBean(
    var photo: String,
) {
    override fun toString(): String = "PhotoBean(photo=" + photo + ")"

    operator fun component1(): String = photo

    fun copy(photo: String = this.photo): PhotoBean = PhotoBean(photo)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhotoBean) return false
        if (photo != other.photo) return false
        return true
    }

    /**
     * Matches equals, which compares only photo.
     */
    override fun hashCode(): Int = photo.hashCode()
}
