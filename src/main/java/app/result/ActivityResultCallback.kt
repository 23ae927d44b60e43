package app.result

/** The activity-result callback the account settings launchers take: results arrive untyped. */
typealias ActivityResultCallback = androidx.activity.result.ActivityResultCallback<Any?>
