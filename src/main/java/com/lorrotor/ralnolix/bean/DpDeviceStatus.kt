/*
 * Decodes device data-point status bytes into a flat list of DpDeviceStatus entries, each holding
 * an id, a type code, a length and raw value bytes. analyzeDpDeviceStats walks raw bytes and uses
 * the device model's dp list to find each point's type and length. analyzeDpDeviceStatus parses a
 * hex string and reads each type and length from a header byte. Both stop at the first entry whose
 * bytes would run past the input and return what was decoded so far.
 */
package com.lorrotor.ralnolix.bean

import com.lorrotor.ralnolix.constant.ProductModel.DeviceModel
import app.util2.DpCodec
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import okhttp3.internal.and

data class DpDeviceStatus(
    var dpId: Int = 0,
    var typeCode: Int = -1,
    var typeLen: Int = 0,
    var typeValue: ByteArray? = null
) {
    companion object {
        /**
         * Reads repeated [dpId][value] records, and skipFirstByte starts the scan at index 1.
         */
        fun analyzeDpDeviceStats(data: ByteArray, model: DeviceModel, skipFirstByte: Boolean = false): ArrayList<DpDeviceStatus> {
            val arrayList = ArrayList<DpDeviceStatus>()
            var byteIndex = if (skipFirstByte) 1 else 0
            while (byteIndex < data.size) {
                val dpDeviceStatus = DpDeviceStatus()
                dpDeviceStatus.dpId = data[byteIndex++].toInt() and 0xFF
                // An id missing from the model's dp list is skipped after consuming only its id
                // byte, so the next byte is read as a new id.
                val dpModel = model.dpList?.find { it.dpId == dpDeviceStatus.dpId } ?: continue
                dpDeviceStatus.typeCode = dpModel.dpCode
                // data sub-types 9 and 8 carry a length prefix byte; others have a fixed length
                val length = if (dpModel.specs.dataTypeSub == 9 || dpModel.specs.dataTypeSub == 8) {
                    // The length byte stays inside the copied value, so a length byte of 4 yields
                    // a 5-byte typeValue.
                    if (byteIndex >= data.size) break
                    (data[byteIndex] and 0xFF) + 1
                } else {
                    dpModel.specs.length
                }
                // A fixed or prefixed length longer than the remaining bytes ends the scan and
                // keeps the earlier entries.
                if (length < 0 || length > data.size - byteIndex) break
                val byteArray = ByteArray(length)
                System.arraycopy(data, byteIndex, byteArray, 0, length)
                byteIndex += length
                dpDeviceStatus.typeValue = byteArray
                arrayList.add(dpDeviceStatus)
            }
            return arrayList
        }

        /**
         * A null or empty status gives an empty list, and withDpId means each entry starts with a
         * one-byte id.
         */
        fun analyzeDpDeviceStatus(status: String?, withDpId: Boolean): ArrayList<DpDeviceStatus> {
            var status = status
            val arrayList = ArrayList<DpDeviceStatus>()
            if (status != null && status.isNotEmpty()) {
                val comma = status.indexOf(",")
                // Only the text before the first comma is decoded.
                if (comma != -1) {
                    status = status.substring(0, comma)
                }
                // An odd-length string drops its last character, and a non-hex pair throws
                // NumberFormatException from toInt(16).
                val statusBytes = ByteArray(status.length / 2)
                var i = 0
                while (i < statusBytes.size) {
                    val data = status.substring(i * 2, i * 2 + 2)
                    statusBytes[i] = (data.toInt(16) and 255).toByte()
                    i++
                }
                var offset = 0
                while (offset < statusBytes.size) {
                    val dpDeviceStatus = DpDeviceStatus()
                    if (withDpId) {
                        // dp id byte read as an unsigned little-endian value
                        val idBytes = byteArrayOf(statusBytes[offset])
                        val longBytes = ByteArray(8)
                        for (byteIndex in 0..7) {
                            longBytes[byteIndex] = 0.toByte()
                        }
                        longBytes[0] = idBytes[0]
                        val order = ByteBuffer.wrap(longBytes).order(ByteOrder.LITTLE_ENDIAN)
                        // The id byte sits in the lowest position of a zeroed little-endian long,
                        // so byte 0xC8 gives dpId 200 instead of a negative number.
                        dpDeviceStatus.dpId = order.long.toInt()
                        offset++
                        if (offset >= statusBytes.size) break
                    }
                    val b = statusBytes[offset]
                    // The branch is chosen by whether DpCodec.getBit reports 0 for position 7 of
                    // the header byte.
                    if (DpCodec.getBit(b, 7) == 0) {
                        // single-byte value: type code in bits 4..6
                        dpDeviceStatus.typeCode = (b.toInt() shr 4) and 7
                        dpDeviceStatus.typeLen = 1
                        dpDeviceStatus.typeValue = byteArrayOf(b)
                        offset++
                    } else {
                        val headerBits = b.toInt()
                        // For example, header 0x85 gives bits 2..6 = 1 and typeLen 2, so typeCode
                        // becomes 9 and the header plus two bytes are copied.
                        var typeCode = (headerBits shr 2) and 31
                        val typeLen = (headerBits and 3) + 1
                        dpDeviceStatus.typeLen = typeLen
                        if (typeCode <= 30) {
                            if (1 + typeLen > statusBytes.size - offset) break
                            typeCode += 8
                            dpDeviceStatus.typeCode = typeCode
                            val valueBytes = ByteArray(1 + typeLen)
                            dpDeviceStatus.typeValue = valueBytes
                            val typeValue = dpDeviceStatus.typeValue!!
                            System.arraycopy(statusBytes, offset, typeValue, 0, dpDeviceStatus.typeValue!!.size)
                        } else {
                            // extended type code in the following byte
                            offset++
                            if (offset >= statusBytes.size || 1 + typeLen > statusBytes.size - offset) break
                            val extByte = statusBytes[offset].toInt()
                            typeCode = extByte and 255
                            typeCode += 39
                            dpDeviceStatus.typeCode = typeCode
                            val valueBytes = ByteArray(1 + typeLen)
                            dpDeviceStatus.typeValue = valueBytes
                            System.arraycopy(statusBytes, offset, dpDeviceStatus.typeValue!!, 0, dpDeviceStatus.typeValue!!.size)
                        }
                        // Skips the copied bytes: header plus typeLen in the short form, or
                        // extension byte plus typeLen in the extended form.
                        offset += typeLen + 1
                    }
                    arrayList.add(dpDeviceStatus)
                }
                // Entries whose id byte was zero are dropped only when ids are present.
                if (withDpId) {
                    val filtered = ArrayList<DpDeviceStatus>()
                    for (item in arrayList) {
                        if (item.dpId != 0) {
                            filtered.add(item)
                        }
                    }
                    return filtered
                }
            }
            return arrayList
        }
    }

    override fun toString(): String = "DpDeviceStatus(dpId=$dpId, typeCode=$typeCode, typeLen=$typeLen, typeValue=${typeValue?.contentToString()})"
}
