/*
 * Tests the General tab rows. An article added to the backend must open with the user's e-mail in
 * its address. Delete all must empty the device documents folder. The FAQ, contact, share, rate
 * and privacy rows must each start an intent. The DNIe row depends on locale: it is hidden under
 * the default configuration and shown under es-RES. Started intents are read from the
 * application's shadow, which records each one in order.
 */
package com.symedor.signply.general

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.symedor.signply.AppStart
import com.symedor.signply.R
import com.symedor.signply.account.SignedIn
import com.symedor.signply.account.SignedIn.shows
import com.symedor.signply.account.SignedIn.string
import com.symedor.signply.account.SignedIn.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GeneralScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The application instance, whose shadow records every activity the app starts.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Scrolls the General list to the item and taps it. */
    private fun tap(text: String) {
        // The first scrollable node is taken as the General list, and it is scrolled until the row
        // is composed before being tapped.
        rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    /** The next activity that the app starts. */
    private fun started(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so successive calls yield the intents
        // in the order they were started.
        waitFor(rule) { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    @Test
    fun anArticleFromTheServerOpensAndDeleteAllEmptiesTheDocuments() {
        val dir = app.getExternalFilesDir(null)!!
        // A file already in the folder before sign-in; delete all must remove it.
        File(dir, "old.pdf").writeText("%PDF-1.4")
        AppStart.backend.signply().addArticle("en", "News", "Signing made simple", "How it works", 1)
        SignedIn.launch(rule, "general@example.com").use {
            SignedIn.openTab(rule, R.string.general)
            waitFor(rule) { shows(rule, "Sign a document") }
            // The article is looked for in the second scrollable node, not in the General list.
            rule.onAllNodes(hasScrollAction())[1].performScrollToNode(hasText("Signing made simple"))
            rule.onNodeWithText("Signing made simple").performClick()
            // The opened address must carry the signed-in user's e-mail.
            assertTrue(started().dataString!!.contains("Email=general@example.com"))

            tap(string(R.string.delete_all_documents))
            // Deleting asks for confirmation first.
            rule.onNodeWithText(string(R.string.common_delete)).performClick()
            waitFor(rule) { shows(rule, string(R.string.delete_all_documents_success)) }
            // The device folder itself must now be empty, not only the list.
            assertTrue(dir.listFiles()!!.isEmpty())
        }
    }

    @Test
    fun shareRateAndTheLinksStartTheirIntentsAndDnieIsHiddenOutsideSpain() {
        SignedIn.launch(rule, "links@example.com").use {
            SignedIn.openTab(rule, R.string.general)
            tap(string(R.string.general_faq))
            assertTrue(started().dataString!!.startsWith("https://esign.example/contactar"))
            tap(string(R.string.general_contact_us))
            assertTrue(started().dataString!!.contains("Email=links@example.com"))
            tap(string(R.string.general_share_app))
            assertEquals(Intent.ACTION_SEND, started().action)
            // The first rate tap starts no activity, and only the second opens the store page. The
            // waitForIdle lets the first tap settle before checking that nothing was started.
            tap(string(R.string.general_rate_us))
            rule.waitForIdle()
            assertEquals(null, shadowOf(app).nextStartedActivity)
            tap(string(R.string.general_rate_us))
            assertEquals("market://details?id=${app.packageName}", started().dataString)
            tap(string(R.string.general_privacy_policy))
            assertTrue(started().dataString!!.contains("politica-de-privacidad"))
            // Without the es-rES qualifier, the DNIe row must not be shown.
            assertFalse(shows(rule, string(R.string.general_sign_with_dnie)))
        }
    }

    @Test
    @Config(qualifiers = "es-rES")
    fun aUserInSpainSeesSignWithDnieAndItOpensItsPage() {
        SignedIn.launch(rule, "dnie@example.com").use {
            SignedIn.openTab(rule, R.string.general)
            tap(string(R.string.general_sign_with_dnie))
            // Under es-rES, the row must open its page.
            assertEquals("https://esign.example/firmar-dni", started().dataString)
        }
    }
}
