/*
 * Describes one open-source component by name, license type and url, with the license kinds as
 * integer constants in the companion. toString, componentN, copy, equals and hashCode are written
 * out as a data class would generate them, all over the same three fields in constructor order.
 */
package com.lorrotor.ralnolix.bean

/**
 * licenseType defaults to 0, which is TYPE_APACHE, so an omitted type means Apache. Every
 * parameter has a default, so OpenSourceAdapter can build its blank header entry with newInstance.
 */
open class OpenSourceSoftware(
    open var name: String = "",
    open var licenseType: Int = 0,
    open var url: String = "",
) {
    /**
     * Only these two values are named; licenseType itself is a plain Int, so nothing here rejects
     * other numbers.
     */
    companion object {
        const val TYPE_APACHE = 0
        const val TYPE_MIT = 1
    }

    override fun toString(): String {
        val builder = StringBuilder("OpenSourceSoftware(name=")
            .append(this.name)
            .append(", licenseType=")
            .append(this.licenseType)
            .append(", url=")
        builder.append(url)
        builder.append(')')
        return builder.toString()
    }

    operator fun component1(): String = name

    operator fun component2(): Int = licenseType

    operator fun component3(): String = url

    fun copy(
        name: String = this.name,
        licenseType: Int = this.licenseType,
        url: String = this.url,
    ): OpenSourceSoftware = OpenSourceSoftware(name, licenseType, url)

    /**
     * Equal only when name, licenseType and url all match; a subclass instance can equal a base
     * one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenSourceSoftware) return false
        if (name != other.name) return false
        if (licenseType != other.licenseType) return false
        if (url != other.url) return false
        return true
    }

    /**
     * Combines the three fields with multiplier 31 so that it agrees with equals.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (licenseType?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }
}
