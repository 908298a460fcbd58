/*
 * Checks, in a Robolectric Compose test, that a notification added on the backend for the
 * signed-in user appears in the list reached from the account tab. Opening it shows its body. The
 * server then records it as read.
 */
package com.symedor.signply.notification

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.account.SignedIn
import com.symedor.signply.account.SignedIn.shows
import com.symedor.signply.account.SignedIn.waitFor
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aNotificationIsListedAndMarkedReadOnTheServerWhenOpened() {
        val email = "notified@example.com"
        SignedIn.launch(rule, email).use {
            val server = AppStart.backend.signply()
            // The notification is stored under the user's server id, so the list only shows it if
            // the app asks for this signed-in user's notifications.
            server.addNotification(SignedIn.user(email).get("id").asString, "Document ready", "Your contract was signed")
            SignedIn.openTab(rule, R.string.account)
            rule.onNodeWithContentDescription("notifications").performClick()
            // waitFor polls because the list arrives from the backend on another thread. A plain
            // assert right after the click could run before the rows exist.
            waitFor(rule) { shows(rule, "Document ready") }
            rule.onNodeWithText("Document ready").performClick()
            waitFor(rule) { shows(rule, "Your contract was signed") }
            // The read flag is set on the server asynchronously after the detail opens, so this
            // polls the stored record, picked by title, until the flag turns true.
            waitFor(rule) { server.notificationsOf(SignedIn.user(email)).first { it.get("title").asString == "Document ready" }.get("readed").asBoolean }
        }
    }
}
