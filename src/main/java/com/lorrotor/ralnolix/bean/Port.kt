/*
 * Describes a port by number, name and type plus an optional string map of parameters, and can be
 * passed in Android bundles through Parcelize. Only param is mutable, so it is the one field whose
 * reassignment alters equals and hashCode after the object is used as a set member or map key.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
class Port(val port: Int, val name: String, val type: String, var param: Map<String, String>? = null) : Parcelable {
    override fun toString(): String {
        val port = port
        val name = name
        val type = type
        val param = param
        val builder = StringBuilder("Port(port=").append(port).append(", name=").append(name).append(", type=")
        builder.append(type)
        builder.append(", param=")
        builder.append(param)
        builder.append(')')
        return builder.toString()
    }

    operator fun component1(): Int = port

    operator fun component2(): String = name

    operator fun component3(): String = type

    operator fun component4(): Map<String, String>? = param

    /**
     * copy hands over the same param map reference unless a new one is given.
     */
    fun copy(
        port: Int = this.port,
        name: String = this.name,
        type: String = this.type,
        param: Map<String, String>? = this.param,
    ): Port = Port(port, name, type, param)

    /**
     * param is compared by Map equality, so two null maps, or maps with equal entries, match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Port) return false
        if (port != other.port) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (param != other.param) return false
        return true
    }

    /**
     * A null param contributes 0 to the hash.
     */
    override fun hashCode(): Int {
        var result = port.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (param?.hashCode() ?: 0)
        return result
    }
}
