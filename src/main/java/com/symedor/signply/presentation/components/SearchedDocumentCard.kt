/*
 * Draws a full-width card that labels the current search and offers a close button. Clearing the
 * filter is left to the caller through onClear.
 */
package com.symedor.signply.presentation.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.symedor.signply.R

/** Shows the text the list is filtered by, with a button that clears it. */
@Composable
fun SearchedDocumentCard(searchedText: String, onClear: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Example: with searchedText "invoice", the card reads the localized search label
            // followed by ": invoice". weight(1f) gives the text all the width the button does not
            // use.
            Text(
                text = stringResource(R.string.search) + ": " + searchedText,
                modifier = Modifier.weight(1f).padding(start = 16.dp)
            )
            // The button only reports the click; the text stays until the caller passes a new
            // searchedText.
            IconButton(onClick = onClear) { Icon(Icons.Filled.Close, contentDescription = null) }
        }
    }
}
