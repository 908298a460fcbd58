package app.pin

/**
 * Event triggered when the document password changes.
 * @property password The current password value.
 */
data class OnDocumentPasswordChanged(val password: String) : SignplySdkDniEvent()
