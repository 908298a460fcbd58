/*
 * Shows the confirm button of the delete-all-documents prompt, labelled with the shared delete
 * text.
 */
package com.symedor.signply.presentation.general

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.symedor.signply.R
import com.symedor.signply.presentation.documents.DocumentViewModel

@Composable
internal fun GeneralDeleteConfirmButton(
    viewModel: GeneralViewModel,
    documentViewModel: DocumentViewModel
) {
    TextButton(
        onClick = GeneralDeleteConfirmClick(viewModel, documentViewModel)
    ) {
        Text(stringResource(R.string.common_delete))
    }
}
