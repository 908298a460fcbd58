/*
 * Shows a dialog for editing the signature custom text and whether it is required when signing.
 * The dialog holds no state of its own. Every displayed value is read from AccountState, and every
 * user action is sent to AccountViewModel.onEvent as an AccountEvent. Changes only appear once the
 * view model updates the state and the dialog recomposes.
 */
package com.symedor.signply.presentation.account.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.symedor.signply.R
import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel

/**
 * The dialog is shown as long as the caller composes it, so closing it depends on how the view
 * model handles the confirm and dismiss events.
 */
@Composable
fun EditCustomTextDialog(accViewModel: AccountViewModel, accState: AccountState) {
    // A back press or a tap outside the dialog sends the same dismiss event as the Cancel button,
    // so both paths behave the same.
    AlertDialog(onDismissRequest = { accViewModel.onEvent(AccountEvent.OnEditSignatureCustomTextDismissClick) }, confirmButton = {
        TextButton(onClick = { accViewModel.onEvent(AccountEvent.OnEditSignatureCustomTextConfirmClick) }) {
            // Confirm carries no text, so the view model must already hold the edited text from
            // the earlier change events.
            Text(stringResource(R.string.ok))
        }
    }, dismissButton = {
        TextButton(onClick = { accViewModel.onEvent(AccountEvent.OnEditSignatureCustomTextDismissClick) }) {
            Text(stringResource(R.string.cancel))
        }
    }, title = {
    }, text = {
        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The field is controlled. If the view model does not write each
            // OnSignatureCustomTextChanged value back into editSignatureCustomText, typed
            // characters will not appear. The trailing icon clears the field by sending an empty
            // string through the same event.
            TextField(
                value = accState.editSignatureCustomText,
                onValueChange = { accViewModel.onEvent(AccountEvent.OnSignatureCustomTextChanged(it)) },
                label = {
                },
                trailingIcon = {
                    // Clears the custom text
                    IconButton(onClick = {
                        accViewModel.onEvent(
                            AccountEvent.OnSignatureCustomTextChanged(
                                ""
                            )
                        )
                    }) {

                    }
                }
            )
            Row(
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.require_when_signing),
                    modifier = Modifier.padding(8.dp)
                )
                // The switch is controlled the same way. Tapping it from off to on sends true,
                // which must be stored in editRequestSignatureCustomText for the switch to move.
                Switch(
                    checked = accState.editRequestSignatureCustomText,
                    onCheckedChange = {
                        accViewModel.onEvent(
                            AccountEvent.OnSignatureRequestCustomTextChanged(
                                it
                            )
                        )
                    })
            }
        }
    })
}
