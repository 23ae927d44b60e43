/*
 * Open base class that only keeps a non-null target reference.
 */
package ui.refresh

open class ViewHolderCallback(val target: Any)
