/*
 * Presents the action-after-signing choice as a confirm/dismiss dialog of radio rows, one per
 * entry in Constants.ACTION_AFTER_SIGNING_TYPES. The dialog keeps no state of its own: which row
 * is marked comes from accState.editActionAfterSigning, and every user action goes to the view
 * model as an AccountEvent. A tap therefore changes the mark only after the caller recomposes with
 * a state that reflects the event. Confirm and dismiss each send their own event, which leaves any
 * saving or closing to the view model.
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

@Composable
fun EditActionAfterSignignDialog(accViewModel: AccountViewModel, accState: AccountState){
    ReusableAlertDialog(
        title = stringResource(R.string.select_action_after_signing),
        content = {
            Column(
                Modifier.selectableGroup(),
                Arrangement.Top,
                Alignment.Start
            ) {
                // Each row is selectable with the radio-button role inside a selectableGroup, so
                // the whole 56dp row is the tap target and accessibility services read the list as
                // one radio group.
                Constants.ACTION_AFTER_SIGNING_TYPES.forEach { actionAfterSigning ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .selectable(
                                selected = (actionAfterSigning == accState.editActionAfterSigning),
                                onClick = {
                                    accViewModel.onEvent(AccountEvent.OnActionAfterSigningChanged(actionAfterSigning))
                                },
                                role = Role.RadioButton
                            )
                            .padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // onClick is null because the row's selectable modifier already handles
                        // the tap, and the button only mirrors the same equality test.
                        RadioButton(
                            selected = (actionAfterSigning == accState.editActionAfterSigning),
                            onClick = null
                        )
                        // The label comes from the option's own string resource.
                        Text(
                            text = stringResource(actionAfterSigning.stringRes),
                            modifier = Modifier.padding(start = 16.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        },
        onConfirm = {
            accViewModel.onEvent(AccountEvent.OnEditActionAfterSigningConfirmClick)
        },
        onDismiss = {
            accViewModel.onEvent(AccountEvent.OnEditActionAfterSigningDismissClick)
        }
    )
}
