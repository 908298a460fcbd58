package app.pininfo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Button component for the PIN information dialog.
 * @param onConfirm - Action to perform when the user press the button
 */
class PinInfoConfirmButton(
    private val onConfirm: () -> Unit
) {

    @Composable
    fun Content() {
        // Keyed on onConfirm, the click lambda stays the same across recompositions and is rebuilt
        // only when onConfirm changes.
        TextButton(onClick = remember(onConfirm) { { onConfirm() } }) {
            Text("Ok")
        }

    }

}
