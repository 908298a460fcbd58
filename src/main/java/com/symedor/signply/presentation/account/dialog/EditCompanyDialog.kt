/*
 * Shows a confirm/cancel dialog for editing a company name and turns each user action into an
 * AccountEvent sent to the AccountViewModel. The dialog keeps no state of its own: the field
 * displays accState.editCompanyText, so edits only appear once the view model updates that state
 * and the caller recomposes with it.
 */
package com.symedor.signply.presentation.account.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel

@Composable
fun EditCompanyDialog(accViewModel: AccountViewModel, accState: AccountState) {
    AlertDialog(
        onDismissRequest = { accViewModel.onEvent(AccountEvent.OnEditCompanyDismissClick) },
        confirmButton = {
            TextButton(onClick = { accViewModel.onEvent(AccountEvent.OnEditCompanyConfirmClick) })
            {
                Text(text = "Confirm".uppercase())
            }
        },
        dismissButton = {
            TextButton(onClick = { accViewModel.onEvent(AccountEvent.OnEditCompanyDismissClick) })
            {
                Text(text = "Cancel".uppercase())
            }
        },
        title = { Text(text = "Change Company") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The field's value comes from the state, so typed text shows only if
                // OnCompanyChanged updates editCompanyText.
                TextField(
                    value = accState.editCompanyText,
                    onValueChange = { accViewModel.onEvent(AccountEvent.OnCompanyChanged(it)) },
                    label = { Text(text = "Company") }
                )
            }
        }
    )
}
