/*
 * Forwards each new password text from the field to the view model as a text-changed event.
 */
package com.symedor.signply.presentation.validation

internal class ValidationScreenPasswordChanged(
    private val viewModel: ValidationViewModel,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        viewModel.onEvent(ValidationEvent.OnPasswordTextChanged(text))
    }
}
