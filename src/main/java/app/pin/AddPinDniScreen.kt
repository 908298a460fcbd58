/*
 * Shows the PIN-entry screen inside a Scaffold and passes the state, the event callback and the
 * Scaffold's padding on to AddPinDniContent. The password-visibility flag is remembered here, so
 * it survives recomposition and starts hidden.
 */
package app.pin

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddPinDniScreen(state: SignplySdkDniState, onEvent: (ViewEvent) -> Unit) {
    val context = LocalContext.current
    val passwordVisible = remember { mutableStateOf(false) }
    val handler = LocalUriHandler.current
    Scaffold { paddingValues ->
        AddPinDniContent(
            state, onEvent, passwordVisible, context, handler, paddingValues
        )
    }
}
