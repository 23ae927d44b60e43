package app.sync

/**
 * The monitor that guards building and swapping the shared DatabaseHelper.
 */
class DatabaseLock
