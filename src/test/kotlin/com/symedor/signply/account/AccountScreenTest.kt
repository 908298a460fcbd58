/*
 * Drives the Account tab end to end, and each test signs in through SignedIn as its own new user.
 * A test changes a setting through the UI, then polls the backend's stored user record until the
 * change arrives there. Two tests relaunch with the same e-mail to check that the saved values are
 * shown again. The last test checks that signing out asks for confirmation before it returns to
 * the sign-in screen.
 */
package com.symedor.signply.account

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.symedor.signply.R
import com.symedor.signply.account.SignedIn.shows
import com.symedor.signply.account.SignedIn.string
import com.symedor.signply.account.SignedIn.user
import com.symedor.signply.account.SignedIn.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Scrolls before clicking, because a setting row lower in the list may not be laid out yet,
     * and clicking an unscrolled node would fail.
     */
    private fun open(id: Int) = rule.onNodeWithText(string(id)).performScrollTo().performClick()

    /**
     * Returns null for a missing field and for a JSON null or object, so a waitFor condition is a
     * plain string comparison that stays false until the server has the value.
     */
    private fun field(email: String, name: String) = user(email).get(name)?.takeIf { it.isJsonPrimitive }?.asString

    @Test
    fun theNameAndTheCompanyAreSavedToTheServerAndKeptAfterARestart() {
        val email = "account@example.com"
        SignedIn.launch(rule, email).use {
            SignedIn.openTab(rule, R.string.account)
            rule.onNodeWithContentDescription(string(R.string.edit_name_icon_description)).performClick()
            // More than one node may accept text here, so the first one is taken by index; onNode
            // would fail if several matched.
            rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Ana")
            rule.onNodeWithText("Edit").performClick()
            // The save reaches the server asynchronously, so the record is polled rather than read
            // once.
            waitFor(rule) { field(email, "username") == "Ana" }
            open(R.string.company_data)
            rule.onNode(hasSetTextAction()).performTextReplacement("Acme")
            rule.onNodeWithText("CONFIRM").performClick()
            waitFor(rule) { field(email, "company") == "Acme" }
            // the app saves the server's copy of the user after the server answers: wait for it before the restart
            waitFor(rule) {
                open(R.string.company_data)
                val saved = rule.onAllNodes(hasSetTextAction() and hasText("Acme")).fetchSemanticsNodes().isNotEmpty()
                rule.onNodeWithText("CANCEL").performClick()
                saved
            }
        }
        // The second launch uses the same e-mail, so it signs in as the user already stored. The
        // name and company must then come back from what was saved.
        SignedIn.launch(rule, email).use {
            SignedIn.openTab(rule, R.string.account)
            waitFor(rule) { shows(rule, "Ana User") }
            open(R.string.company_data)
            rule.onNode(hasSetTextAction() and hasText("Acme")).assertExists()
        }
    }

    @Test
    fun theSignatureSettingsAreSavedToTheServerAndShownFromTheDatabase() {
        val email = "signature@example.com"
        SignedIn.launch(rule, email).use {
            SignedIn.openTab(rule, R.string.account)
            // Each pair is a setting row and the option picked in its dialog, confirmed with OK.
            // The server values asserted below follow the same order.
            for ((setting, choice) in listOf(R.string.action_after_signing to R.string.open_document, R.string.signature_color to R.string.blue,
                R.string.signature_thickness to R.string.bold, R.string.signature_box to R.string.square)) {
                open(setting)
                rule.onNodeWithText(string(choice)).performClick()
                rule.onNodeWithText(string(R.string.ok)).performClick()
            }
            open(R.string.signature_custom_text)
            rule.onNode(hasSetTextAction()).performTextReplacement("Approved")
            rule.onNodeWithText(string(R.string.ok)).performClick()
            // Only the custom text, saved last, is polled. The four choices below are read once,
            // so they must already be on the server by then.
            waitFor(rule) { field(email, "signatureCustomText") == "Approved" }
            assertEquals(listOf("open_document", "blue", "bold", "square"),
                listOf("actionAfterSigning", "signatureColor", "signatureThickness", "signatureBoxType").map { field(email, it) })
            // The screen must show the chosen colour and thickness labels, not just the server.
            waitFor(rule) { shows(rule, string(R.string.blue)) && shows(rule, string(R.string.bold)) }
        }
    }

    @Test
    fun anEmptyUserKeyIsRefusedAndTheSavedKeyStays() {
        val email = "userkey@example.com"
        SignedIn.launch(rule, email).use {
            SignedIn.openTab(rule, R.string.account)
            // Three passes. "KEY-1" is saved. "" is submitted and must leave the server value at
            // "KEY-1". null only reopens the dialog and breaks, so its prefilled field can be
            // checked.
            for (key in listOf("KEY-1", "", null)) {
                waitFor(rule) { rule.onAllNodes(hasContentDescription(string(R.string.edit_name_icon_description))).fetchSemanticsNodes().isNotEmpty() }
                rule.onNodeWithContentDescription(string(R.string.edit_name_icon_description)).performClick()
                rule.onNodeWithText("Forgot your Password").performClick()
                if (key == null) break
                rule.onNode(hasSetTextAction()).performTextReplacement(key)
                rule.onNodeWithText("OK").performClick()
                // On the empty-key pass this condition already holds, so it checks that the value
                // stayed rather than waiting for a change.
                waitFor(rule) { field(email, "subscriptionCode") == "KEY-1" }
            }
            // The dialog left open by the last pass must still show the saved key.
            rule.onNode(hasSetTextAction() and hasText("KEY-1")).assertExists()
            assertEquals("KEY-1", field(email, "subscriptionCode"))
        }
    }

    @Test
    fun signingOutAsksFirstThenReturnsToTheSignInScreen() {
        SignedIn.launch(rule, "signout@example.com").use {
            SignedIn.openTab(rule, R.string.account)
            // The first tap is answered with No and must leave the user signed in; the second tap
            // is confirmed.
            rule.onNodeWithContentDescription("Sign out").performClick()
            rule.onNodeWithText("No").performClick()
            rule.onNodeWithContentDescription("Sign out").performClick()
            rule.onNodeWithText("Sí, salir").performClick()
            waitFor(rule) { shows(rule, string(R.string.sign_in_with_google)) }
            // The General tab must be gone, so the main screen was left and is not merely covered.
            assertFalse(shows(rule, string(R.string.general)))
        }
    }
}
