package app.callbacks

import app.callback.Callback2

/**
 * Completion step of a device page's firmware-upgrade check (DeviceUpgradeHelper.requestUpgrade).
 * The pages that pass it need nothing after the check, so every kind returns Unit.
 */
class DeviceCallback(val kind: Int) : Callback2 {
    override fun invoke(): Any? = Unit
}
