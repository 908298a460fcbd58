/*
 * Wraps an IntentSender in an IntentSenderRequest and starts it through the given launcher, which
 * delivers an ActivityResult.
 */
package com.symedor.signply.presentation.documents

import android.content.IntentSender
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest

/**
 * A null sender throws NullPointerException at the !! before anything is launched.
 */
fun scannerLaunchAction(
    scannerLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
): (IntentSender?) -> Unit = { intentSender: IntentSender? ->
    scannerLauncher.launch(
        IntentSenderRequest.Builder(intentSender!!).build(),
    )
}
