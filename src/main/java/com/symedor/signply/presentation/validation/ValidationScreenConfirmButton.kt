/*
 * Draws the dialog's confirm button with the platform's OK string. Its click goes to
 * ValidationScreenConfirmButtonClick, which receives the view model and uri given here.
 */
package com.symedor.signply.presentation.validation

import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class ValidationScreenConfirmButton(
    private val viewModel: ValidationViewModel,
    private val uri: Uri,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = ValidationScreenConfirmButtonClick(viewModel, uri)) {
            Text(text = stringResource(android.R.string.ok))
        }
    }
}
