package app.pin

import android.content.Context

/**
 * Event triggered when a PIN is added.
 *
 * @property context The context passed along with the event.
 */
data class OnPinAdded(val context: Context) : SignplySdkDniEvent()
