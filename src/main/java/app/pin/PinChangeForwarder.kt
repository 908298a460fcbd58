/*
 * Wraps each raw PIN string in an OnPinChanged event for the callback.
 */
package app.pin

class PinChangeForwarder(
  private val callback: (OnPinChanged) -> Unit
) : (String) -> Unit {
  override fun invoke(pin: String) {
    callback(OnPinChanged(pin))
  }
}
