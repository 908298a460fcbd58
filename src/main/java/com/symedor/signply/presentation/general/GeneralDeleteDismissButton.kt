/*
 * Shows the cancel button of the delete-all-documents prompt; clicking it sends the dismiss event
 * to the general view model, and no document refresh is requested.
 */
package com.symedor.signply.presentation.general

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.symedor.signply.R

@Composable
internal fun GeneralDeleteDismissButton(viewModel: GeneralViewModel) {
    TextButton(
        onClick = GeneralDeleteDismissFromButtonClick(viewModel)
    ) { Text(stringResource(R.string.common_cancel)) }
}
