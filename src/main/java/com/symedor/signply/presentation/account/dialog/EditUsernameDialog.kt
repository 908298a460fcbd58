/*
 * Shows an account dialog whose two text fields display the name and surname held in AccountState.
 * Every keystroke and click is forwarded to AccountViewModel as an AccountEvent, and no text is
 * kept locally, so the inputs change only when the view model updates the state passed back in.
 */
package com.symedor.signply.presentation.account.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.symedor.signply.domain.model.User
import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel

@Composable
fun EditUsernameDialog(
    user: User,
    accViewModel: AccountViewModel,
    accState: AccountState
){
    // Tapping outside or pressing back sends the same dismiss event as Cancel. The confirm event
    // carries no text, so the view model receives edits only through the earlier change events.
    AlertDialog(
        onDismissRequest = {
            accViewModel.onEvent(AccountEvent.OnEditUsernameDismissClick)
        },
        confirmButton = {
            TextButton(
                onClick = { accViewModel.onEvent(AccountEvent.OnEditUsernameConfirmClick) }
            ) {
                Text("Edit")
            }
        },
        dismissButton = {
            TextButton(
                onClick = { accViewModel.onEvent(AccountEvent.OnEditUsernameDismissClick) }
            ) {
                Text("Cancel")
            }
        },
        title = {
            Text("Edit username")
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                // Each keystroke is sent as OnUsernameChanged and appears once the new
                // editUsernameText returns in accState.
                TextField(
                    value = accState.editUsernameText,
                    onValueChange = {accViewModel.onEvent(AccountEvent.OnUsernameChanged(it))},
                    label = { Text("Name") }
                )

                TextField(
                    value = accState.editSurnameText,
                    onValueChange = {accViewModel.onEvent(AccountEvent.OnSurnameChanged(it))},
                    label = { Text("Surname") }
                )

                // The user parameter is used only here, passed whole in OnUserKeyClick.
                TextButton(
                    onClick = {accViewModel.onEvent(AccountEvent.OnUserKeyClick(user))}
                ){
                    Text("Forgot your Password")
                }
            }
        },
    )

}
