/*
 * Shows a sign-out confirmation dialog that forwards every action to the AuthViewModel as an
 * event: confirming sends SignOut, while both the No button and any dismiss request send
 * OnCloseConfirmSignOutDialog.
 */
package com.symedor.signply.presentation.account.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.symedor.signply.presentation.auth.AuthEvent
import com.symedor.signply.presentation.auth.AuthViewModel

@Composable
fun SignOutConfirmDialog(
    authViewModel: AuthViewModel
) {
    // No visibility flag is held here, so whoever composes this decides when the dialog appears
    // and disappears.
    AlertDialog(
        onDismissRequest = { authViewModel.onEvent(AuthEvent.OnCloseConfirmSignOutDialog) },
        confirmButton = {
            TextButton(onClick = { authViewModel.onEvent(AuthEvent.SignOut) }) { Text("Sí, salir") }
        },
        dismissButton = {
            TextButton(onClick = { authViewModel.onEvent(AuthEvent.OnCloseConfirmSignOutDialog) }) { Text("No") }
        },
        title = { Text("¿Cerrar sesión?") },
        text = { Text("Perderás el acceso a tu perfil y funcionalidades restringidas.") }
    )
}
