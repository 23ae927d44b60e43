/*
 * Declares an empty singleton object.
 */
package app.util2

object PlanSetStore
