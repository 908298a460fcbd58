/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is stored in preferences at once
 * and then sent to the user repository in the background. Each incoming message is turned into a
 * notification.
 */
package com.symedor.signply.service

import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.domain.repository.UserRepository
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint(FirebaseMessagingService::class)
class MyFirebaseMessagingService : Hilt_MyFirebaseMessagingService() {

    @Inject lateinit var preferences: Preferences

    @Inject lateinit var userRepository: UserRepository

    /**
     * A SupervisorJob parents every token upload, so one failed upload does not cancel later ones.
     * onDestroy cancels it to stop any upload still running.
     */
    private val job: CompletableJob = SupervisorJob()

    override fun onNewToken(token: String) {
        // The token is saved locally before the upload, so it is kept even if the upload fails.
        preferences.saveMessagingToken(token)
        // The scope has no dispatcher, so the upload runs on Dispatchers.Default.
        CoroutineScope(job).launch {
            userRepository.updateMessagingToken(token)
        }
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        NotificationUtils.createNotification(this, remoteMessage)
    }
}
