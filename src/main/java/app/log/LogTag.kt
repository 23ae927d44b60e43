package app.log

/**
 * Small holder that presenters and helpers keep as a field; R8 merged several such holders into this
 * one class and tells them apart by kind (10, 12, 13, 14, or 0 when built without one).
 */
class LogTag(val kind: Int = 0)
