/*
 * Draws an icon button for the password field's trailing slot; tapping it sends an empty password
 * to the view model.
 */
package com.symedor.signply.presentation.validation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ValidationScreenClearIcon(
    private val viewModel: ValidationViewModel,
) {
    @Composable
    operator fun invoke() {
        // The handler object is itself the click callback, since it implements Function0.
        IconButton(onClick = ValidationScreenClearPassword(viewModel)) {
            Icon(imageVector = Icons.Default.Clear, contentDescription = null)
        }
    }
}
