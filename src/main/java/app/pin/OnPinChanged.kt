package app.pin

/**
 * Event triggered when the user modifies the PIN input field.
 *
 * @property pin The current string value of the PIN typed by the user.
 */
data class OnPinChanged(val pin: String) : SignplySdkDniEvent()
