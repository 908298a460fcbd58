/*
 * Collects the view model's events and passes each one to a new EventResultHandler; collect
 * suspends while the flow keeps emitting.
 */
package app.pin

import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher
import kotlinx.coroutines.flow.collectLatest

internal class EventCollector(
    private val launcher: SignplySdkDniLauncher
) {
    suspend fun collect() {
        launcher.viewModel.events.collectLatest {
            EventResultHandler(launcher).handle(it)
        }
    }
}
