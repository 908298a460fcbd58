/*
 * A no-argument function object that sends OnInfoClicked to the launcher's view model, which opens
 * the info dialog.
 */
package app.pin

import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class InfoClickAction(private val launcher: SignplySdkDniLauncher) : () -> Unit {
    override fun invoke() {
        SignplySdkDniLauncher.getViewModel(launcher).onEvent(OnInfoClicked.instance)
    }

}
