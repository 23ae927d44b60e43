/*
 * LinkedController pairs an addr with a port and converts between that pair and a hex parameter
 * string in which each controller takes four characters: two for addr, then two for port. Parsing
 * splits the string into 4-character chunks and decodes each one with getLinkedControllerByParam.
 * Encoding joins the output of getParamByLinkedController, which the param property also calls. An
 * addr of 1 marks an empty slot, so such entries are skipped when building from modules and when
 * encoding. Only addr and port pass through a Parcel, so isVirtual comes back false.
 */
package com.lorrotor.ralnolix.bean

import android.os.Parcel
import android.os.Parcelable

data class LinkedController(
    var addr: Int = 1,
    var port: Int = 1
) : Parcelable {
    var isVirtual = false

    val param: String
        get() = getParamByLinkedController(this)

    override fun describeContents(): Int = 0

    /**
     * The write order, addr then port, must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(addr)
        dest.writeInt(port)
    }

    class Creator : Parcelable.Creator<LinkedController> {
        override fun createFromParcel(parcel: Parcel): LinkedController =
            LinkedController(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<LinkedController?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LinkedController> = Creator()

        fun getLinkedControllerByParam(param: String): LinkedController? {
            // Any input that is not exactly four characters is rejected with null rather than
            // partly parsed.
            if (param.length != 4) return null
            try {
                val linkedController = LinkedController()
                // For example, "0a03" gives addr 10 and port 3. A non-hex chunk throws
                // NumberFormatException, which is caught, and null is returned.
                linkedController.addr = param.substring(0, 2).toInt(16)
                linkedController.port = param.substring(2, 4).toInt(16)
                return linkedController
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            return null
        }

        fun getLinkedControllersByModules(list: ArrayList<ModuleBean>): ArrayList<LinkedController> {
            val controllers = ArrayList<LinkedController>()
            val size = list.size
            var i = 0
            while (i < size) {
                val moduleBean = list[i]
                if (moduleBean.addr != 1) {
                    controllers.add(LinkedController(moduleBean.addr, moduleBean.port))
                }
                i++
            }
            return controllers
        }

        fun getLinkedControllersByParam(param: String): ArrayList<LinkedController> {
            val controllers = ArrayList<LinkedController>()
            // Integer division ignores trailing characters: a 10-character string yields two
            // chunks and drops the last two. Invalid chunks are skipped without stopping the loop.
            val length = param.length / 4
            var i = 0
            while (i < length) {
                // Each controller is encoded as 4 hex characters
                val startIndex = i * 4
                val endIndex = (i + 1) * 4
                val controllerHex = param.substring(startIndex, endIndex)
                
                val linkedControllerByParam = getLinkedControllerByParam(controllerHex)
                if (linkedControllerByParam != null) {
                    controllers.add(linkedControllerByParam)
                }
                i++
            }
            return controllers
        }

        fun getParamByLinkedController(linkedController: LinkedController): String {
            if (linkedController.addr != 1) {
                var paramStr = ""
                var hexString = linkedController.addr.toString(16)
                // Values are zero-padded to two digits, so addr 5 becomes "05". Values must stay
                // within 0 to 255 for the result to keep the four-character framing.
                if (hexString.length == 1) {
                    hexString = "0" + hexString
                }
                paramStr += hexString
                // With addr 0 the port is ignored and always written as "00", so (0, 7) encodes as
                // "0000".
                if (linkedController.addr != 0) {
                    var hexPortString = linkedController.port.toString(16)
                    if (hexPortString.length == 1) {
                        hexPortString = "0" + hexPortString
                    }
                    paramStr += hexPortString
                } else {
                    paramStr += "00"
                }
                return paramStr
            }
            return ""
        }

        fun getParamByLinkedControllers(list: ArrayList<LinkedController>): String {
            var paramStr = ""
            val size = list.size
            var i = 0
            while (i < size) {
                // The output is a plain concatenation: [(10,3), (2,1)] becomes "0a030201".
                if (list[i].addr != 1) {
                    paramStr += list[i].param
                }
                i++
            }
            return paramStr
        }
    }
}
