/*
 * Renders one Material tab per title; the tab whose position matches the state's selected index is
 * highlighted, and tapping a tab sends that position back to the view model as the new selection.
 */
package com.symedor.signply.presentation.documents

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * Titles longer than two lines are cut off with an ellipsis.
 */
internal val documentTabs: @Composable (
    titles: List<String>,
    state: DocumentState,
    viewModel: DocumentViewModel
) -> Unit = { titles, state, viewModel ->
    titles.forEachIndexed { index, title ->
        Tab(
            selected = state.selectedTabIndex == index,
            onClick = { viewModel.onEvent(DocumentEvent.OnTabClick(index)) },
            text = {
                Text(
                    text = title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        )
    }
}
