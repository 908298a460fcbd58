/*
 * Composable callback that draws a search-icon button; a click empties the search text and then
 * refreshes the document list through the view model.
 */
package com.symedor.signply.presentation.documents

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.symedor.signply.R

internal class ClearSearchIconButton(
    private val viewModel: DocumentViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = ClearSearchAndRefreshAction(viewModel)) {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = stringResource(id = R.string.search)
            )
        }
    }
}
