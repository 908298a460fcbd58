/*
 * Clears the password by sending an empty-text change event to the view model.
 */
package com.symedor.signply.presentation.validation

internal class ValidationScreenClearPassword(
    private val viewModel: ValidationViewModel,
) : Function0<Unit> {
    override fun invoke(): Unit {
        viewModel.onEvent(ValidationEvent.OnPasswordTextChanged(""))
    }
}
