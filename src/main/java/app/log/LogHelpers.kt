package app.log

/** The labelled-log helper (logging.LogHelper) under the name some callers use. */
typealias LogHelpers = logging.LogHelper
