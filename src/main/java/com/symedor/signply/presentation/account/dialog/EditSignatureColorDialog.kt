/*
 * Shows the signature color options as a single-choice radio list inside a reusable alert dialog.
 * Which option is checked is read from accState.editSignatureColor. Tapping a row sends
 * OnSignatureColorChanged with that option to the view model. Confirm and dismiss each send their
 * own event. The dialog keeps no state of its own, so the checked option only moves after the view
 * model updates the state and the dialog recomposes.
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
 * Nothing here removes the dialog from composition, so whether it closes depends on how the view
 * model handles the confirm and dismiss events.
 */
@Composable
fun EditSignatureColorDialog(
    accViewModel: AccountViewModel,
    accState: AccountState,
) {

    ReusableAlertDialog(
        title = stringResource(R.string.select_signature_color),
        content = {
            Column(
                modifier = Modifier.selectableGroup(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each entry in SIGNATURE_COLOR_TYPES becomes one full-width row, and the
                // selectable modifier makes the whole row the tap target. Selection is decided
                // with ==, so if no entry equals editSignatureColor, no button is checked.
                Constants.SIGNATURE_COLOR_TYPES.forEach { item ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .selectable(
                                selected = (item == accState.editSignatureColor),
                                role = Role.RadioButton,
                                onClick = {
                                    accViewModel.onEvent(AccountEvent.OnSignatureColorChanged(item))
                                }
                            )
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null so the button handles no taps itself; the row's
                        // selectable handles them, which keeps a single click target and sends one
                        // event per tap.
                        RadioButton(
                            selected = (item == accState.editSignatureColor),
                            onClick = null
                        )
                        // The label comes from the option's own string resource.
                        Text(
                            text = stringResource(item.stringRes),
                            modifier = Modifier.padding(start = 16.dp),
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        },
        onConfirm = {
            accViewModel.onEvent(AccountEvent.OnEditSignatureColorConfirmClick)
        },
        onDismiss = {
            accViewModel.onEvent(AccountEvent.OnEditSignatureColorDismissClick)
        }
    )

}
