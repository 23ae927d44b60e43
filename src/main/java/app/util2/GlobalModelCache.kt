package app.util2

/** The model tables of [GlobalModelUtils] under the name most callers use. */
typealias GlobalModelCache = GlobalModelUtils
