/*
 * Acts as a serialization proxy for Callback2. writeExternal emits a zero flag byte, the entry
 * count, and each key then value as objects, and readExternal checks the flag and a non-negative
 * count before rebuilding the map.
 */
package app.serial

import app.bundle.BundleUtils
import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

class MapSerialProxy : Externalizable {

    private companion object {
        private const val serialVersionUID: Long = 0L
    }

    lateinit var map: Callback2

    /**
     * Java serialization calls this after readExternal, so deserializing yields the built
     * Callback2 rather than the proxy.
     */
    private fun readResolve(): Any = map

    override fun readExternal(input: ObjectInput) {
        val flags = input.readByte()
        if (flags != 0.toByte()) {
            throw InvalidObjectException(BundleUtils.concat(flags.toInt(), "Unsupported flags value: "))
        }
        val size = input.readInt()
        if (size < 0) {
            throw InvalidObjectException("Illegal size value: $size.")
        }
        val mutableMap = Callback2(size)
        repeat(size) {
            mutableMap[input.readObject()] = input.readObject()
        }
        map = mutableMap.build()
    }

    override fun writeExternal(output: ObjectOutput) {
        output.writeByte(0)
        output.writeInt(map.length)
        for (entry in map.entries) {
            output.writeObject(entry.key)
            output.writeObject(entry.value)
        }
    }
}
