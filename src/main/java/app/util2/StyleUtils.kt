package app.util2

/** The UI-config styles of app.util3.ViewUtils under the name some callers use. */
typealias StyleUtils = app.util3.ViewUtils
