/*
 * Callback that does nothing, for places that need a no-argument action.
 */
package com.symedor.signply.presentation.documents

internal object NoOpAction : () -> Unit {
    override fun invoke() { }
}
