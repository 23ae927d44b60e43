/*
 * Calls one ViewFactoryHolder block method with null, chosen by kind: 0 release then
 * ViewFactoryHolder.e, 1 reset, any other update.
 */
package app.viewfactory

import androidx.compose.ui.viewinterop.ViewFactoryHolder

class ViewFactoryHolderAction(
	private val holder: ViewFactoryHolder,
	private val kind: Int,
) : () -> Unit {
	override fun invoke() {
		when (kind) {
			0 -> {
				holder.releaseBlock(null)
				ViewFactoryHolder.e(holder)
			}
			1 -> holder.resetBlock(null)
			else -> holder.updateBlock(null)
		}
	}
}
