/*
 * Provides stateless pieces of the home screen: the plan and signature cards, the shortcut cards,
 * section headers, an empty state with a button, an error dialog and a row of action buttons. Each
 * piece takes its data as parameters and reports taps through callbacks, so the caller decides
 * what a tap does. QuickAction pairs a label with an icon. The shortcut cards and the action
 * buttons both read the Sign and Validate labels from it, so changing a label there changes every
 * place that shows it.
 */
package com.symedor.signply.presentation.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.symedor.signply.R

/** The home screen's shortcuts. */
sealed class QuickAction(val label: String, val icon: ImageVector) {
    /**
     * The label is a literal string, not a string resource; QuickActions and HomeScreenActions
     * show it as is.
     */
    data object Sign : QuickAction("Firmar", Icons.Filled.Draw)
    data object Validate : QuickAction("Validar", Icons.Filled.VerifiedUser)
}

/** Plan and remaining signatures; tapping the signatures card starts signing. */
@Composable
internal fun StatsRow(isFree: Boolean, availableSignatures: Int, onActionClick: (QuickAction) -> Unit) {
    // Both cards have weight 1f, so they split the row's width equally after the 12 dp gap.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
        Card(modifier = Modifier.weight(1f)) {
            Text(
                stringResource(if (isFree) R.string.free_plan else R.string.premium_plan),
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.titleMedium
            )
        }
        // Only this card is clickable. Its tap reports QuickAction.Sign, the same value the Sign
        // shortcut sends, so the caller cannot tell the two apart.
        Card(modifier = Modifier.weight(1f), onClick = { onActionClick(QuickAction.Sign) }) {
            // On a free plan the count is passed as a string argument, so 3 becomes "3". A premium
            // plan ignores availableSignatures and passes the infinity sign to the unlimited text.
            Text(
                if (isFree) stringResource(R.string.available_signatures, availableSignatures.toString())
                else stringResource(R.string.unlimited_signatures, "∞"),
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

@Composable
internal fun QuickActions(onActionClick: (QuickAction) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
        // List order sets card order: Sign on the left, Validate on the right. Each card reports
        // the action it was built from.
        listOf(QuickAction.Sign, QuickAction.Validate).forEach { action ->
            ElevatedCard(modifier = Modifier.weight(1f), onClick = { onActionClick(action) }) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                ) {
                    // The icon has no content description; the label under it carries the meaning.
                    Icon(action.icon, contentDescription = null)
                    Text(action.label)
                }
            }
        }
    }
}

/**
 * The title takes all the width the trailing slot leaves, so a long title wraps instead of pushing
 * the trailing content off the row. The caller's modifier is applied first, and 8 dp of bottom
 * padding is added after it.
 */
@Composable
internal fun SectionHeader(title: String, modifier: Modifier, trailing: (@Composable () -> Unit)?) {
    Row(modifier = modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleLarge
        )
        // A null trailing slot leaves the row with only the title.
        trailing?.invoke()
    }
}

/**
 * Stacks the title, the message and a button, all centered. The button shows buttonLabel and only
 * calls onClick.
 */
@Composable
internal fun EmptyStateWithAction(title: String, message: String, buttonLabel: String, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(16.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(message, style = MaterialTheme.typography.bodyMedium)
        Button(onClick = onClick, modifier = Modifier.padding(top = 8.dp)) { Text(buttonLabel) }
    }
}

/**
 * Tapping outside the dialog and pressing OK both call onDismiss, so the caller's hiding logic
 * runs either way.
 */
@Composable
internal fun ErrorDialog(msg: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(msg) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) } }
    )
}

/** The home screen's three actions: pick a document, validate one, scan one. */
@Composable
internal fun HomeScreenActions(
    onPickDocumentClick: () -> Unit,
    onValidateAuthenticityClick: () -> Unit,
    onScanDocumentClick: () -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
        // These buttons reuse the QuickAction labels, so they read the same as the shortcut cards.
        // All three buttons share the row equally.
        Button(onClick = onPickDocumentClick, modifier = Modifier.weight(1f)) { Text(QuickAction.Sign.label) }
        Button(onClick = onValidateAuthenticityClick, modifier = Modifier.weight(1f)) { Text(QuickAction.Validate.label) }
        // The scan button shows only an icon, with no text and no content description.
        Button(onClick = onScanDocumentClick, modifier = Modifier.weight(1f)) {
            Icon(Icons.Filled.DocumentScanner, contentDescription = null)
        }
    }
}
