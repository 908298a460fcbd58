/*
 * Signs a user in through the Compose helper SignedIn, then drives the messaging service directly.
 * A new token must reach the backend as the user's "messagingToken", polled because the upload is
 * asynchronous. A received notification message must then post exactly one notification carrying
 * its body text.
 */
package com.symedor.signply.service

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.symedor.signply.account.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aNewTokenReachesTheServerAndAMessageIsShownAsANotification() {
        val email = "messaging@example.com"
        // Only the signed-in state is needed, so the scenario is closed right after sign-in.
        SignedIn.launch(rule, email).close()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-42")
        // takeIf guards asString, which throws when the field is a JsonNull or an object, until
        // the token arrives.
        SignedIn.waitFor(rule) { SignedIn.user(email).get("messagingToken")?.takeIf { it.isJsonPrimitive }?.asString == "token-42" }

        service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("Signed", "Your document is signed")))
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        // single() also fails if more than one notification was posted for the message.
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("Your document is signed", shadowOf(shown).contentText)
    }
}
