package app.util2

/** Where a BLE sensor's history upload stands in the upload queue. */
enum class UploadState {
    None, Wait, Start, NeedUpload, Suc, Error, ConnFail
}
