/*
 * Shows an alert dialog with empty slots and a no-op dismiss request, so it stays until its caller
 * stops composing it.
 */
package com.symedor.signply.presentation.common

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable

@Composable
fun ConvertingDialog() {
    AlertDialog(
        onDismissRequest = { },
        confirmButton = { },
        dismissButton = { },
        title = { },
        text = { }
    )
}
