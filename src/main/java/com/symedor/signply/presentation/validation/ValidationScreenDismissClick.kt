/*
 * Handles cancel by first sending the close-dialog event to the view model, then running the
 * caller's onDismiss callback.
 */
package com.symedor.signply.presentation.validation

internal class ValidationScreenDismissClick(
    private val viewModel: ValidationViewModel,
    private val onDismiss: () -> Unit,
) : Function0<Unit> {
    override fun invoke(): Unit {
        viewModel.onEvent(ValidationEvent.OnClosePasswordDialog)
        onDismiss()
    }
}
