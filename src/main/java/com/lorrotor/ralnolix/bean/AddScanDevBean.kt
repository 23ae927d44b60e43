/*
 * Describes one device found while scanning to add devices, and converts it to and from three
 * forms. toParam writes a compact text entry used inside the Wi-Fi add report. writeToParcel and
 * the Parcel constructor move it between Android components. fromErrParam builds a failed-scan
 * entry from a binary error packet, using GlobalModelCache to turn a numeric model code into a
 * model name.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable
import app.util2.GlobalModelCache
import app.util2.Logger2
import java.nio.ByteBuffer
import java.nio.ByteOrder

data class AddScanDevBean(
    val model: String,
    val iotId: String,
    var scanType: Int = 0,
    var scanSuc: Boolean = false,
    var errCode: Int = 0,
    var errValue: Int? = null  //扫码错误提示的value
) : Parcelable {
    /**
     * Builds "{model,scanType,success,errCode(errValue)}", with the model code in place of the
     * name when the cache knows the model; e.g. code 7, scanType 1, scanSuc false, errCode 3,
     * errValue 5 gives "{7,1,0,3(5)}", and with errValue null the "(5)" part is left out.
     */
    fun toParam(): String {
        val deviceModel = GlobalModelCache.utils.findModelByModelName(model)
        // Elvis binds looser than +, so when no model is found the fallback is just the model name
        // itself.
        val deliverModel = deviceModel?.let { "${it.modelCode}" } ?: "" + model
        var value = "$deliverModel,${scanType}"
        value += ",${if (scanSuc) 1 else 0}"
        value += ",${errCode}"
        value += if (errValue != null) "(${errValue})" else ""
        return "{${value}}"
    }

    override fun toString(): String {
        return "AddScanDevBean(model=$model, iotId=$iotId, scanType=$scanType, scanSuc=$scanSuc, errCode=$errCode, errValue=$errValue)"
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; errValue comes as a presence
     * flag, then the value only when the flag is non-zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()

    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(model)
        parcel.writeString(iotId)
        parcel.writeInt(scanType)
        parcel.writeInt(if (scanSuc) 1 else 0)
        parcel.writeInt(errCode)
        // The 0/1 flag lets a null errValue survive the round trip, since a bare Int cannot carry
        // null.
        if (errValue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(errValue!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddScanDevBean> {
            override fun createFromParcel(parcel: Parcel): AddScanDevBean {
                return AddScanDevBean(parcel)
            }

            override fun newArray(size: Int): Array<AddScanDevBean?> {
                return arrayOfNulls(size)
            }
        }

        // 格式: 0x12, 长度+iotId, 长度+model, 长度+errCode(小端), 长度+errValue(小端)
        fun fromErrParam(bytes: ByteArray): AddScanDevBean? {
            // Returns null when the packet is empty, does not start with 0x12, or any declared
            // length runs past the end of the array.
            var index = 0;
            var bytesLen = bytes.size;
            if (bytesLen == 0 || bytes[index++] != (0x12).toByte()) return null
            // The first length-prefixed field is read into iotId, not into the model.
            val modelLen = bytes[index++]
            if (bytesLen - index < modelLen) {
                return null
            }
            var src = ByteArray(modelLen.toInt())
            System.arraycopy(bytes, index, src, 0, modelLen.toInt())
            var iotId = String(src, Charsets.UTF_8).also {
                index += modelLen.toInt();
            }
            val modelNameLength = bytes[index++]
            if (modelNameLength < 0 || bytesLen - index < modelNameLength) {
                return null
            }
            var modelName = ""
            if (modelNameLength > 0) {
                src = ByteArray(modelNameLength.toInt())
                System.arraycopy(bytes, index, src, 0, modelNameLength.toInt())
                val tempModelName = String(src, Charsets.UTF_8)
                // A name starting with "#" is a numeric model code; every "#" is removed and the
                // rest is parsed and looked up. A parse failure or an unknown code is logged and
                // leaves modelName empty, so the check below returns null.
                if (tempModelName.startsWith("#")) {
                    try {
                        val m = tempModelName.replace("#", "").toInt()
                        modelName = GlobalModelCache.utils.findAndBindModelCode(m)?.model ?: ""
                    } catch (e: Exception) {
                        Logger2.instance.logError("FoundDevice", e.stackTraceToString())
                    }
                } else {
                    modelName = tempModelName
                }
                index += modelNameLength;
            }

            val errCodeLen = bytes[index++]
            // No model name, whether from a zero length or a failed lookup, rejects the whole
            // packet.
            if (errCodeLen < 0 || bytesLen - index < errCodeLen || modelName.isEmpty()) {
                return null
            }

            var errCode = 0
            if (errCodeLen > 0) {
                src = ByteArray(errCodeLen.toInt())
                System.arraycopy(bytes, index, src, 0, errCodeLen.toInt())
                val len = 8
                val copyLen = if (len < errCodeLen.toInt()) {
                    len
                } else {
                    errCodeLen.toInt()
                }
                // Bytes go into at least 8 zeroed bytes and are read as a little-endian long; e.g.
                // bytes 01 02 become 0x0201 = 513, and for lengths over 8 only the first 8 bytes
                // count.
                var cn = ByteArray(if(errCodeLen<len) len else errCodeLen.toInt())
                (0..<cn.size).forEach {
                    cn[it] = 0
                }
                (0..<errCodeLen).forEach {
                    if (it < copyLen) {
                        cn[it] = src[it]
                    }
                }
                val bb = ByteBuffer.wrap(cn)
                bb.order(ByteOrder.LITTLE_ENDIAN) // Java默认是大端序
                // toInt keeps only the low 32 bits of the decoded long.
                errCode = bb.long.toInt()
                Logger2.instance.logError("TAG", "bytes:${bytes[0]},tempErrCode:${errCode}")
                index += errCodeLen
            }


            var errValue: Int? = null
            // The trailing errValue is optional; it is decoded only when the errCode field was
            // non-empty and enough bytes remain.
            if (bytes.size > index) {
                val errValueLen = bytes[index++]
                if (errCodeLen > 0 && bytesLen - index >= errValueLen) {
                    src = ByteArray(errValueLen.toInt())
                    System.arraycopy(bytes, index, src, 0, errValueLen.toInt())
                    val len = 8
                    val copyLen = if (len < errValueLen.toInt()) {
                        len
                    } else {
                        errValueLen.toInt()
                    }
                    val cn =
                        ByteArray(if (errValueLen >= 8) errValueLen.toInt() else len)
                    (0..<cn.size).forEach {
                        cn[it] = 0
                    }
                    (0..<errValueLen).forEach {
                        if (it < copyLen) {
                            cn[it] = src[it]
                        }
                    }
                    val bb = ByteBuffer.wrap(cn)
                    bb.order(ByteOrder.LITTLE_ENDIAN) // Java默认是大端序
                    errValue = bb.long.toInt()
                    Logger2.instance.logError("TAG", "bytes:${bytes[0]},tempErrValue:${errValue}")
                }

            }

            // Parsed packets always become scanType 1 with scanSuc false.
            return AddScanDevBean(modelName, iotId, 1, false, errCode, errValue)
        }

    }
}
