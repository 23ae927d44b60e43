package app.model

/**
 * The sub-device settings screens' model. SubDeviceParamPresenter holds one; nothing reads from it.
 */
class SubDeviceModel
