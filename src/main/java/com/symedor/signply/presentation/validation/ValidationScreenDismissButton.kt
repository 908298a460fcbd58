/*
 * Draws the dialog's cancel button with the platform's Cancel string. Tapping it runs
 * ValidationScreenDismissClick, which tells the view model the dialog closed and then calls
 * onDismiss.
 */
package com.symedor.signply.presentation.validation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class ValidationScreenDismissButton(
    private val viewModel: ValidationViewModel,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = ValidationScreenDismissClick(viewModel, onDismiss)) {
            Text(text = stringResource(android.R.string.cancel))
        }
    }
}
