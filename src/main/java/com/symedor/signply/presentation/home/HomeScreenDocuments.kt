/*
 * Shows a home-screen preview of documents from DocumentViewModel: a title row whose button hands
 * control back to the caller, then a bordered card listing the first maxItems documents of the
 * view model's state. On first composition it asks the view model to refresh, and the card is
 * rebuilt from whatever documents the state then holds. Each row reports taps to the view model as
 * events, either for the item's action menu or to open the file through a content URI built from
 * its path.
 */
package com.symedor.signply.presentation.home

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.symedor.signply.R
import com.symedor.signply.presentation.documents.DocumentEvent
import com.symedor.signply.presentation.documents.DocumentViewModel
import java.io.File

@Composable
fun HomeScreenDocuments(
    maxItems: Int,
    viewModel: DocumentViewModel,
    onShowAllClick: () -> Unit
) {
    val state = viewModel.state.value
    val context = LocalContext.current

    // The constant Unit key runs the refresh once when this enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onEvent(DocumentEvent.RefreshDocuments)
    }

    // Title Row
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(R.string.latest_documents),
            style = MaterialTheme.typography.titleMedium,
        )
        // The weighted spacer takes the leftover width, pushing the button to the row's end.
        Spacer(modifier = Modifier.weight(1f))
        TextButton(
            onClick = { onShowAllClick() }
        ) {
            Text(
                "All",
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }

    // Document Card
    Column(
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
    ) {
        // Capping at the list size keeps the indexing below in range; with 2 documents and
        // maxItems 5 only 2 rows are drawn, and an empty list leaves just the bordered card.
        val itemsToShow = minOf(state.documents.size, maxItems)

        for (i in 0 until itemsToShow) {
            val document = state.documents[i]
            HomeScreenDocumentItem(
                document = document,
                onMoreClick = {
                    viewModel.onEvent(
                        DocumentEvent.OnActionDocumentClick(document)
                    )
                },
                modifier = Modifier.clickable {
                    // The URI is built on tap; the authority must match a FileProvider declared
                    // for this package, and a path outside its configured directories makes
                    // getUriForFile throw.
                    viewModel.onEvent(
                        DocumentEvent.OnPickedDocument(
                            uri = FileProvider.getUriForFile(
                                context,
                                context.packageName + ".fileprovider",
                                File(document.path)
                            )
                        )
                    )
                }
            )
            // Dividers go only between rows; with 3 items they follow indexes 0 and 1.
            if (i != itemsToShow - 1) {
                HorizontalDivider(
                    thickness = 1.dp,
                    color = Color.Gray
                )
            }
        }
    }
}
