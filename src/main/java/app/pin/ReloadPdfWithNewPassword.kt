/*
 * A one-shot action carrying the document password, emitted when the user confirms it.
 */
package app.pin

data class ReloadPdfWithNewPassword(val newPassword: String) : ActionBase() {}
