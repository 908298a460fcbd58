/*
 * Shows an alert dialog that lists the signature thickness options as a single-choice radio list
 * and reports each user action to the account view model as an event. The dialog keeps no state of
 * its own: the checked row comes from accState.editSignatureThickness, so a tap shows up only
 * after the view model handles OnSignatureThicknessChanged and a new state is passed back in.
 * Confirm and dismiss each send their own event.
 */
package com.symedor.signply.presentation.account.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.symedor.signply.R
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel
import com.symedor.signply.presentation.components.ReusableAlertDialog

/**
 * Recomposes whenever accState changes, which is how a new selection becomes visible.
 */
@Composable
fun EditSignatureThicknessDialog(
    accViewModel: AccountViewModel,
    accState: AccountState
) {
    // Confirm and dismiss only send events, so the view model decides what to do with the pending
    // thickness.
    ReusableAlertDialog(
        title = stringResource(id = R.string.select_signature_thickness),
        content = {
            Column(
                modifier = Modifier.selectableGroup(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each entry in Constants.SIGNATURE_THICKNESS_TYPES becomes one 56dp row. The
                // selectable modifier with Role.RadioButton, inside a Column marked
                // selectableGroup, lets accessibility services treat the rows as one choice group.
                // The row counts as selected when its entry equals the current edit value.
                Constants.SIGNATURE_THICKNESS_TYPES.forEach { res ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .selectable(
                                selected = (res == accState.editSignatureThickness),
                                onClick = {
                                    accViewModel.onEvent(
                                        event = AccountEvent.OnSignatureThicknessChanged(
                                            signatureThickness = res
                                        )
                                    )
                                },
                                role = Role.RadioButton
                            )
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null because the row's selectable modifier already handles
                        // the tap, so there is only one click target.
                        RadioButton(
                            selected = (res == accState.editSignatureThickness),
                            onClick = null
                        )
                        // The label is read from the option's own stringRes.
                        Text(
                            text = stringResource(res.stringRes),
                            modifier = Modifier.padding(start = 16.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        },
        onConfirm = {
            accViewModel.onEvent(event = AccountEvent.OnEditSignatureThicknessConfirmClick)
        },
        onDismiss = {
            accViewModel.onEvent(event = AccountEvent.OnEditSignatureThicknessDismissClick)
        }
    )
}
