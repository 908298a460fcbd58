/*
 * Renders the password field, routing edits through ValidationScreenPasswordChanged, with
 * ValidationScreenClearIcon as the trailing icon.
 */
package com.symedor.signply.presentation.validation

import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable

internal class ValidationScreenPasswordField(
    private val state: ValidationState,
    private val viewModel: ValidationViewModel,
) {
    @Composable
    operator fun invoke() {
        // The value comes only from state, so an edit shows only once a state with the new
        // passwordText reaches this field.
        TextField(value = state.passwordText,
            onValueChange = ValidationScreenPasswordChanged(viewModel),
            label = { Text(text = "Password") },
            trailingIcon = { ValidationScreenClearIcon(viewModel)() })
    }
}
