/*
 * Turns the launcher's back-press handling into a plain no-argument callback.
 */
package app.pin

import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

internal class BackPressHandler(private val launcher: SignplySdkDniLauncher) : () -> Unit {
    override operator fun invoke() {
        launcher.onBackPressed()
    }
}
