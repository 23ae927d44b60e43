/*
 * Mutable per-device upload state, matched by mid and addr; toString prints the BleSensorModel
 * label for logs.
 */
package app.util2

data class UploadRecord(
    val deviceDid: String,
    val mid: String,
    val addr: Int,
    var lastUploadTime: Long = 0,
    var uploadFlag: UploadState = UploadState.None,
) {
    override fun toString(): String {
        return "BleSensorModel(deviceDid=$deviceDid, mid=$mid, addr=$addr, lastUploadTime=$lastUploadTime, uploadFlag=$uploadFlag)"
    }
}
