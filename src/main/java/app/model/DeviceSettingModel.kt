package app.model

/**
 * The device settings screen's model. DeviceSettingPresenter holds one; its handlers only check
 * that it is there before saving a device.
 */
class DeviceSettingModel
