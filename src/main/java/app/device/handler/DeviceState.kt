package app.device.handler

/** Transfer progress of one sub device, in the order it moves through; callers compare by that order. */
enum class DeviceState { WAIT, ADDING, ADDING2, ADDING3, ADDING4, ADD_SUC, ADD_FAIL }
