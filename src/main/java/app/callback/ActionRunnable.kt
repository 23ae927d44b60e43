package app.callback

/**
 * The pick listener of the chart page's WebSelectDialog (ChartWebJsBridge.openSelect): the handler a
 * picked row goes to (a ChartWebActionHandler) and the builder whose dialog then closes. UrlSelectAction
 * reads both when a row is tapped.
 */
class ActionRunnable<C, B>(val kind: Int, val callback: C, val dialogBuilder: B, val flag: Boolean)
