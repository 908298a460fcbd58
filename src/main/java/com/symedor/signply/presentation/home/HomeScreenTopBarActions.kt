/*
 * Renders top-bar actions from a DocumentState snapshot. A Wi-Fi warning button appears only when
 * the state reports no internet connection. Clicking it sends the view model an event that carries
 * the context.
 */
package com.symedor.signply.presentation.home

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SignalWifiBad
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentState
import com.symedor.signply.presentation.documents.DocumentViewModel

class HomeScreenTopBarActions(
    private val state: DocumentState,
    private val viewModel: DocumentViewModel,
    private val context: Context
) {
    @Composable
    fun RowScope.Content() {
        // Connectivity is read from the state given at construction. A change therefore shows only
        // after a new instance is composed with fresh state, and while connected the row gets
        // nothing.
        if (!state.hasInternetConnection) {
            IconButton(
                onClick = {
                    viewModel.onEvent(
                        DocumentEvent.OnNoInternetConnectionClick(context)
                    )
                }
            ) {
                Icon(
                    imageVector = Icons.Outlined.SignalWifiBad,
                    contentDescription = null
                )
            }
        }
    }
}
