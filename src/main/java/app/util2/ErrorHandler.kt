package app.util2

/** A failed upgrade request of [helper]: the error is logged under the helper's tag with the request kind. */
class ErrorHandler(private val helper: DeviceUpgradeHelper, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        Logger2.logError(helper.tag, "upgrade request $kind failed: ${(error as Throwable).message}")
    }
}
