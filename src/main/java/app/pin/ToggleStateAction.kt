/*
 * Flips the held boolean on each call, and composables that read it recompose.
 */
package app.pin

import androidx.compose.runtime.MutableState

class ToggleStateAction(
  private val state: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    state.value = state.value.not()
  }
}
