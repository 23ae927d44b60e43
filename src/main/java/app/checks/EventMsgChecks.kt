package app.checks

/** The event-bus message checks imported under this name are app.bundle.BundleUtils's. */
typealias EventMsgChecks = app.bundle.BundleUtils
