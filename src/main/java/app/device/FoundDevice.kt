package app.device

/** A device found while adding main devices, under the name the add-device steps import. */
typealias FoundDevice = DeviceInfo2
