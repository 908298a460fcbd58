/*
 * Thin wrapper over the Material3 AlertDialog that supplies localized OK and Cancel buttons.
 */
package com.symedor.signply.presentation.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.symedor.signply.R

/** An alert dialog with a title, a body and OK / Cancel buttons. */
@Composable
fun ReusableAlertDialog(
    title: String,
    content: @Composable () -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Cancel, back and an outside tap all call onDismiss, so callers cannot tell them apart. OK
    // calls only onConfirm; the dialog stays until the caller stops showing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = content,
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
