package app.model

/**
 * The sub-device settings screens' model. SubDevicePresenter9 holds one; nothing reads from it.
 */
class SubDeviceModel
