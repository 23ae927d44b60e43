package views

/** Tag of the log lines written when a view is looked up by its resource name. */
object ViewLookup {
    const val TAG = "ViewLookup"
}
