/*
 * Thin entry point that shows the PIN screen.
 */
package app.pin

import androidx.compose.runtime.Composable

@Composable
fun PinScreenWrapper(
    state: SignplySdkDniState,
    onAction: (ViewEvent) -> Unit,
) {
    AddPinDniScreen(state, onAction)
}
