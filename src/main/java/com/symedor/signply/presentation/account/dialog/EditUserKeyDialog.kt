/*
 * Shows a dialog for editing a user key: the text field displays the key held in the account
 * state, and each edit, clear, confirm or cancel is sent to the account view model as an event.
 * Nothing is stored locally, so the field only changes once the view model updates the state.
 */
package com.symedor.signply.presentation.account.dialog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable

import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel

@Composable
fun EditUserKeyDialog(
    accViewModel: AccountViewModel,
    accState: AccountState
) {
    // Tapping outside the dialog and pressing Cancel send the same dismiss event, so both are
    // handled alike.
    AlertDialog(
        onDismissRequest = {
            accViewModel.onEvent(AccountEvent.OnEditUserKeyDismissClick)
        },
        confirmButton = {
            TextButton(
                onClick = {
                    accViewModel.onEvent(AccountEvent.OnUserKeyConfirmClick)
                }
            ) {
                // The confirm event carries no text, so the key must come from the view model's
                // own state.
                Text("OK")
            }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    accViewModel.onEvent(AccountEvent.OnEditUserKeyDismissClick)
                }
            ) {
                Text("Cancel")
            }

        },
        title = {
            Text("Edit User Key")
        },
        text = {
            TextField(value = accState.editUserKeyText ,
                onValueChange = {
                    accViewModel.onEvent(AccountEvent.OnUserKeyChanged(it))
                },
                label = {
                    Text("User Key")
                },
                // Clears the entered key
                trailingIcon = {
                    IconButton(onClick = {
                        accViewModel.onEvent(AccountEvent.OnUserKeyChanged(""))
                    }){
                        // Clearing sends an empty string through the same change event as typing.
                        Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete")
                    }
                }
            )
        }
    )
}
