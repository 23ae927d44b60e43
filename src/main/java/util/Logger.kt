package util

/** The app log (app.util2.Logger2) under the name some callers use. */
typealias Logger = app.util2.Logger2
