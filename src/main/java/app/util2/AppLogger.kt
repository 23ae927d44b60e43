package app.util2

/** The app log under the name some callers use. */
typealias AppLogger = Logger2
