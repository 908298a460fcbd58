/*
 * Shows a dialog where the user picks one signature box type from a radio list, passing each
 * choice to the account view model. Each row reads the type being edited from AccountState, and
 * tapping a row sends OnSignatureBoxTypeChanged, so the selection lives in the view model rather
 * than in the dialog. Confirm and dismiss each send their own event, and the view model decides
 * what to keep or discard.
 */
package com.symedor.signply.presentation.account.dialog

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
import com.symedor.signply.domain.model.ValueRes
import com.symedor.signply.domain.util.Constants
import com.symedor.signply.presentation.account.AccountEvent
import com.symedor.signply.presentation.account.AccountState
import com.symedor.signply.presentation.account.AccountViewModel
import com.symedor.signply.presentation.components.ReusableAlertDialog

/**
 * The dialog keeps no state of its own and redraws from accState, so a tapped row only appears
 * selected after the view model updates editSignatureBoxType.
 */
@Composable
fun EditSignatureBoxTypeDialog(
    accViewModel: AccountViewModel,
    accState: AccountState
) {

    ReusableAlertDialog(
        title = stringResource(R.string.select_signature_box_type),
        content = {
            Column(Modifier.selectableGroup()) {
                // Each entry in SIGNATURE_BOX_TYPES gets a 56dp row, and it counts as selected
                // when it equals accState.editSignatureBoxType; if that value matches no entry, no
                // radio button is checked.
                Constants.SIGNATURE_BOX_TYPES.forEach { boxType: ValueRes ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .selectable(
                                selected = (boxType == accState.editSignatureBoxType),
                                onClick = {
                                    accViewModel.onEvent(
                                        AccountEvent.OnSignatureBoxTypeChanged(boxType)
                                    )
                                },
                                role = Role.RadioButton
                            )
                            .padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The whole row handles the selection
                        RadioButton(
                            selected = (boxType == accState.editSignatureBoxType),
                            onClick = null
                        )
                        // The label is read from the entry's string resource, so every entry must
                        // carry a valid stringRes.
                        Text(
                            text = stringResource(boxType.stringRes),
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(start = 16.dp)
                        )
                    }
                }
            }
        },
        onConfirm = {
            accViewModel.onEvent(AccountEvent.OnEditSignatureBoxTypeConfirmClick)
        },
        onDismiss = {
            accViewModel.onEvent(AccountEvent.OnEditSignatureBoxTypeDismissClick)
        },
    )

}
