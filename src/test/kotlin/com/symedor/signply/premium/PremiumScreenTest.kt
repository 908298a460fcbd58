/*
 * Checks the premium tab's plan handling against the backend's stored user. Tapping subscribe with
 * no purchase leaves both screen and server on the free plan. Once a test purchase of the Pro
 * product is registered, the screen shows the premium plan and the user's plan field reads
 * premium. The first assertions also check that the plan text is fully formatted.
 */
package com.symedor.signply.premium

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.android.billingclient.api.BillingClient
import com.symedor.signply.R
import com.symedor.signply.account.SignedIn
import com.symedor.signply.account.SignedIn.shows
import com.symedor.signply.account.SignedIn.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The h1200dp qualifier runs the test on a 1200dp-tall screen configuration.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class PremiumScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun subscribingWithoutAPurchaseStaysFreeAndATestPurchasePatchesThePlanToPremium() {
        val email = "premium@example.com"
        SignedIn.launch(rule, email).use {
            SignedIn.openTab(rule, R.string.premium)
            // The subscribe button is found by text and must also be enabled. Clicking it before
            // it turns enabled would do nothing, and the free-plan check would pass for the wrong
            // reason.
            SignedIn.waitFor(rule) { rule.onAllNodes(hasText(string(R.string.subscribe)) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(shows(rule, string(R.string.unlimited_signatures)))
            assertFalse(shows(rule, "%1\$s")) // the plan's text carries no format code
            rule.onNodeWithText(string(R.string.subscribe)).performClick()
            // waitForIdle lets the click's work settle, so the free plan shown afterwards is the
            // result of the tap and not the state before it.
            rule.waitForIdle()
            assertTrue(shows(rule, string(R.string.free_plan)))
            assertEquals("free", SignedIn.user(email).get("plan").asString)

            // Until this point no purchase exists, which is why the earlier tap left the plan at
            // free. The wait that follows allows for the purchase to reach the backend and the
            // screen to recompose.
            BillingClient.setTestPurchase("test_signply_pro")
            SignedIn.waitFor(rule) { shows(rule, string(R.string.premium_plan)) }
            assertEquals("premium", SignedIn.user(email).get("plan").asString)
        }
    }
}
