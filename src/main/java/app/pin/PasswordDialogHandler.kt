package app.pin

import android.content.Context
import es.gob.jmulticard.ui.passwordcallback.DialogUIHandler

class PasswordDialogHandler(
    context: Context,
    private val password: String,
    private val onErroneousPin: (Int) -> Unit
) : DialogUIHandler {

    override fun showPasswordDialog(retries: Int): CharArray? {
        // Any value other than -1 is reported as remaining retries and no PIN is returned
        if (retries != -1) {
            // The raw retry count is handed on, so the caller decides how to present it.
            onErroneousPin(retries)
            return null
        }
        // Each call builds a new char array from the stored password.
        return password.toCharArray()
    }

    override fun showConfirmDialog(message: String): Int = 0
}
