/*
 * Wraps the Drive view model as a (DriveEvent) -> Unit function, so invoking it passes each event
 * to onEvent unchanged.
 */
package com.symedor.signply.presentation.documents

import com.symedor.signply.drive.DriveEvent
import com.symedor.signply.drive.DriveViewModel

/**
 * Forwards Drive events to the DriveViewModel.
 */
class DriveEventForwarder(
    private val viewModel: DriveViewModel
) : (DriveEvent) -> Unit {
    override fun invoke(event: DriveEvent) {
        viewModel.onEvent(event)
    }
}
