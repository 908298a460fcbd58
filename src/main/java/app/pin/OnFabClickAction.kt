/*
 * A click handler written as a function object that sends the shared position-signature event to
 * the launcher's view model.
 */
package app.pin

import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class OnFabClickAction(
    val launcher: SignplySdkDniLauncher,
) : () -> Unit {
    override fun invoke() {
        launcher.viewModel.onEvent(OnPositionSignatureClick.instance)
    }
}
