/*
 * Turns a raw device-advertisement packet into a FoundDevice, or returns null when the packet is
 * malformed. The packet holds a marker byte, then four length-prefixed UTF-8 fields (name, an
 * ignored field, second name, model), then six MAC bytes and a checksum byte. A running offset
 * walks the fields, and each length is checked against the remaining size before copying. A model
 * written with "#" is treated as a numeric code and resolved through GlobalModelCache.
 */
package util

import app.util2.GlobalModelCache
import app.util2.Logger2
import app.device.FoundDevice
import errors.ExceptionFormatter

abstract class ViewUtils {

    companion object {
        @JvmStatic
        fun parseDeviceInfo(data: ByteArray): FoundDevice? {
            // Packets start with the marker byte 17
            if (data.size < 2 || data[0] != 17.toByte()) return null

            // Length bytes are signed, so values from 128 to 255 read as negative and are
            // rejected.
            val nameLength = data[1].toInt()
            // At least one byte must follow the name, because the next length byte is read at 2 +
            // nameLength; for example, nameLength 3 needs a size of at least 6.
            if (nameLength <= 0 || data.size - 2 <= nameLength) return null
            var buffer = ByteArray(nameLength)
            System.arraycopy(data, 2, buffer, 0, nameLength)
            val name = String(buffer, Charsets.UTF_8)

            // The second length-prefixed field is read into the buffer but not used
            var offset = 2 + nameLength
            val skippedLength = data[offset].toInt()
            if (skippedLength < 0 || data.size - offset - 1 <= skippedLength) return null
            offset++
            if (skippedLength > 0) {
                buffer = ByteArray(skippedLength)
                System.arraycopy(data, offset, buffer, 0, skippedLength)
            }
            offset += skippedLength

            val secondLength = data[offset].toInt()
            if (secondLength < 0 || data.size - offset - 1 <= secondLength) return null
            offset++
            if (secondLength > 0) {
                buffer = ByteArray(secondLength)
                System.arraycopy(data, offset, buffer, 0, secondLength)
            }
            val secondName = if (secondLength > 0) String(buffer, Charsets.UTF_8) else ""
            offset += secondLength

            val modelLength = data[offset].toInt()
            // Using < lets the model reach the end of data, but the exact-size check below still
            // requires the seven trailing bytes.
            if (modelLength < 0 || data.size - offset - 1 < modelLength) return null
            offset++
            if (modelLength > 0) {
                buffer = ByteArray(modelLength)
                System.arraycopy(data, offset, buffer, 0, modelLength)
            }
            val modelName = if (modelLength > 0) String(buffer, Charsets.UTF_8) else ""

            // For example, "#12" is looked up as code 12. A non-numeric code throws, is logged and
            // yields "", so the packet is rejected at the final check.
            val modelFinal = if (modelName.contains("#")) {
                try {
                    val formattedModel = modelName.replace("#", "")
                    GlobalModelCache.findAndBindModelCode(
                        Integer.parseInt(formattedModel)
                    )?.model ?: ""
                } catch (e: Exception) {
                    Logger2.logError("FoundDevice", ExceptionFormatter.format(e))
                    ""
                }
            } else {
                modelName
            }
            offset += modelLength

            // Six MAC bytes followed by one checksum byte must remain
            if (data.size != offset + 7) return null
            val macBytes = ByteArray(6)
            for (index in 0 until 6) {
                macBytes[index] = data[index + offset]
            }

            val macBuilder = StringBuilder()
            for (index in 0 until 6) {
                // Masking maps negative bytes into 0 to 255, and padding keeps two digits, so 0x0A
                // prints as "0a".
                val byteValue = macBytes[index].toInt() and 255
                var hex = Integer.toHexString(byteValue)
                if (byteValue < 16) {
                    hex = "0$hex"
                }
                println(hex)
                if (index != 5) {
                    macBuilder.append("$hex:")
                } else {
                    macBuilder.append(hex)
                }
            }

            val macAddress = macBuilder.toString()
            // Sums the signed bytes except the last, and only the low 8 bits are compared; for
            // example, a sum of 300 becomes 44.
            var checksum = 0
            for (index in data.indices) {
                if (index != data.size - 1) {
                    checksum += data[index].toInt()
                }
            }
            // A packet is accepted only if its checksum matches and its model resolved to a
            // non-empty string.
            if (checksum.toByte() == data[data.size - 1] && modelFinal.isNotEmpty()) {
                val info = FoundDevice::class.java.newInstance()
                info.name = name
                info.alias = ""
                info.secondName = secondName
                info.model = modelFinal
                info.macAddress = macAddress
                return info
            }
            return null
        }
    }
}
