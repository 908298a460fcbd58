package com.symedor.signply.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.symedor.signply.R

/** Shows the mode a click switches to: the list icon in grid mode, the grid icon in list mode. */
@Composable
fun GridListToggleButton(gridMode: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(
            imageVector = if (gridMode) Icons.AutoMirrored.Filled.List else Icons.Filled.GridView,
            contentDescription = stringResource(if (gridMode) R.string.list_mode else R.string.grid_mode)
        )
    }
}
