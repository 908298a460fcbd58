/*
 * Wraps the NFC warning in a full-width card with a fixed container color. A single shared
 * instance is created once in the companion object and reused wherever the card is shown.
 */
package app.pininfo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class PinInfoCard {

    companion object {
        val Instance = PinInfoCard()
    }

    @Composable
    fun LazyItemScope.Content() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE)),
        ) {
            // Card's content lambda runs in a ColumnScope, which is the receiver that the
            // warning's Content extension requires.
            with(PinInfoNfcWarning.Instance) { Content() }
        }
    }
}
